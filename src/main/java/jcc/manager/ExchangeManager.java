package jcc.manager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/*
 *****************************************************************************
 *  TITLE       : Exchange Manager class.
 *****************************************************************************
 */

public class ExchangeManager
{
	/**
	 * Owns the server tables of the server network and the exchange data waiting to go out, and
	 * runs ExchangeMaster (this server is the master, or stands in for it as substitute master)
	 * or ExchangeSlave (every other server). Table methods lock this object and never call out;
	 * starting and stopping lock a separate object.
	 */
	private static ExchangeManager exchangemanager = new ExchangeManager();

	MainEventListener			listener;
	private ExchangeServerInfo	localServerInfo = emptyServerInfo();
	private ExchangeServerInfo	masterServerInfo = emptyServerInfo();
	private ExchangeServerInfo	substituteMasterServerInfo = emptyServerInfo();

	private LinkedHashMap<String, ExchangeServerInfo> exchangeServers = new LinkedHashMap<String, ExchangeServerInfo>();
	private LinkedHashMap<String, ExchangeServerInfo> onlineServers = new LinkedHashMap<String, ExchangeServerInfo>();
	private LinkedHashMap<String, ExchangeServerInfo> previousOnlineServers = new LinkedHashMap<String, ExchangeServerInfo>();
	private LinkedHashMap<String, ExchangeServerInfo> unsupportServers = new LinkedHashMap<String, ExchangeServerInfo>();

	private ByteArrayOutputStream localExchangeData = new ByteArrayOutputStream();
	private HashMap<String, ByteArrayOutputStream> remoteExchangeData = new HashMap<String, ByteArrayOutputStream>();

	private final Object	service = new Object();
	ExchangeMaster			master;
	ExchangeSlave			slave;
	volatile boolean		substituteMasterRunning = false;

	public static ExchangeManager getInstance()
	{
		return exchangemanager;
	}

	private static ExchangeServerInfo emptyServerInfo()
	{
		ExchangeServerInfo info = new ExchangeServerInfo();
		info.m_ID = "";
		return info;
	}

	public void init(MainEventListener listener)
	{
		this.listener = listener;
	}

	//
	// services
	//

	/**
	 * Starts ExchangeMaster when this server is the master, else ExchangeSlave. A new task object
	 * is made on every start, as a TimerTask can be scheduled only once.
	 */
	public void start()
	{
		synchronized (service)
		{
			if (master != null || slave != null)
				return;

			getLocalServerInfo().serverstatus = 1;
			if (isLocalMaster())
			{
				master = new ExchangeMaster();
				master.init(listener);
				master.start();
			}
			else
			{
				slave = new ExchangeSlave();
				slave.init(listener);
				slave.start();
			}
		}
	}

	public void stop()
	{
		ExchangeMaster oldmaster;
		ExchangeSlave oldslave;
		boolean substitute;
		synchronized (service)
		{
			oldmaster = master;
			oldslave = slave;
			substitute = substituteMasterRunning;
			master = null;
			slave = null;
			substituteMasterRunning = false;
		}

		if (oldslave != null)
			oldslave.stop();
		if (oldmaster != null)
		{
			if (substitute)
				oldmaster.stopSubstituteMaster();
			else
				oldmaster.stop();
		}
	}

	/**
	 * type 0: the master's settings changed; type 1: rebuild the server network. The running
	 * master tells its slaves to rebuild, a slave reconnects to its (new) master. When this
	 * server's role no longer matches what runs, the services are started afresh.
	 */
	public void restart(int type)
	{
		ExchangeMaster runningmaster = null;
		ExchangeSlave runningslave = null;
		boolean localmaster = isLocalMaster();
		synchronized (service)
		{
			if (localmaster && master != null && !substituteMasterRunning)
				runningmaster = master;
			else if (!localmaster && slave != null)
				runningslave = slave;
		}

		if (runningmaster != null)
			runningmaster.restart();
		else if (runningslave != null)
			runningslave.restart();
		else
		{
			stop();
			start();
		}
	}

