package jcc.manager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/*
 *****************************************************************************
 *  TITLE       : Exchange User class.
 *****************************************************************************
 */

public class ExchangeUser extends ProtocolParser
{
	/**
	 * The master's end of one slave's connection on the manager port (side 3). It answers the
	 * slave's server info report (81 -> 209), swaps the static device, session, viewer, generic
	 * device and port lock lists with it (83..90), takes its realtime data (95) and server status
	 * (84), and hands the packets it relays (82) on to ExchangeMaster for the other slaves.
	 */
	private String			szServerID = null;
	private ExchangeSlave	packetparser = null;

	ExchangeUser()
	{
		super(3);
	}

	@Override
	public void processDataFromInternal(ProtocolData pd)
	{
		sendData(pd.buf, pd.headerpos, pd.len);
	}

	/**
	 * Id of the slave, null until its report was accepted.
	 */
	public String getServerID()
	{
		return szServerID;
	}

	/**
	 * Frame 89: tells the slave to reset the dongle ids of one of its devices.
	 */
	public void resetDeviceDongleIDBySlave(String dongleIDs, DeviceInformation device)
	{
		byte[] ids = dongleIDs.getBytes();
		byte[] body = new byte[8 + 6 + 2 + ids.length];
		System.arraycopy(exchangemanager.getLocalExchangeServerID(), 0, body, 0, 8);
		System.arraycopy(device.mac, 0, body, 8, 6);
		ProtocolData.htons((short)ids.length, body, 14);
		System.arraycopy(ids, 0, body, 16, ids.length);
		byte[] buf = ExchangeManager.frame(5, 89, body);
		sendData(buf, 0, buf.length);
	}

	@Override
	void processProtocol(byte[] buf, int headerpos, int len)
	{
		ProtocolData dp = new ProtocolData();
		dp.buf = buf;
		dp.headerpos = headerpos;
		dp.curpos = headerpos + 6;
		dp.len = len;
		dp.cmdtype = (short)(buf[dp.curpos] & 0xff);
		dp.subcmd = (short)(buf[dp.curpos + 1] & 0xff);
		dp.curpos += 2;

		if (dp.cmdtype != 5 || (szServerID == null && dp.subcmd != 81))
			return;

		try
		{
			switch (dp.subcmd)
			{
				case 81:
					reportServerInfo(dp);
					break;

				case 82:
				{
					// a packet of the slave: handled here, then relayed to the other slaves
					byte[] id = Arrays.copyOfRange(buf, dp.curpos, dp.curpos + 8);
					dp.curpos += 8 + 2;
					sendAck(dp, getPacketParser().processExchangePacket(id, buf, dp.curpos, len), null);
					listener.e2cFWD2NextServer(szServerID, buf, headerpos, len + 6);
					break;
				}

				case 83:
				case 85:
				case 86:
				case 87:
				case 88:
				case 90:
				{
					// one entry of the slave's list, or (length 0) its end: then this server's list
					int datalen = ProtocolData.ntohs(buf, dp.curpos + 8) & 0xffff;
					if (datalen == 0)
					{
						sendStaticInfo(dp.subcmd);
						break;
					}
					Object result = "";
					if (dp.subcmd == 83)
						result = listener.setOnlineDeviceInformation(dp);
					else if (dp.subcmd == 85)
						result = listener.setActiveSessionInformation(dp);
					else if (dp.subcmd == 86)
						result = listener.setActiveViewerInformation(dp);
					else if (dp.subcmd == 87)
						result = listener.setOnlineGenericDevInfo(dp);
					else if (dp.subcmd == 88)
						result = listener.setMonitorGenericDevice(dp);
					else
						listener.setLockingPortInfo(dp);
					sendAck(dp, (result != null) ? 0 : 2, null);
					break;
				}

				case 84:
					updateServerStatus(dp);
					sendAck(dp, 0, null);
					break;

				case 95:
					realtimeData(dp);
					sendAck(dp, 0, null);
					break;

				default:
					// 208 (keep-alive answer) and the answers to this server's frames
					break;
			}
		}
		catch (Exception e)
		{
			DebugCenter.putDebug("Exception in ExchangeUser, command " + dp.subcmd + " from " + szRemoteIP + ": " + e, 1);
		}
	}

	private ExchangeSlave getPacketParser()
	{
		if (packetparser == null)
		{
			packetparser = new ExchangeSlave();
			packetparser.init(listener);
		}
		return packetparser;
	}

