/*
 * Abstract per-connection TCP reader and writer: init binds a socket, records the remote and local
 * addresses and opens the streams, and run then loops reading framed packets (a 6-byte header
 * whose bytes at offset 4 hold the body length) and hands each whole frame to the subclass's
 * processData. Sending goes through sendData, which serialises writes on the output stream. Read
 * or write failures end in close, which closes the socket once, notifies the MainEventListener and
 * releases the per-connection MyMutex that acquire and release expose to callers. init must
 * succeed before run or sendData, since the streams and buffer are created there.
 */
package jcc.manager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 处理SOCKET连接管理的抽象类, <br>
 *    包括内部连接(internal)、web连接(web)、中控连接(dev)：<br>
 *   一个用户操作期间有几个SocketUser同时存在，但处理单元应该合一，以方便管理，<br>
 *   每个线程可以挂接上层对应的处理类：1.内部处理单元；2.客户请求处理单元；3. *中控处理单元；
 */

public abstract class SocketUser implements Runnable{
	/**
	 * Capacity of the receive buffer; init lowers it to 8192 for every connection type but 3
	 * before allocating, so a frame body can reach 32762 bytes only on type-3 connections.
	 */
	int 	MaxBufferSize = 32768 ;
	Socket socket = null;
	private DataInputStream din;
	private OutputStream  os;
	private byte buffer[];

	MainEventListener listener = null;	// 监听者

	int id = -1;	//唯一ID
	MyMutex mutex;	//并发锁
	/**
	 * Remote IPv4 address packed big-endian into an int by init; addresses whose first byte is 128
	 * or more come out negative.
	 */
	int ip;	// 远端IP(注意是长整型数) - 仅仅IPV4可以使用该函数，该数值记录IPV4的IP数值，也就是IPV6的特殊类型IP,具体地标准可以参考相关RFC文档，http://tools.ietf.org/html/rfc4291#section-4
	byte[] ip2;			// 远端IP(字节数组)
	int remoteport;		// 远端端口号
	String szRemoteIP;	// 远端IP(字符串方式)
	String szLocalIP;	// 本地IP(字符串方式)

	// 上层对应的处理类：
	DeviceUser  iDUser;		// 设备连接
	InternalUser iIUser;	// 内部连接(internal)
	ExchangeUser iEUser;	// 交换连接
	ViewerUser iVUser;		// Viewer连接

	ExchangeManager exchangemanager;

	/**
	 * 构造函数 - 用于设置该用户的唯一ID号
	 * @param id
	 */
	SocketUser(int id){
		this.id = id;
		this.mutex = new MyMutex();
	}

	/**
	 * 查询该连接的IP地址(仅仅IPV4可以使用该函数，该数值记录IPV4的IP数值，也就是IPV6的特殊类型IP,具体地标准可以参考相关RFC文档，http://tools.ietf.org/html/rfc4291#section-4)
	 * @return
	 */
	public int getIP(){
		return ip;
	}
	
	/**
	 * 查询该连接的IP地址
	 * @return
	 */
	public byte[] getIP2(){
		return ip2;
	}

	/**
	 * 查询该连接的远端IP地址(字符串)
	 * @return
	 */
	public String getRemoteIP(){
		return szRemoteIP;
	}

	/**
	 * 查询该连接的远端端口号
	 * @return
	 */
	public int getRemotePort(){
		return remoteport;
	}

	/**
	 * 查询该连接的本地IP地址(字符串)
	 * @return
	 */
	public String getLocalIP(){
		return szLocalIP;
	}