	public void startSubstituteMaster()
	{
		synchronized (service)
		{
			if (master != null)
				return;

			master = new ExchangeMaster();
			master.init(listener);
			master.startSubstituteMaster();
			substituteMasterRunning = true;
		}
	}

	public void stopSubstituteMaster()
	{
		ExchangeMaster oldmaster;
		synchronized (service)
		{
			if (!substituteMasterRunning)
				return;
			oldmaster = master;
			master = null;
			substituteMasterRunning = false;
		}
		oldmaster.stopSubstituteMaster();
	}

	/**
	 * True when this server is the master and its ExchangeMaster runs.
	 */
	public boolean isLocalMasterRunning()
	{
		synchronized (service)
		{
			return master != null && !substituteMasterRunning;
		}
	}

	/**
	 * True while ExchangeMaster runs, as master or as substitute master.
	 */
	public boolean isLocalDoingMasterJobs()
	{
		synchronized (service)
		{
			return master != null;
		}
	}

	/**
	 * 0 master, 1 slave, 2 substitute master.
	 */
	public int getLocalServerRunningRole()
	{
		if (isLocalMaster())
			return 0;
		synchronized (service)
		{
			return substituteMasterRunning ? 2 : 1;
		}
	}

	private synchronized boolean isLocalMaster()
	{
		return localServerInfo.m_ID.equals(masterServerInfo.m_ID);
	}

	//
	// local, master and substitute master
	//

	public synchronized ExchangeServerInfo getLocalServerInfo()
	{
		return localServerInfo;
	}

	public synchronized void setLocalServerInfo(ExchangeServerInfo info)
	{
		info.serverstatus = localServerInfo.serverstatus;
		localServerInfo = info;
	}

	public synchronized boolean isLocalExchangeServer(String id)
	{
		return id != null && id.equals(localServerInfo.m_ID);
	}

	public synchronized byte[] getLocalExchangeServerID()
	{
		return Arrays.copyOf(localServerInfo.m_ID.getBytes(), 8);
	}

	/**
	 * serverstatus of the returned info is 1 while the master is online.
	 */
	public synchronized ExchangeServerInfo getMasterServerInfo()
	{
		return masterServerInfo;
	}

	public synchronized void setMasterServerInfo(ExchangeServerInfo info)
	{
		masterServerInfo = info;
	}

	/**
	 * The master's settings changed: the new info replaces the old one and keeps its online
	 * status.
	 */
	public synchronized void updateMasterServerInfo(ExchangeServerInfo info)
	{
		if (info.m_ID.equals(masterServerInfo.m_ID) && info != localServerInfo)
			info.serverstatus = masterServerInfo.serverstatus;
		masterServerInfo = info;
	}

	/**
	 * This server while it stands in for the master, else the substitute master it is connected
	 * to, else an empty info with serverstatus 0.
	 */
	public ExchangeServerInfo getSubstituteMasterServerInfo()
	{
		boolean substitute;
		synchronized (service)
		{
			substitute = substituteMasterRunning;
		}
		synchronized (this)
		{
			return substitute ? localServerInfo : substituteMasterServerInfo;
		}
	}

	/**
	 * The priority-th server (0 first) that comes before this server in the order servers stand
	 * in for a missing master (lower m_priority first, then lower id), or null when there is none:
	 * then this server is next.
	 */
	public synchronized ExchangeServerInfo getNextMasterServer(int priority)
	{
		ArrayList<ExchangeServerInfo> list = new ArrayList<ExchangeServerInfo>();
		Comparator<ExchangeServerInfo> order = new Comparator<ExchangeServerInfo>()
		{
			public int compare(ExchangeServerInfo a, ExchangeServerInfo b)
			{
				if (a.m_priority != b.m_priority)
					return a.m_priority < b.m_priority ? -1 : 1;
				return a.m_ID.compareTo(b.m_ID);
			}
		};
		for (ExchangeServerInfo server : exchangeServers.values())
		{
			if (server.m_ID.equals(masterServerInfo.m_ID) || server.m_ID.equals(localServerInfo.m_ID))
				continue;
			if (order.compare(server, localServerInfo) < 0)
				list.add(server);
		}
		Collections.sort(list, order);
		if (priority < 0 || priority >= list.size())
			return null;
		return list.get(priority);
	}