	/**
	 * 81 -> 209: result 1 unsupported version, 2 refused, 4 busy (retry later), 255 not
	 * registered but pre-registered (register automatically), else accepted with this server's
	 * role and settings, the other online servers and, from the master, the registered server
	 * ids. A server not doing master jobs answers with role 1 and its master, where the slave
	 * goes next.
	 */
	private void reportServerInfo(ProtocolData dp) throws Exception
	{
		ExchangeServerInfo server = new ExchangeServerInfo();
		System.arraycopy(dp.buf, dp.curpos, server.serverid, 0, 8);
		dp.curpos += 8;
		server.m_ID = new String(server.serverid);
		String version = readServerRecord(dp, server, true);
		server.m_IP = getRemoteIP();
		server.serverip = getIP2();
		server.serverstatus = 1;
		server.m_ServerType = 1;
		server.m_ServerRole = 1;

		int role = exchangemanager.getLocalServerRunningRole();
		int result;
		if (!VersionManager.IsSupportCCServer(version))
		{
			listener.e2cAddUnsupportCCServer(server, 1);
			result = 1;
		}
		else if (!exchangemanager.isLocalDoingMasterJobs())
		{
			role = 1;
			result = 0;
		}
		else
		{
			listener.e2cRemoveUnsupportCCServer(server.m_ID);
			result = listener.e2cReportServerInfo(server, true);
		}
		DebugCenter.putDebug("Server info report from " + server.m_ID + " (" + server.m_IP + "), result " + result + ", role " + role, 3);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (result == 0 || result == 255)
		{
			ExchangeServerInfo me = (role == 1) ? exchangemanager.getMasterServerInfo() : exchangemanager.getLocalServerInfo();
			out.writeByte(role);
			out.write(Arrays.copyOf(me.m_ID.getBytes(), 8));
			ExchangeManager.writeServerRecord(out, me, listener.getNamePushPullSettings());
			ExchangeManager.writeLN(out, 1, String.valueOf(me.getRunningStatus()).getBytes());

			if (result == 0 && role != 1)
			{
				ExchangeServerInfo online = exchangemanager.getOnlineExchangeServer(server.m_ID);
				if (online != null)
				{
					online.setSocketUser(this);
					szServerID = server.m_ID;
				}

				ArrayList<ExchangeServerInfo> others = new ArrayList<ExchangeServerInfo>();
				Object[] servers = exchangemanager.getOnlineExchangeServers();
				for (int i=0; servers != null && i<servers.length; i++)
				{
					if (!((ExchangeServerInfo)servers[i]).m_ID.equals(server.m_ID))
						others.add((ExchangeServerInfo)servers[i]);
				}
				out.writeByte(others.size());
				for (ExchangeServerInfo os : others)
				{
					out.write(Arrays.copyOf(os.m_ID.getBytes(), 8));
					ExchangeManager.writeServerRecord(out, os, null);
					ExchangeManager.writeLN(out, 1, String.valueOf(os.getRunningStatus()).getBytes());
				}

				if (role == 0)
				{
					String[] ids = listener.getAllExchangeServersFromDB();
					out.writeByte(ids.length);
					for (int i=0; i<ids.length; i++)
						out.write(Arrays.copyOf(ids[i].getBytes(), 8));
				}
			}
		}
		sendAck(dp, result, bytes.toByteArray());
	}

	/**
	 * 84 from the slave: a server's status, passed on to the other servers.
	 */
	private void updateServerStatus(ProtocolData dp) throws Exception
	{
		ExchangeServerInfo server = new ExchangeServerInfo();
		System.arraycopy(dp.buf, dp.curpos, server.serverid, 0, 8);
		dp.curpos += 8;
		server.m_ID = new String(server.serverid);
		server.serverstatus = dp.buf[dp.curpos++] & 0xff;

		if (server.serverstatus == 1)
		{
			readServerRecord(dp, server, false);
			server.m_ServerType = 1;
			server.m_ServerRole = (server.m_priority > 0) ? 1 : 0;
			listener.e2cUpdateServerInfo(server, true);
		}
		else
		{
			exchangemanager.updateServerOffline2CCServers(server.m_ID, server.serverstatus);
			if (server.serverstatus == 2)
				listener.promoteRole2Master(server.m_ID, false);
			else
				listener.e2cUpdateServerInfo(server, false);
		}
	}

