/*
 * Listens on one TCP port, plain or TLS, and hands each accepted connection to a ProxyUser running
 * on its own thread. init must run before run, because run loops on the server socket that init
 * opens. close ends that loop by closing the socket, which makes accept throw. Each accepted
 * socket is handled on a short-lived thread, so a slow TLS handshake does not stall the accept
 * loop.
 */
package jcc.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * 此类为一个 Thread，
 * 在等待 client 端的连线，
 * 每个连线交给 ProxyUser 处理
 *
 *
 */
public class ProxyServer implements Runnable {
	static final int SOCKETBUFFERSIZE = 4096;

	private int port;
	boolean usessl;

	ServerSocket ssocket;
	Thread thread;

	/**
	 * Returns 0 once the listening socket is open and -1 when it cannot be created; exceptions
	 * from loading the TLS key material propagate to the caller.
	 */
	int init(int port, boolean usessl) throws Exception{
		this.usessl = usessl;
		this.port = port;
		if(usessl == false){
			try{
				ssocket = new ServerSocket(port);
			}catch(IOException ioe){
				DebugCenter.putDebug("Create server socket exception, port="
										+this.port, 0);
				return -1;
			}
		}else{
			if(initSSLServer() < 0) return -1;
		}
		DebugCenter.putDebug("Listening socket was opened, port="+this.port,
				3);
		return 0;
	}

	/**
	 * 初始化使用 SSL 的 server socket
	 */
	int initSSLServer() throws Exception{
		ServerSocketFactory factory = null;
		char[] passphrase = "changeit".toCharArray();

		KeyStore ks;
		KeyManagerFactory kmf;
		SSLContext ssc = null;
		ks = KeyStore.getInstance("JKS");

		// The keystore path is resolved against the working directory as
		// <user.dir>/../security/.keystore.
		String certfile = System.getProperty("user.dir");
		certfile += File.separator+".." + File.separator+"security" + File.separator+".keystore";

		ks.load(new FileInputStream(certfile), passphrase);

		kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, passphrase);

		ssc = SSLContext.getInstance("TLS");
		// Null trust managers and random source leave those to the JSSE defaults; only the server
		// key material is supplied.
		ssc.init(kmf.getKeyManagers(), null, null);

		factory = ssc.getServerSocketFactory();

		try{
			ssocket = factory.createServerSocket(port);
		}catch(IOException ioe){
			DebugCenter.putDebug("Create server socket exception, port="
					+port, 0);
			return -1;
		}

		return 0;
	}

	/**
	 * 当一個 socket 連線建立时，新建一个 proxyuser 物件来管理该连线。
	 */
	void doAccept(Socket s) throws IOException{
		String ip = s.getInetAddress().getHostAddress();
		// This local port is the remote peer's port; the log lines use this.port for the listening
		// port.
		int port = s.getPort();

		if(usessl){
			SSLSocket ss = (SSLSocket)s;
			ss.setUseClientMode(false);//server mode
			try{
				// The TLS handshake runs here on the per-connection thread, so a failure closes
				// only this connection.
				ss.startHandshake();//must first handshake
				if(ssocket.isClosed()){
					DebugCenter.putDebug("Listening socket has been closed, port="
							+this.port, 3);
					s.close();
					return;
				}
			}catch(IOException ioe){
				DebugCenter.putDebug("Listening socket handshake exception, port="
					+this.port+". RemoteIP="+ip+" RemotePort="+port, 0);
				s.close();
				return;
			}
			DebugCenter.putDebug("Listening socket get accept, port="+this.port+
					". RemoteIP="+ip+" RemotePort="+port, 2);
		}

		// The listener may have been closed while this connection was being set up; the socket is
		// then dropped instead of starting a ProxyUser.
		if(ssocket.isClosed()){
			DebugCenter.putDebug("Listening socket has been closed, port="
					+this.port, 3);
			s.close();
			return;
		}
		s.setReceiveBufferSize(SOCKETBUFFERSIZE);
		s.setSendBufferSize(SOCKETBUFFERSIZE);

		//create a new user datagram
		ProxyUser sock = new ProxyUser();
		sock.init(s);
		Thread tt = new Thread(sock);
		tt.start();
	}

	public void run(){
		MyUtils.sleep(1000);
		while(true){
			try{
				final Socket ss = ssocket.accept();
				// Each accepted socket gets a two-minute read timeout and Nagle disabled before
				// any handshake.
				ss.setSoTimeout(2*60*1000);
				ss.setTcpNoDelay(true);

				new Thread(new Runnable(){
					public void run(){
						try{
							doAccept(ss);
						}catch(IOException ioe){
							DebugCenter.putDebug("Accept connection exception, port="+port+
									". Message: "+ioe.getMessage(), 0);
							try{
								ss.close();
							}catch(IOException e){
							}
						}
					}
				}).start();
			}catch(IOException ioe){
				DebugCenter.putDebug("Proxy service was closed, port="+port+
						". Message: "+ioe.getMessage(), 3);
				break;
			}
		}
	}

	public void close(){
		try{
			DebugCenter.putDebug("Listening socket was closed, port="+this.port,
					3);
			ssocket.close();
		}catch(IOException ioe){
			DebugCenter.putDebug("ProxyServer close error, port="+port+". Message: "+
					ioe.getMessage(), 0);
		}
	}

}