	//
	// registered servers
	//

	public synchronized void addExchangeServer(ExchangeServerInfo info)
	{
		exchangeServers.put(info.m_ID, info);
	}

	public synchronized void removeExchangeServer(String id)
	{
		exchangeServers.remove(id);
	}

	public synchronized ExchangeServerInfo getExchangeServer(String id)
	{
		return exchangeServers.get(id);
	}

	public synchronized Object[] getExchangeServers()
	{
		if (exchangeServers.size() == 0)
			return null;
		return exchangeServers.values().toArray();
	}

	/**
	 * The registered servers are reloaded from the database after a replication.
	 */
	public synchronized void dbSynchInit()
	{
		exchangeServers.clear();
	}

	//
	// online servers
	//

	public synchronized void addOnlineExchangeServer(ExchangeServerInfo info)
	{
		onlineServers.put(info.m_ID, info);
		if (info.m_ID.equals(masterServerInfo.m_ID))
			masterServerInfo.serverstatus = 1;
		if (info.m_ServerRole == 2)
			substituteMasterServerInfo = info;
	}

	public synchronized void removeOnlineExchangeServer(String id)
	{
		ExchangeServerInfo info = onlineServers.remove(id);
		remoteExchangeData.remove(id);
		if (id.equals(masterServerInfo.m_ID))
			masterServerInfo.serverstatus = 0;
		if (info != null && info == substituteMasterServerInfo)
			substituteMasterServerInfo = emptyServerInfo();
	}

	public synchronized ExchangeServerInfo getOnlineExchangeServer(String id)
	{
		return onlineServers.get(id);
	}

	public synchronized Object[] getOnlineExchangeServers()
	{
		if (onlineServers.size() == 0)
			return null;
		return onlineServers.values().toArray();
	}

	/**
	 * Keeps the online servers with their sessions as presessions, so that a server reporting
	 * online again gets its sessions back.
	 */
	public synchronized void backupPreviousOnlineExchangeServers()
	{
		previousOnlineServers.clear();
		for (ExchangeServerInfo server : onlineServers.values())
		{
			Object[] sessions = server.getActiveSessions();
			if (sessions != null)
			{
				for (int i=0; i<sessions.length; i++)
					server.addPreSession((Session)sessions[i]);
			}
			previousOnlineServers.put(server.m_ID, server);
		}
	}

	public synchronized ExchangeServerInfo getPreviousOnlineExchangeServer(String id)
	{
		return previousOnlineServers.get(id);
	}

	/**
	 * On the master: a slave's connection is gone.
	 */
	public synchronized void disconnectExchangeServer(String id)
	{
		ExchangeServerInfo info = onlineServers.get(id);
		if (info != null)
		{
			info.disconnect();
			info.setSocketUser(null);
			info.serverstatus = 0;
		}
		removeOnlineExchangeServer(id);
	}

	/**
	 * On a slave: the connection to the master is gone, and with it every server this slave
	 * knew as online through it.
	 */
	public synchronized void disconnect2ExchangeMaster()
	{
		for (ExchangeServerInfo server : onlineServers.values())
		{
			server.disconnect();
			server.serverstatus = 0;
		}
		onlineServers.clear();
		remoteExchangeData.clear();
		masterServerInfo.serverstatus = 0;
		substituteMasterServerInfo = emptyServerInfo();
	}

	/**
	 * Returns true when the server was not yet in the list.
	 */
	public synchronized boolean addUnsupportCCServer(ExchangeServerInfo info)
	{
		return unsupportServers.put(info.m_ID, info) == null;
	}

	public synchronized void removeUnsupportCCServer(String id)
	{
		unsupportServers.remove(id);
	}

	//
	// exchange data
	//

	/**
	 * Takes the frames waiting to go to the other servers (null when none).
	 */
	public synchronized byte[] getLocalExchangeData()
	{
		if (localExchangeData.size() == 0)
			return null;
		byte[] data = localExchangeData.toByteArray();
		localExchangeData.reset();
		return data;
	}

