package jcc.manager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class BroadcastLicenseClient
{

	static final int CMD_HEADER = 5;

	static final int KEY_SN_LEN = 20;
	static final int SERV_ID_LEN = 8;
	static final int TM_STAMP_LEN = 8;
	
	static final int CMD_PACKET_LEN = 44;

	private DatagramSocket socket = null;

	public BroadcastLicenseClient() throws IOException
	{
		try
		{
			socket = new DatagramSocket();
		}
		catch (IOException e)
		{
			// The exception is not rethrown, so socket stays null and broadcastLicenseAutoDetect
			// returns without sending.
			System.err.println("Could not create datagram socket.");
		}
	}

	public void broadcastLicenseAutoDetect(int broadcasting_port, byte[] RemoteSVID,
			byte[] RemoteKeySN, byte[] RemoteTStamp, int illegalflag, int serverrole,
			String RemoteSDesc)
	{
		int iDescLen = 0;
		byte[] szDesc = RemoteSDesc.getBytes();
		
		// Masking works on copies, leaving the caller's arrays unchanged; RemoteSVID and
		// RemoteTStamp need at least 8 bytes and RemoteKeySN at least 20, or the loops below
		// throw.
		byte[] ServID = new byte[RemoteSVID.length];
		byte[] KeySN  = new byte[RemoteKeySN.length];
				
		System.arraycopy(RemoteSVID, 0, ServID, 0, RemoteSVID.length);
		System.arraycopy(RemoteKeySN, 0, KeySN, 0, RemoteKeySN.length);
		
		for (int i = 0; i < SERV_ID_LEN; ++i)
		{
			// Each ID byte is XORed with the matching timestamp byte; BroadcastLicenseServer
			// applies the same XOR to get the ID back.
			ServID[i] ^= RemoteTStamp[i];
		}

		for (int i = 0; i < KEY_SN_LEN; ++i)
		{
			// Each serial byte is XORed with its own index, e.g. byte 3 with 3; a second identical
			// XOR restores it.
			KeySN[i] ^= i;
		}
		
		if( null == socket )
			return;
		
		try
		{
			iDescLen = szDesc.length;
			// 5 header bytes, 8+20+8 for ID, serial and stamp, 3 single bytes, the description and
			// 1 checksum byte; a 10-byte description gives 55.
			byte[] packet = new byte[45 + iDescLen]; // header(5) + command(39) + description + check(1)
			packet[0] = -1;
			packet[1] = -1;
			packet[2] = 'C';
			packet[3] = 'C';
			packet[4] = 'U';
			
			int iCmd = 0;
			System.arraycopy(ServID, 0, packet, CMD_HEADER+iCmd, SERV_ID_LEN);
			iCmd += SERV_ID_LEN;
			System.arraycopy(KeySN, 0, packet, CMD_HEADER+iCmd, KEY_SN_LEN);
			iCmd += KEY_SN_LEN;
			System.arraycopy(RemoteTStamp, 0, packet, CMD_HEADER+iCmd, TM_STAMP_LEN);
			iCmd += TM_STAMP_LEN;
			packet[CMD_HEADER+iCmd] = (byte)illegalflag;
			iCmd += 1;
			packet[CMD_HEADER+iCmd] = (byte)serverrole;
			iCmd += 1;
			// The receiver reads this length byte as unsigned, 0 to 255.
			packet[CMD_HEADER+iCmd] = (byte)iDescLen;
			iCmd += 1;
			
			System.arraycopy(RemoteSDesc.getBytes(), 0, packet, CMD_HEADER+iCmd, iDescLen);
	
			iCmd += iDescLen;

			// The checksum is the byte sum, wrapping modulo 256, of every byte before it; the
			// server recomputes it and drops packets that differ.
			byte sum = 0;
			for( int i=0; i<packet.length-1; i++ )
			{
				sum += packet[i];
			}
			packet[packet.length-1] = sum;

			// Send a broadcast  message 
			InetAddress destaddr = InetAddress.getByName("255.255.255.255");
			DatagramPacket sendpacket = new DatagramPacket(packet, packet.length, destaddr,
					broadcasting_port);

			socket.send(sendpacket);			

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The socket is closed even after an IOException, so any later call on this instance fails
		// to send.
		socket.close();
	}

}
