/*
 * Holds one server's configuration, run status, socket link and two session tables, and copies
 * configuration in from another instance or a database record. The copy methods keep serverid
 * equal to the bytes of m_ID and resolve address text into the serverip byte arrays. The session
 * methods, all synchronized on the instance, keep login sessions and backed-up pre-sessions keyed
 * by uid. Adding or removing a login session refreshes the SNMP agent's session table; pre-session
 * changes do not.
 */
package jcc.manager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import jcc.auth.Server_info;

/*
 *****************************************************************************
 *  TITLE       : ExchangeServerInfo class.
 *****************************************************************************
 */

public class ExchangeServerInfo
{
	public String	m_ID;					// server id
	public String	m_Name;					// server name
	public String	m_IP = "127.0.0.1";		// server ip: default 127.0.0.1
	/**
	 * Raw address bytes: 4 by default, but after resolution by the copy methods it holds 16 bytes
	 * when m_IP is IPv6 text.
	 */
	byte[]			serverip = new byte[4];
	public String	m_SMTPserverIP;			// smtp server address
	public String	m_trapIP;				// snmp report server address
	public String	m_description;			// description
	public String	m_address;			// address
	public String	m_latitude;			// latitude
	public String	m_longitude;		// longitude
	public int		m_maptype;
	public byte[]	m_cert;					// server certificate

	public int		m_ServerRole;			// server role
	public int		m_ServerType;			// server type

	public int		m_priority;				// server priority

	public int		m_httpport;				// HttpPort
	public int		m_httpsport;			// HttpsPort
	public int		m_proxyport;			// ProxyPort
	public int		m_proxyflag;			// ProxyPortFlag
	public int		m_managerport;			// ManageSvrPort
	public int		m_deviceport;			// DeviceSvrPort
	public int		m_viewerport;			// ViewerSvrPort

	public int 		m_push;
	public int 		m_pull;

	public int		iptype = 0;
	public String	m_IPv4 = "";			// server ip : IPv4
	byte[]			serverip_v4 = new byte[4];
	public String	m_IPv6 = "";			// server ip : IPv6
	byte[]			serverip_v6 = new byte[16];

	public byte[]   sversion;				// software: supported protocol versions
	public String szSVersion;
	/**
	 * Kept equal to m_ID.getBytes() by each copy method, so its length follows the id's encoding
	 * rather than staying at 8.
	 */
	byte[]		serverid = new byte[8];

	// server running status
	int			serverstatus;		// server status
	int			runningstatus;		// running status
	String		runningiplist = "";	// running ip list

	// slave servers' information
	SocketUser	user;

	public LinkedList ll;
	private SnmpAgent snmpagent;

	//
	// constructor
	//
	public ExchangeServerInfo()
	{
		// The SNMP agent singleton is fetched once here and reused by addSession and
		// removeSession.
		snmpagent = SnmpAgent.getInstance();
		ll = new LinkedList();
		
		return;
	}

	//
	// copy server configuration information
	//
	void copyServerInformation(ExchangeServerInfo lpServer)
	{
		// Strings are shared by reference and arrays go through copyBytes, so later changes to the
		// source's arrays do not reach this object. Status fields, the socket user, sessions,
		// m_push, m_pull and sversion are not copied. lpServer.m_ID must be non-null because its
		// bytes are taken.
		m_Name = lpServer.m_Name;

		m_ServerRole = lpServer.m_ServerRole;
		m_ServerType = lpServer.m_ServerType;
		m_priority = lpServer.m_priority;

		m_ID = lpServer.m_ID;
		serverid = copyBytes(m_ID.getBytes());

		m_IP = lpServer.m_IP;
		serverip = copyBytes(lpServer.serverip);

		m_IPv4 = lpServer.m_IPv4;
		serverip_v4 = copyBytes(lpServer.serverip_v4);

		m_IPv6 = lpServer.m_IPv6;
		serverip_v6 = copyBytes(lpServer.serverip_v6);

		iptype = lpServer.iptype;

		m_managerport = lpServer.m_managerport;
		m_httpport = lpServer.m_httpport;
		m_httpsport = lpServer.m_httpsport;
		m_proxyport = lpServer.m_proxyport;
		m_deviceport = lpServer.m_deviceport;
		m_viewerport = lpServer.m_viewerport;

		m_SMTPserverIP = lpServer.m_SMTPserverIP;

		m_trapIP = lpServer.m_trapIP;

		m_description = lpServer.m_description;

		m_address = lpServer.m_address;
		m_latitude = lpServer.m_latitude;
		m_longitude = lpServer.m_longitude;
		m_maptype = lpServer.m_maptype;
		m_proxyflag = lpServer.m_proxyflag;

		m_cert = copyBytes(lpServer.m_cert);

		runningiplist = lpServer.runningiplist;
	}

