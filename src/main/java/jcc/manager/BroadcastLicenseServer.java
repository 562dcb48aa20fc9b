/*
 * Listens on UDP port 37213 and handles three kinds of framed datagrams, all checksum-checked
 * first. License packets are unmasked and reported to the listener's i2cLicenseLegalityCheck at
 * most once per sender IP every three minutes, timed through mapservers; "GC" 0x01 requests are
 * answered with local server info through GatewayCenter; "GC" 0x81 replies are passed to
 * g2cAddRemoteServerInfo. The decode buffers are fields overwritten by each packet, and the loop
 * runs until a receive fails.
 */
package jcc.manager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.HashMap;

public class BroadcastLicenseServer extends Thread
{

	static final int CMD_HEADER = 5;

	static final int KEY_SN_LEN = 20;
	static final int SERV_ID_LEN = 8;
	static final int TM_STAMP_LEN = 8;
	
	static final int CMD_PACKET_LEN = 44;

	/**
	 * Maps a sender IP to the millisecond time of its last reported license packet, stored as a
	 * decimal string.
	 */
	HashMap mapservers = new HashMap();

	protected MainEventListener listener;
	
	protected DatagramSocket socket = null;

	/**
	 * Cleared only when a receive throws, which ends run.
	 */
	protected boolean legalLicense = true;
	
	byte[] remoteSVID = new byte[SERV_ID_LEN];
	byte[] remoteKeySN = new byte[KEY_SN_LEN];
	byte[] remoteTStamp = new byte[TM_STAMP_LEN];
	int    illegalflag = 0;
	int    serverrole = 0;

	protected String szMySVID;
	protected String szRemoteSVID;			

