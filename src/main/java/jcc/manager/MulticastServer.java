/*
 * Builds one fixed 37-byte discovery packet in the constructor and sends it by UDP to port 18768
 * at a list of newline-separated addresses. The packet starts with two 0xFF bytes and then 'C'
 * plus 'U' or 'V'. Next come the operation byte, a 4- or 16-byte address, the port in big-endian
 * order and eight id bytes, and it ends with a one-byte checksum. multicast sends to the addresses
 * one after another with a pause after each. multicastAdvance starts one MulticastThread per
 * address, counts them under a lock, and polls until each has called finishOneThread or the poll
 * limit runs out.
 */
package jcc.manager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MulticastServer extends Thread 
{
	/**
	 * Packet length in bytes; the last byte, index 36, holds the checksum, and bytes left unset
	 * between the id and the checksum stay zero.
	 */
	static final int MAX_CHARS = 37;

	// Broadcast service, use to auto discover and auto configure the device
	private DatagramSocket socket = null;
	DatagramPacket dgram = null;
	byte[] buf = new byte[MAX_CHARS];
	/**
	 * UDP port every packet goes to; the constructor sets it to 18768 for each instance.
	 */
	private int DEST_PORT = 0;
	
	private byte Operatype;
	private String svrID;
	private int devport;

	public MulticastServer(int port, byte optype, byte[] ippool, String id, int ipversion)
	{
		this.Operatype = optype;
		this.svrID = id;
		this.devport = port;
		this.DEST_PORT = 18768;
		
		buf[0] = (byte)0xFF;
		buf[1] = (byte)0xFF;
		// ipversion 0 selects the 4-byte address layout tagged 'U'; any other value selects the
		// 16-byte layout tagged 'V', so ippool must hold at least 4 or 16 bytes respectively.
		if(ipversion == 0)
		{
			buf[2] = 'C';
			buf[3] = 'U';
			buf[4] = Operatype;
			
			buf[5] = (byte)(ippool[0]&0xFF);
			buf[6] = (byte)(ippool[1]&0xFF);
			buf[7] = (byte)(ippool[2]&0xFF);
			buf[8] = (byte)(ippool[3]&0xFF);
			// send our port set to the device
			buf[9] = (byte)((devport>>8)&0xFF);
			// Big-endian port: 8000 is 0x1F40, giving buf[9]=0x1F and buf[10]=0x40.
			buf[10] = (byte)((devport>>0)&0xFF);
			
			// Only the first eight bytes of the id in the platform default charset are copied; a
			// shorter id throws ArrayIndexOutOfBoundsException and extra bytes are dropped, and
			// bytes 19 to 35 remain zero.
			byte[] idbyte = svrID.getBytes();
			buf[11] = idbyte[0];
			buf[12] = idbyte[1];
			buf[13] = idbyte[2];
			buf[14] = idbyte[3];
			buf[15] = idbyte[4];
			buf[16] = idbyte[5];
			buf[17] = idbyte[6];
			buf[18] = idbyte[7];
		}else{
			buf[2] = 'C';
			buf[3] = 'V';
			buf[4] = Operatype;
			
			// In this layout the address fills bytes 5 to 20, the port 21 to 22 and the id 23 to
			// 30, leaving 31 to 35 zero.
			int index = 5;
			for(int i=0;i<16;i++)
			{
				buf[index++] = (byte)(ippool[i]&0xFF);
			}
			
			// send our port set to the device
			buf[index++] = (byte)((devport>>8)&0xFF);
			buf[index++] = (byte)((devport>>0)&0xFF);
			
			byte[] idbyte = svrID.getBytes();
			buf[index++] = idbyte[0];
			buf[index++] = idbyte[1];
			buf[index++] = idbyte[2];
			buf[index++] = idbyte[3];
			buf[index++] = idbyte[4];
			buf[index++] = idbyte[5];
			buf[index++] = idbyte[6];
			buf[index++] = idbyte[7];
		}
		
		// Checksum is the byte sum of indexes 0 to 35, wrapping modulo 256; the two 0xFF header
		// bytes alone contribute 0xFE.
		byte sum = 0;
		for(int i=0; i<MAX_CHARS-1; i++)
		{
			sum+=buf[i];
		}
		buf[MAX_CHARS-1] = sum;
	}
	
	
	public boolean multicast(String destIP)
	{
		// The packet is built for the first address, and the same packet is then re-aimed at each
		// later address with setAddress.
		String[] slist =  destIP.split("\n");
		if(slist!=null && slist.length>0)
		{
			try {
				socket = new DatagramSocket();
				
				dgram = new DatagramPacket(buf, buf.length, InetAddress.getByName(slist[0]), DEST_PORT);
				socket.send(dgram);
				// The 300 ms pause follows every send, so n addresses take at least about n times
				// 0.3 seconds.
				Thread.sleep(300);

				for(int ii=1; ii<slist.length; ii++)
				{
					dgram.setAddress(InetAddress.getByName(slist[ii]));
					socket.send(dgram);
					Thread.sleep(300);
				}

			} catch (IOException e) {
				System.err.println("Could not create datagram socket.");
				e.printStackTrace();
				return false;
			}catch(InterruptedException e){
				System.err.println("Thread sleep exception.");
				e.printStackTrace();
				return false;
			}

			socket.close();
			return true;
		}
		return false;
		
	}

	/**
	 * Number of started MulticastThread instances that have not yet called finishOneThread;
	 * changed only while holding lock.
	 */
	private int threadCount = 0;
	private Object lock = new Object();

	public boolean multicastAdvance(String destIP) 
	{
		String[] slist = destIP.split("\n");
		if (slist != null && slist.length > 0)
		{
			long curts = System.currentTimeMillis() / 1000;
			try 
			{
				// create all thread and run them at same time
				for (int ii = 0; ii < slist.length; ii++)
				{
					// Each thread gets its own copy of the packet, so all sends run in parallel
					// instead of one after another.
					MulticastThread dps = new MulticastThread(this, buf, slist[ii], DEST_PORT);
					dps.start();
					// The count is raised after start, so a fast thread may decrement first; the
					// total still returns to zero once every thread has reported.
					synchronized (lock)
					{
						threadCount++;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			// wait all thread end
			int count = 0;
			// Polls every 500 until all threads report or the check fails on the 362nd poll; true
			// is returned either way.
			while (threadCount > 0)
			{
				MyUtils.sleep(500);
				if (count++ > 360)
				{
					System.out.println("Multicast is over ............. " + threadCount);
					break;
				}
			}

			long curts1 = System.currentTimeMillis() / 1000;
			DebugCenter.putDebug("Total spend " + (curts1 - curts) + " seconds to finish broadcast to "
					+ slist.length + " devices", 2);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Called by each MulticastThread at the end of its run.
	 */
	public void finishOneThread()
	{
		synchronized(lock)
		{
			threadCount--;
		}
	}
	
	public static final void main(String[] args) throws Exception
	{
		byte[] ippool = new byte[4];
		ippool[0] = 10;
		ippool[1] = 0;
		ippool[2] = 0;
		ippool[3] = 33;
		int itest1 = 0x0A000021;
		byte a0 = (byte)((itest1>>24)&0xFF);
		byte a1 = (byte)((itest1>>16)&0xFF);
		byte a2 = (byte)((itest1>>8)&0xFF);
		byte a3 = (byte)((itest1>>0)&0xFF);
		MulticastServer brocast = new MulticastServer(8000, (byte)85, ippool,  "KFJ4CU01", 0);
        String str = "10.0.90.39";
        brocast.multicast(str);
	}
}