	//
	// copy server configuration information
	//
	void copyDBServerInfo(Server_info svr)
	{
		m_Name = svr.getName();

		m_ServerRole = svr.getRole();

		m_ServerType = svr.getType();

		m_priority = svr.getPriority();

		m_ID = svr.getID();
		serverid = copyBytes(m_ID.getBytes());

		m_IP = svr.getIP();
		// An absent IP becomes the empty string, which InetAddress.getByName resolves to a
		// loopback address instead of failing. Text that cannot be resolved is logged and leaves
		// serverip at its previous value. Only the combined IP is resolved here; m_IPv4, m_IPv6,
		// the certificate, SMTP and trap addresses are left as they were.
		if (m_IP == null)
			m_IP = "";
		try
		{
			serverip = InetAddress.getByName(m_IP).getAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		m_managerport = svr.getManagePort();
		m_httpport = svr.getHttpPort();
		m_httpsport = svr.getHttpsPort();
		m_proxyport = svr.getProxyPort();
		m_deviceport = svr.getDevicePort();
		m_viewerport = svr.getViewerPort();

		m_description = svr.getDesp();

		m_address = svr.getMappara().get_address();
		m_latitude = svr.getMappara().get_latitude();
		m_longitude = svr.getMappara().get_longitude();
		m_maptype = svr.getMappara().get_method();

		m_proxyflag = svr.getProxyPort_flag();

		runningiplist = svr.getServerIPs();
	}

	//
	// copy static server configuration information
	//
	void copyStaticServerInfo(ExchangeServerInfo server)
	{
		// Takes only the SMTP and trap addresses and a separate copy of the certificate, which
		// copyDBServerInfo leaves untouched.
		m_SMTPserverIP = server.m_SMTPserverIP;
		m_trapIP = server.m_trapIP;
		m_cert = copyBytes(server.m_cert);
	}

	//
	// update server configuration information
	//
	void updateServerInformation(ExchangeServerInfo lpServer)
	{
		m_Name = lpServer.m_Name;
		m_description = lpServer.m_description;

		m_address = lpServer.m_address;
		m_latitude = lpServer.m_latitude;
		m_longitude = lpServer.m_longitude;
		m_maptype = lpServer.m_maptype;

		m_ServerRole = lpServer.m_ServerRole;
		m_ServerType = lpServer.m_ServerType;
		// Unlike copyServerInformation, this also takes the server and running status.
		serverstatus = lpServer.serverstatus;
		runningstatus = lpServer.runningstatus;
		runningiplist = lpServer.runningiplist;

		m_ID = lpServer.m_ID;
		serverid = copyBytes(m_ID.getBytes());

		m_IP = lpServer.m_IP;
		if (m_IP == null)
			m_IP = "";

		m_IPv4 = lpServer.m_IPv4;
		if (m_IPv4 == null)
			m_IPv4 = "";

		m_IPv6 = lpServer.m_IPv6;
		if (m_IPv6 == null)
			m_IPv6 = "";

		// All three addresses resolve in one try block, so if m_IP fails, serverip_v4 and
		// serverip_v6 keep their old bytes too; empty strings resolve to a loopback address. The
		// viewer port, certificate, SMTP and trap addresses are not updated here.
		try
		{
			serverip = InetAddress.getByName(m_IP).getAddress();
			serverip_v4 = InetAddress.getByName(m_IPv4).getAddress();
			serverip_v6 = InetAddress.getByName(m_IPv6).getAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}

		iptype = lpServer.iptype;

		m_priority = lpServer.m_priority;

		m_httpport = lpServer.m_httpport;
		m_httpsport = lpServer.m_httpsport;
		m_managerport = lpServer.m_managerport;
		m_proxyport = lpServer.m_proxyport;
		m_proxyflag = lpServer.m_proxyflag;
		m_deviceport = lpServer.m_deviceport;
	}

	byte[] copyBytes(byte bsrc[])
	{
		byte[] bdst = null;

		// A null source yields null rather than an empty array, so callers must allow for a null
		// m_cert.
		if (bsrc == null)
			return bdst;

		// copy
		bdst = new byte[bsrc.length];
		System.arraycopy(bsrc, 0, bdst, 0, bsrc.length);
		return bdst;
	}

	int[] copyInts(int src[])
	{
		int[] bdst = null;

		// Same contract as copyBytes, for int arrays.
		if (src == null)
			return bdst;

		// copy
		bdst = new int[src.length];
		System.arraycopy(src, 0, bdst, 0, src.length);
		return bdst;
	}

	//
	// add socket user
	//
	void setSocketUser(SocketUser user)
	{
		this.user = user;
	}

	//
	// get socket user
	//
	SocketUser getSocketUser()
	{
		return this.user;
	}

	//
	// exchange server is disconnected
	//
	synchronized void close()
	{
		// close, remove and disconnect each clear only the login sessions; pre-sessions and
		// superadmin stay in place. sessionmap is declared further down, but instance initializers
		// run before any method can be called, so it is never null here.
		sessionmap.clear();
	}

	//
	// exchange server is removed
	//
	synchronized void remove()
	{
		sessionmap.clear();
	}

	//
	// exchange server is disconnected
	//
	synchronized void disconnect()
	{
		sessionmap.clear();
	}

	//
	// add session in a exchange server
	//
	private Map					sessionmap = new LinkedHashMap();
	/**
	 * Reset to null by removeSession when the removed session is the one it holds.
	 */
	private Session				superadmin = null;

	synchronized int addSession(Session lpSession)
	{
		// getSession takes the same monitor, which Java allows re-entrantly. A uid already present
		// returns -1 and leaves the map unchanged; a second login with uid 7 while 7 is stored is
		// refused.
		Session session = getSession(lpSession.uid);
		if (session != null)
		{
			DebugCenter.putDebug("Warning! Remote session login again before logout " + lpSession.toString() + ", UID=" + lpSession.uid, 3);
			return -1;
		}

		try
		{
			// A resolution failure returns -2 without storing the session, though address fields
			// set before the failure stay on lpSession.
			lpSession.sip_v6 = InetAddress.getByName(lpSession.szServerIPv6).getAddress();
			lpSession.uip_v6 = InetAddress.getByName(lpSession.szUserIPv6).getAddress();
			
			lpSession.szServerIP = MyUtils.getIPString(lpSession.sip);
			lpSession.szUserIP = MyUtils.getIPString(lpSession.uip);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -2;
		}

		Integer integer = new Integer(lpSession.uid);
		// The same boxed uid serves as the map key and is given to the session.
		lpSession.setUID(integer);
		sessionmap.put(integer, lpSession);
		
		DebugCenter.putDebug("Remote session login " + lpSession.toString() + ", UID=" + lpSession.uid, 3);
		// session table update
		snmpagent.updateSessionTable();
		return 0;
	}

	synchronized void removeSession(int uid)
	{
		Integer integer = new Integer(uid);
		Session session = (Session)sessionmap.get(integer);
		
		// An unknown uid leaves the map and superadmin unchanged, but the SNMP table is still
		// refreshed.
		if (superadmin == session)
			superadmin = null;
			
		if (session != null)
			sessionmap.remove(integer);

		// session table update
		snmpagent.updateSessionTable();
	}

	synchronized Session getSession(int uid)
	{
		Integer integer = new Integer(uid);
		return (Session)sessionmap.get(integer);
	}

	synchronized Object[] getActiveSessions()
	{
		// An empty table gives null rather than an empty array, so every caller checks for null;
		// otherwise toArray returns a new array that callers can walk after the lock is released.
		if (sessionmap.size() == 0)
			return null;
		return sessionmap.values().toArray();
	}

	// remove device on this server to all login sessions
	synchronized void removeLoginDevice(DeviceInformation lpDevice)
	{
		Session			session;
		Object[]		sessions;
		DeviceInformation device;
		Object[]		devices;

		sessions = getActiveSessions();
		if (sessions == null)
			return;

		for (int i=0; i<sessions.length; i++)
		{
			session = (Session)sessions[i];
			devices = session.getDevices();
			if (devices == null)
				continue;

			for (int j=0; j<devices.length; j++)
			{
				device = (DeviceInformation)devices[j];
				// Devices match by the hash of their MAC, not by identity, so every entry whose
				// MAC hash equals lpDevice's is removed from each session, using the entry's pi.
				// The whole walk holds this object's lock.
				if (MyUtils.calcHash(lpDevice.mac).equals(MyUtils.calcHash(device.mac)))
					session.removeDevice(device.pi);
			}
		}
	}

	// remove plc device on this server to all plc devices of all login sessions
	synchronized void removePLCDevice(DeviceInformation lpDevice)
	{
		Session			session;
		Object[]		sessions;
		DeviceInformation device;
		Object[]		devices;

		sessions = getActiveSessions();
		if (sessions == null)
			return;

		for (int i=0; i<sessions.length; i++)
		{
			session = (Session)sessions[i];
			devices = session.getPLCDevices();
			if (devices == null)
				continue;

			for (int j=0; j<devices.length; j++)
			{
				device = (DeviceInformation)devices[j];
				// Same hash match as removeLoginDevice, but the PLC entry is removed by its MAC.
				if (MyUtils.calcHash(lpDevice.mac).equals(MyUtils.calcHash(device.mac)))
					session.removePLCDevice(device.mac);
			}
		}
	}

	// remove remote plc device on this server to all remote plc devices of all login sessions
	synchronized void removeRemotePLCDevice(DeviceInformation lpDevice)
	{
		Session			session;
		Object[]		sessions;
		DeviceInformation device;
		Object[]		devices;

		sessions = getActiveSessions();
		if (sessions == null)
			return;

		for (int i=0; i<sessions.length; i++)
		{
			session = (Session)sessions[i];
			devices = session.getRemotePLCDevices();
			if (devices == null)
				continue;

			for (int j=0; j<devices.length; j++)
			{
				device = (DeviceInformation)devices[j];
				if (MyUtils.calcHash(lpDevice.mac).equals(MyUtils.calcHash(device.mac)))
					session.removeRemotePLCDevice(device.mac);
			}
		}
	}

	//
	// add presession in a exchange server
	//
	private Map					presessionmap = new LinkedHashMap();

	synchronized int addPreSession(Session lpSession)
	{
		// Same duplicate rule as addSession, returning -1, but with no address resolution and no
		// SNMP refresh.
		Session session = getPreSession(lpSession.uid);
		if (session != null)
		{
			DebugCenter.putDebug("Warning! PreSession backup again before remove " + lpSession.toString() + ", UID=" + lpSession.uid, 3);
			return -1;
		}

		Integer integer = new Integer(lpSession.uid);
		lpSession.setUID(integer);
		presessionmap.put(integer, lpSession);

		DebugCenter.putDebug("Backup PreSession " + lpSession.toString() + ", UID=" + lpSession.uid, 3);
		return 0;
	}

	synchronized void removePreSession(int uid)
	{
		Integer integer = new Integer(uid);
		Session session = (Session)presessionmap.get(integer);
		if (session != null)
			presessionmap.remove(integer);
	}

	synchronized Session getPreSession(int uid)
	{
		Integer integer = new Integer(uid);
		return (Session)presessionmap.get(integer);
	}

	synchronized Object[] getPreActiveSessions()
	{
		// Like getActiveSessions, this returns null when empty.
		if (presessionmap.size() == 0)
			return null;
		return presessionmap.values().toArray();
	}

	//
	// get server name
	//
	public String getServerName()
	{
		return m_Name;
	}

	//
	// get server address
	//
	public String getServerIP()
	{
		// The address is reported only while serverstatus is positive; at zero or below an empty
		// string comes back even if m_IP is set.
		if (serverstatus > 0)
			return m_IP;
		return "";
	}

	//
	// get server status
	//
	public int getServerStatus()
	{
		return serverstatus;
	}

	//
	// get server Https Port
	//
	public int getHttpsPort()
	{
		return m_httpsport;
	}

	//
	// get server role
	//
	public int getServerRole()
	{
		return m_ServerRole;
	}

	//
	// get server type
	//
	public int getServerType()
	{
		return m_ServerType;
	}

	//
	// get running status
	//
	public int getRunningStatus()
	{
		return runningstatus;
	}
	public void setRunningStatus(int i)
	{
		runningstatus = i;
	}

	//
	// get running ip list
	//
	public String getRunningIPList()
	{
		return runningiplist;
	}
	public void setRunningIPList(String i)
	{
		runningiplist = i;
	}
}
