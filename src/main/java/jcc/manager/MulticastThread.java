/*
 * Sends one copy of a MulticastServer packet to a single address on its own thread, then tells the
 * server it is done so that multicastAdvance can count outstanding sends.
 */
package jcc.manager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MulticastThread extends Thread 
{
	static final int MAX_CHARS = 37;

	// Broadcast service, use to auto discover and auto configure the device
	private DatagramSocket socket = null;
	DatagramPacket dgram = null;
	byte[] buf = new byte[MAX_CHARS];
	private String DEST_IP;
	private int DEST_PORT = 0;
	private MulticastServer multicastServer;
	
	MulticastThread(MulticastServer server, byte[] srcbuf, String destIP, int destPort)
	{
		multicastServer = server;
		// Copies srcbuf into this thread's own buffer; srcbuf must be no longer than 37 bytes.
		System.arraycopy(srcbuf, 0, buf, 0, srcbuf.length);
		DEST_IP = destIP;
		DEST_PORT = destPort;
	}
	
	public void run()
	{
		try {
			socket = new DatagramSocket();
			
			dgram = new DatagramPacket(buf, buf.length, InetAddress.getByName(DEST_IP), DEST_PORT);
			socket.send(dgram);
			Thread.sleep(300);

		} catch (IOException e) {
			System.err.println("Could not create datagram socket.");
			e.printStackTrace();
		}catch(InterruptedException e){
			System.err.println("Thread sleep exception.");
			e.printStackTrace();
		}

		// This is also reached after either catch, so the server's count still drops when address
		// lookup, the send or the sleep throws.
		socket.close();
		
		multicastServer.finishOneThread();
	}
}