	public BroadcastLicenseServer(MainEventListener listener)
	{
		this.listener = listener;
		try
		{
			socket = new DatagramSocket(37213);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void setIPFilter(String ip)
	{
		// The value is compared with the decoded remote server ID in run; while it is null,
		// equalsIgnoreCase returns false and every license packet takes the else branch.
		szMySVID = ip;
	}

	@Override
	public void run()
	{

		while (legalLicense)
		{
			try
			{
				byte[] buf = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String remoteipaddr = packet.getAddress().getHostAddress();
				// getData returns the buffer given to the packet, so buf stays 1024 bytes and len
				// marks how much is valid.
				buf = packet.getData();
				int len = packet.getLength();
				// Datagrams from this host, including its own broadcasts, are skipped.
				if (NetworkManager.getInstance().isLocalHost(remoteipaddr))
					continue;
				// Datagrams shorter than 16 bytes are skipped before the checksum is computed.
				if (len < 16)
					continue;
				
				byte remotesign = 0;
				// Same wrapping byte sum as the client: all bytes but the last must add up to the
				// last.
				for( int i=0; i<len-1; i++ )
				{
					remotesign += buf[i];
				}
				if( remotesign != buf[len-1] )
					continue;
				
				if (buf[0] == -1 && buf[1] == -1 && buf[2] == 'C' && buf[3] == 'C' && buf[4] == 'U')
				{
					int iBuf = CMD_HEADER;
					
					System.arraycopy(buf, iBuf, remoteSVID, 0, SERV_ID_LEN);
					iBuf += SERV_ID_LEN;
					System.arraycopy(buf, iBuf, remoteKeySN, 0, KEY_SN_LEN);
					iBuf += KEY_SN_LEN;
					System.arraycopy(buf, iBuf, remoteTStamp, 0, TM_STAMP_LEN);
					iBuf += TM_STAMP_LEN;
					// These bytes are read signed, so 0x80 to 0xFF arrive as negative ints.
					illegalflag = buf[iBuf++];
					serverrole  = buf[iBuf++];
					
					for (int i = 0; i < SERV_ID_LEN; ++i)
					{
						remoteSVID[i] ^= remoteTStamp[i];
					}

					for (int i = 0; i < KEY_SN_LEN; ++i)
					{
						remoteKeySN[i] ^= i;
					}					

					String szDescpt = "";
					// Counts bytes left after serverrole, checksum included; more than one means a
					// length byte and description follow.
					int iCmd = len - iBuf;
					if(iCmd > 1)
					{
						int iDescLen = buf[iBuf++] & 0xff;
						// Rejects a description that would reach the checksum: with len 55 and
						// iBuf 44, up to 10 bytes fit.
						if (iBuf + iDescLen > len - 1)
							continue;
						byte[] szZDesc = new byte[iDescLen];
						
						System.arraycopy(buf, iBuf, szZDesc, 0, iDescLen);
						iBuf += iDescLen;
						szDescpt = new String(szZDesc);
					}
					
					szRemoteSVID = new String(remoteSVID, 0, remoteSVID.length);

					long tmNow = System.currentTimeMillis();

					long tmLast = getLastTimestamp(remoteipaddr);
					// A remote ID equal to ours means another host reports the same ID, which
					// triggers the extra warning below.
					if (szRemoteSVID.equalsIgnoreCase(szMySVID))
					{
						if (!NetworkManager.getInstance().isLocalHost(remoteipaddr))
						{
							// 3 * 60 * 1000 is 180000 ms; an IP never seen has tmLast 0, so its
							// first packet passes.
							if (tmNow - tmLast > 3 * 60 * 1000)
							{

								listener.i2cLicenseLegalityCheck(remoteSVID, remoteKeySN, remoteTStamp,
										serverrole, remoteipaddr, illegalflag, szDescpt);
								setCurrentTimestamp(remoteipaddr, tmNow);
								
								System.out
										.println("??? Warning, there may be a copy of my installation running, ServerID: "
												+ szRemoteSVID + ", RemoteIP: " + remoteipaddr);
							}
						}
					}
					else
					{
						if (tmNow - tmLast > 3 * 60 * 1000)
						{
							listener.i2cLicenseLegalityCheck(remoteSVID, remoteKeySN, remoteTStamp,
									serverrole, remoteipaddr, illegalflag, szDescpt);
							setCurrentTimestamp(remoteipaddr, tmNow);
						}
					}
				}
				else if (buf[0] == -1 && buf[1] == -1 && buf[2] == 'G' && buf[3] == 'C' && buf[4] == 0x01)
				{	
						// OEM builds ignore these requests.
						if(VersionManager.IsOEMVersion()) continue;
						int iBuf = CMD_HEADER;
						
						System.arraycopy(buf, iBuf, remoteTStamp, 0, TM_STAMP_LEN);
						iBuf += TM_STAMP_LEN;
						
						// ntohs reads a two-byte length masked to 0..65535; a name that would run
						// past len drops the packet.
						int iRemoteNmLen = ProtocolData.ntohs(buf, iBuf) & 0xffff;
						iBuf += 2;
						if (iBuf + iRemoteNmLen > len)
							continue;
						
						byte[] szRemoteName = new byte[iRemoteNmLen];
						System.arraycopy(buf, iBuf, szRemoteName, 0, iRemoteNmLen);
						iBuf += iRemoteNmLen;

						// Undoes the index XOR the same way as for the key serial.
						for (int i=0; i<szRemoteName.length; ++i)
						{
							szRemoteName[i] ^= i;
						}	
						
						String remotename = new String(szRemoteName);
						
						// Only a sender whose decoded name equals this exact string gets a reply.
						if((remotename!=null && remotename.equals("Gateway Center 2011")))
						{
							byte[] gcServerInfo = listener.g2cGetLocalServerInfo();
							new GatewayCenter(remoteipaddr, 37213, 1).reportServerInfo(gcServerInfo);
						}
						
				} else if (buf[0] == -1 && buf[1] == -1 && buf[2] == 'G' && buf[3] == 'C' && buf[4] == (byte) 0x81)
				{
						int iBuf = CMD_HEADER;
						
						System.arraycopy(buf, iBuf, remoteTStamp, 0, TM_STAMP_LEN);
						iBuf += TM_STAMP_LEN;

						int iRemoteNmLen = ProtocolData.ntohs(buf, iBuf) & 0xffff;
						iBuf += 2;
						if (iBuf + iRemoteNmLen > len)
							continue;
						
						byte[] szRemoteName = new byte[iRemoteNmLen];
						System.arraycopy(buf, iBuf, szRemoteName, 0, iRemoteNmLen);
						iBuf += iRemoteNmLen;

						for (int i=0; i<szRemoteName.length; ++i)
						{
							szRemoteName[i] ^= i;
						}	

						// Unlike the 0x01 branch, there is no OEM check and the decoded name bytes
						// go to the listener as they are.
						listener.g2cAddRemoteServerInfo(remoteipaddr, szRemoteName);
				}
					
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Any IOException ends the loop; the socket is then closed and the thread
				// finishes.
				legalLicense = false;
			}
		}
		socket.close();
	}

	private long getLastTimestamp(String ip)
	{
		long ret = 0;
		String tm = (String) mapservers.get(ip);
		if (tm != null)
		{
			ret = Long.parseLong(tm);
		}
		return ret;
	}

	private void setCurrentTimestamp(String ip, long time)
	{
		// Stores the time as a string that getLastTimestamp parses back with Long.parseLong.
		mapservers.put(ip, time + "");
	}
}
