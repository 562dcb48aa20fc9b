/*
 * Sends one 37-byte announcement to UDP port 18768, by IPv4 broadcast or to the IPv6 all-nodes
 * multicast address, carrying an operation byte, the server's address, a device port and an 8-byte
 * server ID. The constructor binds a socket on the given address at a random free port; broadcast
 * builds, checksums and sends the packet, then closes the socket, so an instance sends once.
 */
package jcc.manager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class BroadcastServer extends Thread
{

	/**
	 * The IPv6 layout fills 31 bytes and the IPv4 one 19; the bytes between stay zero up to the
	 * checksum at index 36.
	 */
	static final int MAX_CHARS = 37;

	private DatagramSocket socket = null;

	private int broadcasting_port;
	private byte Operatype;
	private byte[] svrIP;
	private String svrID;
	private int devport;

	public BroadcastServer(int devport, byte Operatype, byte[] svrIP, String ID)
			throws IOException
	{
		super("MulticastServerThread");
		InetAddress adress = InetAddress.getByAddress(svrIP);
		int newport = 0;
		do
		{
			// Math.random() * 63000 truncates to 0..62999, giving ports 2048 to 65047, retried
			// while listenPortConflictCheck returns true.
			newport = 2048
					+ (int) (Math.random() * 63000.0);
		}
		while (MyUtils.listenPortConflictCheck(newport));
		InetSocketAddress isa = new InetSocketAddress(adress, newport);
		// Logs devport, not the port the socket is bound to.
		System.out.println("Broadcast IP: " + adress.getHostAddress() + " Port: " + devport);
		try
		{

			socket = new DatagramSocket(isa);
			// Fields are set only once the socket exists; if creation failed, broadcast returns at
			// its null check.
			broadcasting_port = 18768;
			this.Operatype = Operatype;
			// svrIP needs 4 bytes for ipversion 0 or 16 for 1, and svrID must encode to at least 8
			// bytes.
			this.svrIP = svrIP.clone();
			this.svrID = ID;
			this.devport = devport;

		}
		catch (IOException e)
		{
			System.err.println("Could not create datagram socket.");
			e.printStackTrace();
		}
	}

	public void broadcast(int ipversion)
	{
		if (null == socket)
			return;
		try
		{
			byte[] svID = svrID.getBytes();
			// construct a datagram packet
			byte[] buf = new byte[MAX_CHARS];
			int i = 0;
			// Any other ipversion leaves buf all zero, so a blank packet with checksum 0 goes to
			// the IPv6 address.
			switch (ipversion)
			{
				case 0:
					buf[i++] = -1;
					buf[i++] = -1;
					buf[i++] = 'C';
					buf[i++] = 'U';
					buf[i++] = Operatype;
					for (int j = 0; j < 4; j++)
						buf[i++] = svrIP[j];
					// Port is written high byte first, e.g. 5000 (0x1388) gives 0x13 then 0x88.
					buf[i++] = (byte) ((devport >> 8) & 0xFF);
					buf[i++] = (byte) ((devport >> 0) & 0xFF);

					for (int j = 0; j < 8; j++)
						buf[i++] = svID[j];
					break;
				case 1:
					buf[i++] = -1;
					buf[i++] = -1;
					buf[i++] = 'C';
					buf[i++] = 'V';
					buf[i++] = Operatype;
					for (int j = 0; j < 16; j++)
						buf[i++] = svrIP[j];
					buf[i++] = (byte) ((devport >> 8) & 0xFF);
					buf[i++] = (byte) ((devport >> 0) & 0xFF);

					for (int j = 0; j < 8; j++)
						buf[i++] = svID[j];
					break;
			}
			// Wrapping byte sum of bytes 0 to 35, padding included, stored at index 36.
			byte tsum = 0;
			for (int j = 0; j < MAX_CHARS - 1; j++)
				tsum += buf[j];
			buf[MAX_CHARS - 1] = tsum;

			// now send a broadcast (IPv4) or all-nodes multicast (IPv6)
			InetAddress destaddr;
			if (ipversion == 0)
			{
				destaddr = InetAddress.getByName("255.255.255.255");
			}
			else
			{
				destaddr = InetAddress.getByName("FF02::1");
			}
			DatagramPacket pkt = new DatagramPacket(buf, buf.length, destaddr, broadcasting_port);
			socket.send(pkt);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Closed even after a failed send, so a second call does nothing useful on this instance.
		socket.close();
	}

}