	public synchronized void clearLocalExchangeData()
	{
		// A substitute master's own ExchangeSlave clears while it has no master: the data still
		// goes to the slaves of the substitute master.
		if (substituteMasterRunning && onlineServers.size() > 0)
			return;
		localExchangeData.reset();
	}

	/**
	 * On the master: takes the frames a slave sent that go on to the other slaves.
	 */
	public synchronized byte[] getRemoteExchangeData(ExchangeServerInfo server)
	{
		ByteArrayOutputStream data = remoteExchangeData.remove(server.m_ID);
		if (data == null || data.size() == 0)
			return null;
		return data.toByteArray();
	}

	public synchronized void cc2RemoteExchangeServer(String id, byte[] data, int offset, int len)
	{
		ByteArrayOutputStream buf = remoteExchangeData.get(id);
		if (buf == null)
		{
			buf = new ByteArrayOutputStream();
			remoteExchangeData.put(id, buf);
		}
		buf.write(data, offset, len);
	}

	private synchronized void putLocalExchangeData(byte[] frame)
	{
		localExchangeData.write(frame, 0, frame.length);
	}

	/**
	 * Relays a packet of this server (device, viewer or web side) to the other servers: frame 82
	 * with this server's id and the packet, addData appended to the packet.
	 */
	public void cc2LocalExchangeServer(byte[] data, int offset, int len)
	{
		cc2LocalExchangeServer(data, offset, len, (byte[])null);
	}

	public void cc2LocalExchangeServer(byte[] data, int offset, int len, byte[] addData)
	{
		int addlen = (addData == null) ? 0 : addData.length;
		byte[] body = new byte[8 + 2 + len + addlen];
		System.arraycopy(getLocalExchangeServerID(), 0, body, 0, 8);
		ProtocolData.htons((short)(len + addlen), body, 8);
		System.arraycopy(data, offset, body, 10, len);
		if (addlen > 0)
		{
			System.arraycopy(addData, 0, body, 10 + len, addlen);
			ProtocolData.htons((short)(len + addlen - 6), body, 10 + 4);
		}
		putLocalExchangeData(frame(5, 82, body));
	}

	/**
	 * The packet is followed by the user id (2 bytes) it belongs to.
	 */
	public void cc2LocalExchangeServer(byte[] data, int offset, int len, int userid)
	{
		byte[] uid = new byte[2];
		ProtocolData.htons((short)userid, uid, 0);
		cc2LocalExchangeServer(data, offset, len, uid);
	}

	/**
	 * Frame 95: subscription data of one server (0 push/pull, 1 device name, 2 generic device,
	 * 3 generic device status, 4 task status, 5 port lock, 6 chat, 7 running IP list).
	 */
	public void updateRealtimeData2CCServers(ExchangeServerInfo server, int type, int len, byte[] data)
	{
		byte[] body = new byte[8 + 1 + 2 + len];
		System.arraycopy(Arrays.copyOf(server.m_ID.getBytes(), 8), 0, body, 0, 8);
		body[8] = (byte)type;
		ProtocolData.htons((short)len, body, 9);
		System.arraycopy(data, 0, body, 11, len);
		putLocalExchangeData(frame(5, 95, body));
	}