	/**
	 * 95 from the slave: handled here and passed on to the other servers.
	 */
	private void realtimeData(ProtocolData dp)
	{
		String id = new String(dp.buf, dp.curpos, 8);
		dp.curpos += 8;
		ExchangeServerInfo server = new ExchangeServerInfo();
		ExchangeServerInfo online = exchangemanager.getOnlineExchangeServer(id);
		if (online != null)
			server.copyServerInformation(online);
		else
		{
			server.m_ID = id;
			server.serverid = id.getBytes();
		}

		int type = dp.buf[dp.curpos++] & 0xff;
		int datalen = ProtocolData.ntohs(dp.buf, dp.curpos) & 0xffff;
		dp.curpos += 2;
		byte[] data = Arrays.copyOfRange(dp.buf, dp.curpos, dp.curpos + datalen);

		switch (type)
		{
			case ManagerConstants.RTD_PP_SETTINGS:
				server.m_push = data[0] & 0xff;
				server.m_pull = data[1] & 0xff;
				listener.e2cUpdateNamePushPullSettings(server, true);
				break;
			case ManagerConstants.RTD_PP_DEVNAMES:
				listener.e2cUpdateNamePushPullData(server, data, true);
				break;
			case ManagerConstants.RTD_GDEV_MONITOR:
				listener.e2cAddMonitorGenericDevice(server, data, true);
				break;
			case ManagerConstants.RTD_GDEV_REPORT:
				listener.e2cReportGenericDevice(server, data, true);
				break;
			case ManagerConstants.RTD_TASK_STATUS:
				listener.e2cUpdateTaskStatus(server, data, true);
				break;
			case ManagerConstants.RTD_LOCK_UNLOCK:
				listener.e2cLockUnlockPortStatus(server, data, true);
				break;
			case ManagerConstants.RTD_CHAT_MESSAGE:
				listener.e2cChatMessageExchange(server, data, true);
				break;
			case ManagerConstants.RTD_SERVER_IPLIST:
				listener.e2cUpdateServerRunningIPList(server, data, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Answers the end of one of the slave's lists with this server's list of the same kind:
	 * entries of this server and of the other online servers, then an empty entry.
	 */
	private void sendStaticInfo(int cmd)
	{
		String localid = exchangemanager.getLocalServerInfo().m_ID;
		if (cmd == 87)
			sendList(cmd, localid, listener.getStaticOnlineGenericDevInfo(localid));
		else if (cmd == 88)
			sendList(cmd, localid, listener.getStaticMonitorGenericDevice(szServerID));
		else if (cmd == 90)
		{
			byte[] locks = listener.getStaticLockingPortList(localid);
			if (locks != null && locks.length > 0)
				sendEntry(cmd, localid, locks);
		}
		else
		{
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(localid);
			Object[] servers = exchangemanager.getOnlineExchangeServers();
			for (int i=0; servers != null && i<servers.length; i++)
			{
				String id = ((ExchangeServerInfo)servers[i]).m_ID;
				if (!id.equals(szServerID))
					ids.add(id);
			}
			for (String id : ids)
			{
				if (cmd == 83)
					sendList(cmd, id, listener.getStaticOnlineDeviceInfo(id));
				else if (cmd == 85)
					sendList(cmd, id, listener.getStaticActiveSessionInfo(id));
				else
					sendList(cmd, id, listener.getStaticActiveViewerInfo(id));
			}
		}
		sendEntry(cmd, localid, new byte[0]);
	}

	private void sendList(int cmd, String id, ArrayList list)
	{
		for (int i=0; list != null && i<list.size(); i++)
			sendEntry(cmd, id, ((ByteBuffer)list.get(i)).array());
	}

	private void sendEntry(int cmd, String id, byte[] data)
	{
		byte[] body = new byte[8 + 2 + data.length];
		System.arraycopy(Arrays.copyOf(id.getBytes(), 8), 0, body, 0, 8);
		ProtocolData.htons((short)data.length, body, 8);
		System.arraycopy(data, 0, body, 10, data.length);
		byte[] buf = ExchangeManager.frame(5, cmd, body);
		sendData(buf, 0, buf.length);
	}

	/**
	 * Reads a server's settings as ExchangeSlave writes them: IPv4, priority, four ports, name,
	 * description, [version,] address, latitude, longitude, map type, proxy flag, IPv6 and, in
	 * a status (not a report), IP. Returns the version of a report.
	 */
	private static String readServerRecord(ProtocolData dp, ExchangeServerInfo server, boolean report) throws Exception
	{
		System.arraycopy(dp.buf, dp.curpos, server.serverip_v4, 0, 4);
		dp.curpos += 4;
		server.m_IPv4 = MyUtils.getIPString(server.serverip_v4);
		server.m_priority = dp.buf[dp.curpos++] & 0xff;
		server.m_managerport = ProtocolData.ntohs(dp.buf, dp.curpos) & 0xffff;
		server.m_httpsport = ProtocolData.ntohs(dp.buf, dp.curpos + 2) & 0xffff;
		server.m_proxyport = ProtocolData.ntohs(dp.buf, dp.curpos + 4) & 0xffff;
		server.m_deviceport = ProtocolData.ntohs(dp.buf, dp.curpos + 6) & 0xffff;
		dp.curpos += 8;
		server.m_Name = readLN(dp, 2, "UTF-8");
		server.m_description = readLN(dp, 2, "UTF-8");
		String version = report ? readLN(dp, 1, "ISO-8859-1") : "";
		server.m_address = readLN(dp, 2, "UTF-8");
		server.m_latitude = readLN(dp, 1, "ISO-8859-1");
		server.m_longitude = readLN(dp, 1, "ISO-8859-1");
		server.m_maptype = dp.buf[dp.curpos++] & 0xff;
		server.m_proxyflag = dp.buf[dp.curpos++] & 0xff;
		server.m_IPv6 = readLN(dp, 1, "ISO-8859-1");
		if (!report)
		{
			server.m_IP = readLN(dp, 1, "ISO-8859-1");
			server.serverip = InetAddress.getByName(server.m_IP).getAddress();
		}
		return version;
	}

	private static String readLN(ProtocolData dp, int lnlen, String charset) throws Exception
	{
		byte[] data = ProtocolData.getLNData(dp.buf, dp.curpos, lnlen, 65535);
		dp.curpos += lnlen;
		if (data == null)
			return "";
		dp.curpos += data.length;
		return new String(data, charset);
	}
}
