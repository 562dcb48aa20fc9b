package jcc.manager;

/*
 *****************************************************************************
 *  TITLE       : GatewayServerInfo class.
 *****************************************************************************
 */

public class GatewayServerInfo
{
	/**
	 * Plain holder for one gateway server's configuration. Fields are public and unguarded; the
	 * getters return them unchanged.
	 */
	public String	m_ID;					// server id
	public String	m_Name;					// server name
	public String	m_IP = "127.0.0.1";		// server ip: default 127.0.0.1
	byte[]			serverip = new byte[4];
	public String	m_description;			// description
	public String	m_address;			// address
	public String	m_latitude;			// latitude
	public String	m_longitude;		// longitude
	public int		m_maptype;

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

	public int		iptype = 0;
	public String	m_IPv4 = "";			// server ip : IPv4
	byte[]			serverip_v4 = new byte[4];
	public String	m_IPv6 = "";			// server ip : IPv6
	byte[]			serverip_v6 = new byte[16];

	public byte[]   sversion;				// software: supported protocol versions
	public String szSVersion;
	byte[]		serverid = new byte[8];

	//
	// get server name
	//
	public String getName()
	{
		return m_Name;
	}

	//
	// get server description
	//
	public String getDescription()
	{
		return m_description;
	}

	//
	// get server id
	//
	public String getServerID()
	{
		return m_ID;
	}

	//
	// get server address
	//
	public String getServerIP()
	{
		// Unlike ExchangeServerInfo.getServerIP, this ignores any status and always returns m_IP.
		return m_IP;
	}

	//
	// get server address
	//
	public String getAddress()
	{
		// Returns the location text m_address, not the network address.
		return m_address;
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
	public int getRole()
	{
		return m_ServerRole;
	}

	//
	// get server version
	//
	public String getVersion()
	{
		return szSVersion;
	}

}