	/**
	 * Frame 84: a server is online (status 1) with its settings.
	 */
	public void updateServerOnline2CCServers(ExchangeServerInfo server, int status)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.write(Arrays.copyOf(server.m_ID.getBytes(), 8));
			out.writeByte(status);
			if (status == 1)
				writeServerRecord(out, server, null);
		}
		catch (IOException e)
		{
			return;
		}
		putLocalExchangeData(frame(5, 84, bytes.toByteArray()));
	}

	/**
	 * Frame 84 without settings: 0 offline, 2 promoted to master, 3 deleted.
	 */
	public void updateServerOffline2CCServers(String id, int status)
	{
		byte[] body = new byte[9];
		System.arraycopy(Arrays.copyOf(id.getBytes(), 8), 0, body, 0, 8);
		body[8] = (byte)status;
		putLocalExchangeData(frame(5, 84, body));
	}

	public void broadcastSessionTimeout2CCServers(int uid, int reason)
	{
		byte[] body = new byte[3];
		ProtocolData.htons((short)uid, body, 0);
		body[2] = (byte)reason;
		broadcastPacket(1, 22, body);
	}

	public void broadcastDeviceOffline2CCServers(byte[] mac)
	{
		broadcastPacket(1, 28, Arrays.copyOf(mac, 6));
	}

	public void broadcastDeviceStatus2CCServers(byte[] mac, byte[] status)
	{
		broadcastPacket(1, 29, macData(mac, status));
	}

	public void broadcastDeviceMonitoringInfo2CCServers(byte[] mac, byte[] info)
	{
		broadcastPacket(1, 33, macData(mac, info));
	}

	public void broadcastViewerDisconnect2CCServers(Viewer viewer)
	{
		byte[] body = new byte[12];
		ProtocolData.htons((short)viewer.uid, body, 0);
		ProtocolData.htons((short)viewer.vid, body, 2);
		String svid = (viewer.szSVID != null) ? viewer.szSVID : getLocalServerInfo().m_ID;
		System.arraycopy(Arrays.copyOf(svid.getBytes(), 8), 0, body, 4, 8);
		broadcastPacket(138, 6, body);
	}

	private void broadcastPacket(int type, int cmd, byte[] body)
	{
		byte[] packet = frame(type, cmd, body);
		cc2LocalExchangeServer(packet, 0, packet.length);
	}

	private static byte[] macData(byte[] mac, byte[] data)
	{
		byte[] body = new byte[6 + 2 + data.length];
		System.arraycopy(mac, 0, body, 0, 6);
		ProtocolData.htons((short)data.length, body, 6);
		System.arraycopy(data, 0, body, 8, data.length);
		return body;
	}

	/**
	 * A whole frame: header flag, length of what follows the 6-byte head, type, command, body.
	 */
	static byte[] frame(int type, int cmd, byte[] body)
	{
		byte[] buf = new byte[8 + body.length];
		System.arraycopy(ProtocolConstants.HEADERFLAG, 0, buf, 0, 4);
		ProtocolData.htons((short)(buf.length - 6), buf, 4);
		buf[6] = (byte)type;
		buf[7] = (byte)cmd;
		System.arraycopy(body, 0, buf, 8, body.length);
		return buf;
	}

	/**
	 * A server's settings as ExchangeSlave reads them: IPv4, priority, manager, https, proxy and
	 * device ports, [push and pull], name, description, address, latitude, longitude, map type,
	 * proxy flag, IPv6, IP.
	 */
	static void writeServerRecord(DataOutputStream out, ExchangeServerInfo s, byte[] pushpull) throws IOException
	{
		byte[] ipv4 = new byte[4];
		try
		{
			String ip = (s.m_IPv4 != null && s.m_IPv4.length() > 0) ? s.m_IPv4 : s.m_IP;
			byte[] addr = InetAddress.getByName(ip).getAddress();
			if (addr.length == 4)
				ipv4 = addr;
		}
		catch (Exception e)
		{
		}
		out.write(ipv4);
		out.writeByte(s.m_priority);
		out.writeShort(s.m_managerport);
		out.writeShort(s.m_httpsport);
		out.writeShort(s.m_proxyport);
		out.writeShort(s.m_deviceport);
		if (pushpull != null)
			out.write(pushpull, 0, 2);
		writeLN(out, 2, text(s.m_Name).getBytes("UTF-8"));
		writeLN(out, 2, text(s.m_description).getBytes("UTF-8"));
		writeLN(out, 2, text(s.m_address).getBytes("UTF-8"));
		writeLN(out, 1, text(s.m_latitude).getBytes());
		writeLN(out, 1, text(s.m_longitude).getBytes());
		out.writeByte(s.m_maptype);
		out.writeByte(s.m_proxyflag);
		writeLN(out, 1, text(s.m_IPv6).getBytes());
		writeLN(out, 1, text(s.m_IP).getBytes());
	}

	static void writeLN(DataOutputStream out, int lnlen, byte[] data) throws IOException
	{
		if (lnlen == 1)
			out.writeByte(data.length);
		else
			out.writeShort(data.length);
		out.write(data);
	}

	private static String text(String s)
	{
		return (s == null) ? "" : s;
	}
}
