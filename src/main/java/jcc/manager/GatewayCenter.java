package jcc.manager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class GatewayCenter
{
	private DatagramSocket	socket = null;
	private DatagramPacket	packet = null;

	private InetAddress		group;
	private String			ip;
	private int				port;

	/**
	 * port_flag 0 binds to ip on a random free port and sends to the broadcast address
	 * 255.255.255.255. Any other value uses an unbound socket and sends straight to ip. If setup
	 * fails, socket stays null and both send methods return at once.
	 */
	public GatewayCenter(String ip, int port, int port_flag)
	{			
		this.ip = ip;
		this.port = port;
		
		// broadcast from a random local port that does not conflict with listening ports
		if (port_flag == 0x00)
		{
			int nPort = 0;
			while (true)
			{
				// random port is from 2048 to 65047
				nPort = (int)( 2048 + Math.random() * (63000));
				
				// retry if the port is already in use
				if (MyUtils.listenPortConflictCheck(nPort))
					continue;
				else
					break;
			}
			
			try 
			{		
				InetAddress addr = InetAddress.getByName(ip);
				InetSocketAddress saddr = new InetSocketAddress(addr, nPort);

				group = InetAddress.getByName("255.255.255.255");
				socket = new DatagramSocket(saddr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
		else
		{
			try 
			{	
				group = InetAddress.getByName(this.ip);
				socket = new DatagramSocket();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}		
	}

	public void enumerateServers()
	{
		if (socket == null)
			return;

		int len, datalen;
		byte[] data, time, enumeration = "Gateway Center 2011".getBytes();
		// obscure broadcast keyword
		for (int i = 0, length = enumeration.length; i < length; i++)
			enumeration[i] ^= i;

		// create enumeration data
		datalen = 8 + 2 + enumeration.length; // time, message length, message
		// Frame is a 5-byte header, an 8-byte time, a 2-byte big-endian length, the message and 1
		// checksum byte. A 19-byte message gives 35 bytes.
		data = new byte[5 + datalen + 1]; // 5 - header, plus checksum

		// build data
		data[0] = (byte)0xff;
		data[1] = (byte)0xff;
		data[2] = (byte)0x47;
		data[3] = (byte)0x43;
		data[4] = (byte)0x01;

		len = 5;

		// time
		time = MyUtils.long2bytearray(System.currentTimeMillis());
		System.arraycopy(time, 0, data, len, 8);
		len += 8;

		// message length
		data[len++] = (byte)((enumeration.length >> 8) & 0x000000ff);
		data[len++] = (byte)((enumeration.length) & 0x000000ff);

		// message data
		System.arraycopy(enumeration, 0, data, len, enumeration.length);
		len += enumeration.length;

		// calculate checksum
		byte checksum = 0;
		// The checksum is the byte sum of everything before it, wrapping modulo 256.
		for (int i=0; i<data.length-1; i++)
			checksum += data[i];

		// set checksum
		data[data.length - 1] = checksum;

		// send data
		try 
		{
			packet = new DatagramPacket(data, data.length, group, port);
			socket.send(packet);
			Thread.sleep(300);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The socket is closed after one send, so each instance sends once. A later call fails in
		// send and is only logged.
		socket.close();
	}

	//
	// report server information
	//
	public void reportServerInfo(byte[] info)
	{
		// Builds the same frame as enumerateServers with command byte 0x81. info is copied first,
		// so the XOR step leaves the caller's array unchanged.
		if (info == null || socket == null)
			return;

		int len, datalen;
		byte[] data, time, enumeration = new byte[info.length];
		System.arraycopy(info, 0, enumeration, 0, info.length);

		// obscure data
		for (int i = 0, length = enumeration.length; i < length; i++)
			enumeration[i] ^= i;
		
		// create data buffer
		datalen = 8 + 2 + enumeration.length; // time, message length, message
		data = new byte[5 + datalen + 1]; // 5 - header, plus checksum

		// build data
		data[0] = (byte)0xff;
		data[1] = (byte)0xff;
		data[2] = (byte)0x47;
		data[3] = (byte)0x43;
		data[4] = (byte)0x81;

		len = 5;

		// time
		time = MyUtils.long2bytearray(System.currentTimeMillis());
		System.arraycopy(time, 0, data, len, 8);
		len += 8;

		// message length
		data[len++] = (byte)((enumeration.length >> 8) & 0x000000ff);
		data[len++] = (byte)((enumeration.length) & 0x000000ff);

		// message data
		System.arraycopy(enumeration, 0, data, len, enumeration.length);
		len += enumeration.length;

		// calculate checksum
		byte checksum = 0;
		for (int i=0; i<data.length-1; i++)
			checksum += data[i];

		// set checksum
		data[data.length - 1] = checksum;

		// send data
		try 
		{
			packet = new DatagramPacket(data, data.length, group, port);
			socket.send(packet);
			Thread.sleep(300);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		socket.close();
	}

	public final static void main(String[] args) throws Exception
	{
		new GatewayCenter("10.0.0.212", 37213, 0).enumerateServers();
	}
}