	/**
	 * 本连接重置
	 * @param socket
	 * @param listener 连接监听
	 * @param stype 映射连接类型
	 * @return
	 */
	public int init(Socket socket, MainEventListener listener , int stype ){
		if (stype != 3)
			MaxBufferSize = 8192;

		exchangemanager = ExchangeManager.getInstance();

		this.socket = socket;
		this.listener = listener;
		try {
			byte[] ip = socket.getInetAddress().getAddress();
			this.ip = ((ip[0] & 0xff)<<24) | ((ip[1] & 0xff)<<16) | ((ip[2] & 0xff)<<8) | (ip[3] & 0xff);
			this.ip2 = ip;

			remoteport = socket.getPort();
			szRemoteIP = socket.getInetAddress().getHostAddress();
			szLocalIP  = socket.getLocalAddress().getHostAddress();

            // Drops an IPv6 zone suffix, so fe80::1%eth0 becomes fe80::1; a '%' at index 0 is left
            // alone.
            if(szRemoteIP.indexOf("%") > 0)
            {
                     System.out.println("szRemoteIP, IPv6 Before: " + szRemoteIP);
                     szRemoteIP = szRemoteIP.substring(0, szRemoteIP.indexOf("%"));
                     System.out.println("szRemoteIP, IPv6 After: " + szRemoteIP);
            }

			// An IOException anywhere in this block leaves os null, which turns later close calls
			// into no-ops, and init returns -1.
			din = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			this.os = socket.getOutputStream();
			buffer 	= new byte[MaxBufferSize];
		}
		catch(IOException e){
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Synchronized and guarded by the null socket, so repeated or concurrent closes notify the
	 * listener and release the mutex only once.
	 */
	protected synchronized void processCloseSocket(){
		// 防止多次关闭
		if(socket==null) return;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		listener.closedConnection(this);
		socket = null;
       
		this.mutex.release(); 
	}
	
     /**
      * close and exceptionclose behave the same; both do nothing until init has opened the output
      * stream.
      */
     public void close(){
		// 防止多次关闭
		if(os==null) return;
                processCloseSocket();
	}

	public void exceptionclose(){
		// 防止多次关闭
		if(os==null) return;
                processCloseSocket();
	}

	/**
	 * Unlike processCloseSocket this does not report closedConnection to the listener, but it
	 * still releases the mutex.
	 */
	public void closeDeviceConnection(){
		//注意只关闭SOCKET连接，不该操作listener
		// 防止多次关闭
		if(socket==null) return;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
		//释放设备端连接对象
		this.mutex.release();
	}
	public void run() {
		// Polls every 300 ms until Main reports the ready flag as 1, before reading anything.
		while(Main.getReadyFlag()!=1)
		{
			MyUtils.sleep(300);
		}
		
		
		int tmp1 = 0 ;
		int tmp2 = 0 ;
		int tmp3 = 0 ;
		int tmp4 = 0 ;
		int tmp5 = 0 ;
		int tmp6 = 0 ;
		for(;;){
			int length = -1;
			try {
				int length_sum=0;
				// 读取6字节包头
				length = din.read(buffer,0,6);
				if (length>0)
				{
					while (length!=6)
					{
						length_sum = din.read( buffer , length , 6-length );
						if(length_sum<0)
						{
							this.close();
							break;
						}
						length=length+length_sum;
					}
				}
				if(length==6){
					// A header whose leading bytes differ from HEADERFLAG is dropped and the next
					// 6 bytes are read as a new header, not resynchronised byte by byte.
					if (ManagerConstants.memcmp( buffer , 0 , ProtocolConstants.HEADERFLAG, 0 , ProtocolConstants.HEADERFLAG.length )!=0)
						continue;  //检查包头标识

					// 接收内容体
					int len = 0 ;
					// Big-endian 16-bit body length, masked to the range 0..65535.
					len = ProtocolData.ntohs( buffer, 4 ) & 0xffff ;  //这儿长度已经不包括平台字节

					// A frame (body and 6-byte header) that does not fit the buffer ends the
					// connection rather than being read. With the 8192 buffer, a body of 8187 closes.
					if (len > MaxBufferSize - 6){
						close();
						return ;
					}
					else{
						length_sum = 0;
						// The body lands at offset 6 so processData sees header and body together;
						// a first read returning 0 or less closes the connection, which includes a
						// body length of 0.
						length_sum = din.read( buffer , 6 , len ) ;
						if (length_sum>0)
						{
							while (length_sum != len)
							{
								length = din.read( buffer , 6+length_sum , len-length_sum );
								if(length<0)
								{
									this.close();
									return;
								}
								length_sum=length_sum+length;
							}
							// buffer is reused for every frame, so processData must copy any bytes
							// it keeps before returning.
							processData(buffer, 0, len+6);
						}
						else
						{
							// 执行出错
							this.close();
							return;
						}
					}
				}else
				if(length<0){
					this.close();
					return;
				}
			}
			catch (IOException e) {
				// Logs the remote endpoint at debug level 2, then takes the normal close path.
				DebugCenter.putDebug("SocketUser(close) - : " + e.getMessage()+", RemoteIP=" + szRemoteIP +" RemotePort=" + remoteport,2);
				close();
				return;
			}
		}
	}

	/**
	 * 发送数据
	 * @param data
	 * @return
	 */
	public synchronized int sendData(byte[] data, int off, int len){
		// synchronized同步只针对一个连接的操作
		synchronized(os){
			// The method lock plus the lock on os keep writes from different threads from
			// interleaving; each successful write is flushed and followed by a 100 ms pause before
			// len is returned, and a failed one closes the connection and returns -1.
			try {
				os.write(data, off, len );
				os.flush () ;
				MyUtils.sleep(100);
				return len;
			}
			catch (IOException e) {
				close();
			}
		}
		len = -1;
		return len;
	}

	/**
	 * 返回该用户的ID号
	 * @return
	 */
	public int getID(){
		return id;
	}

	/**
	 * 判断该连接是否可用
	 * @return
	 */
	boolean isValid(){
		if(socket==null) return false;
		return true;
	}

	/**
	 * 获取原始链接
	 * @return
	 */
	@SuppressWarnings("unused")
	public Socket getSocket(){
		return socket;
	}
	
	/**
	 * 加锁
	 * @throws InterruptedException
	 */
	@SuppressWarnings("unused")
	public void acquire() throws InterruptedException{
		// The socket is checked again after the mutex is taken because it may have closed while
		// waiting; the mutex is then handed back before throwing.
		if(socket==null) throw new InterruptedException();
		this.mutex.acquire();
		if(socket==null) { this.mutex.release(); throw new InterruptedException(); }
	}

	/**
	 * 释放锁
	 */
	@SuppressWarnings("unused")
	public void release(){
		this.mutex.release();
	}

	/**
	 * 为Device连接设置上层信息
	 * @param iDevice
	 */
	public void setDeviceUser(DeviceUser iDevice){
		this.iDUser = iDevice;
	}

	/**
	 * 为Internal连接设置上层信息
	 * @param iInternal
	 */
	public void setInternalUser(InternalUser iInternal){
		this.iIUser = iInternal;
	}

	/**
	 * 为Exchange连接设置上层信息
	 * @param iExchange
	 */
	public void setExchangeUser(ExchangeUser iExchange){
		this.iEUser = iExchange;
	}
	
	/**
	 * 为Viewer连接设置上层信息
	 * @param iViewer
	 */
	public void setViewerUser(ViewerUser iViewer){
		this.iVUser = iViewer;
	}
	
	/**
	 * 处理socket连接的数据
	 * @param data 数据字节数组
	 * @param offset 偏移
	 * @param length 长度
	 */
	public abstract void processData(byte[] data , int offset , int length );

	/**
	 * 处理socket连接的数据
	 * @param data 数据
	 */
	public abstract void processDataFromInternal(ProtocolData data);
}
