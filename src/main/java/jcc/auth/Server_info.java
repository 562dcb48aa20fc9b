package jcc.auth;

import java.util.Properties;

/**
 * One server entry of the directory (cn=<server id> below cn=Servers). Type 0 is this server
 * itself; role 0 is the master, 1 a slave, 2 a substitute master.
 */
public class Server_info
{
	/**
	 * Map position of a server.
	 */
	public static class Mappara
	{
		private int m_method;
		private String m_address = "";
		private String m_longitude = "";
		private String m_latitude = "";

		public int get_method()
		{
			return m_method;
		}

		public String get_address()
		{
			return m_address;
		}

		public String get_longitude()
		{
			return m_longitude;
		}

		public String get_latitude()
		{
			return m_latitude;
		}
	}

	private String m_ID;
	private String m_Name = "";
	private String m_IP = "";
	private int m_Type = 1;
	/** -1 until set, so the first setRole of a new record reports a change */
	private int m_Role = -1;
	private int m_Priority;
	private int m_ManagePort;
	private int m_HttpPort;
	private int m_HttpsPort;
	private int m_ProxyPort;
	private int m_ProxyPort_flag;
	private int m_DevicePort;
	private int m_ViewerPort;
	private String m_Desp = "";
	private Mappara m_Mappara = new Mappara();
	private String m_ServerIPs = "";

	private String m_SMTPIP = "";
	private int m_SMTPPort = 25;
	private int m_SMTPssl;
	private String m_SMTPacc = "";
	private String m_SMTPpsw = "";
	private String m_SMTPfrom = "";
	private int m_SMTPLang;

	private boolean m_SyslogEnable;
	private String m_SyslogIP = "";
	private int m_SyslogPort = 514;
	private int m_SyslogLang;
	private int m_Syslogmsg;
	private int m_Syslogptl;
	private int m_Syslogptl_tls;

	private Server_info_SNMP m_SNMP;

	public Server_info(String id)
	{
		m_ID = id;
	}

	Server_info(String id, Properties p)
	{
		m_ID = id;
		m_Name = p.getProperty("name", "");
		m_IP = p.getProperty("ip", "");
		m_Type = CUtility.getInt(p, "type", 1);
		m_Role = CUtility.getInt(p, "role", 1);
		m_Priority = CUtility.getInt(p, "priority", 0);
		m_ManagePort = CUtility.getInt(p, "mport", 0);
		m_HttpPort = CUtility.getInt(p, "hport", 0);
		m_HttpsPort = CUtility.getInt(p, "hsport", 0);
		m_ProxyPort = CUtility.getInt(p, "pport", 0);
		m_ProxyPort_flag = CUtility.getInt(p, "pflag", 0);
		m_DevicePort = CUtility.getInt(p, "dport", 0);
		m_ViewerPort = CUtility.getInt(p, "vport", 0);
		m_Desp = p.getProperty("desp", "");
		m_Mappara.m_method = CUtility.getInt(p, "map.method", 0);
		m_Mappara.m_address = p.getProperty("map.address", "");
		m_Mappara.m_longitude = p.getProperty("map.longitude", "");
		m_Mappara.m_latitude = p.getProperty("map.latitude", "");
		m_ServerIPs = p.getProperty("serverips", "");
		m_SMTPIP = p.getProperty("smtp.ip", "");
		m_SMTPPort = CUtility.getInt(p, "smtp.port", 25);
		m_SMTPssl = CUtility.getInt(p, "smtp.ssl", 0);
		m_SMTPacc = p.getProperty("smtp.acc", "");
		m_SMTPpsw = p.getProperty("smtp.psw", "");
		m_SMTPfrom = p.getProperty("smtp.from", "");
		m_SMTPLang = CUtility.getInt(p, "smtp.lang", 0);
		m_SyslogEnable = CUtility.getInt(p, "syslog.enable", 0) == 1;
		m_SyslogIP = p.getProperty("syslog.ip", "");
		m_SyslogPort = CUtility.getInt(p, "syslog.port", 514);
		m_SyslogLang = CUtility.getInt(p, "syslog.lang", 0);
		m_Syslogmsg = CUtility.getInt(p, "syslog.msg", 0);
		m_Syslogptl = CUtility.getInt(p, "syslog.ptl", 0);
		m_Syslogptl_tls = CUtility.getInt(p, "syslog.tls", 0);
		m_SNMP = Server_info_SNMP.fromValues(p);
	}

	/**
	 * The values written to the entry. Settings this class has no setter for are kept as read.
	 */
	Properties toValues(Properties p)
	{
		p.setProperty("name", m_Name);
		p.setProperty("ip", m_IP);
		p.setProperty("type", String.valueOf(m_Type));
		p.setProperty("role", String.valueOf(m_Role));
		p.setProperty("priority", String.valueOf(m_Priority));
		p.setProperty("mport", String.valueOf(m_ManagePort));
		p.setProperty("hport", String.valueOf(m_HttpPort));
		p.setProperty("hsport", String.valueOf(m_HttpsPort));
		p.setProperty("pport", String.valueOf(m_ProxyPort));
		p.setProperty("pflag", String.valueOf(m_ProxyPort_flag));
		p.setProperty("dport", String.valueOf(m_DevicePort));
		p.setProperty("vport", String.valueOf(m_ViewerPort));
		p.setProperty("desp", m_Desp);
		p.setProperty("map.method", String.valueOf(m_Mappara.m_method));
		p.setProperty("map.address", m_Mappara.m_address);
		p.setProperty("map.longitude", m_Mappara.m_longitude);
		p.setProperty("map.latitude", m_Mappara.m_latitude);
		p.setProperty("serverips", m_ServerIPs);
		return p;
	}

	public String getID()
	{
		return m_ID;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getIP()
	{
		return m_IP;
	}

	public int getType()
	{
		return m_Type;
	}

	public int getRole()
	{
		return m_Role;
	}

	public int getPriority()
	{
		return m_Priority;
	}

	public int getManagePort()
	{
		return m_ManagePort;
	}

	public int getHttpPort()
	{
		return m_HttpPort;
	}

	public int getHttpsPort()
	{
		return m_HttpsPort;
	}

	public int getProxyPort()
	{
		return m_ProxyPort;
	}

	public int getProxyPort_flag()
	{
		return m_ProxyPort_flag;
	}

	public int getDevicePort()
	{
		return m_DevicePort;
	}

	public int getViewerPort()
	{
		return m_ViewerPort;
	}

	public String getDesp()
	{
		return m_Desp;
	}

	public Mappara getMappara()
	{
		return m_Mappara;
	}

	public String getServerIPs()
	{
		return m_ServerIPs;
	}

	public String getSMTPIP()
	{
		return m_SMTPIP;
	}

	public int getSMTPPort()
	{
		return m_SMTPPort;
	}

	public int getSMTPssl()
	{
		return m_SMTPssl;
	}

	public String getSMTPacc()
	{
		return m_SMTPacc;
	}

	public String getSMTPpsw()
	{
		return m_SMTPpsw;
	}

	public String getSMTPfrom()
	{
		return m_SMTPfrom;
	}

	public int getSMTPLang()
	{
		return m_SMTPLang;
	}

	public Server_info_SNMP getSNMP()
	{
		return m_SNMP;
	}

	public boolean getSyslogEnable()
	{
		return m_SyslogEnable;
	}

	public String getSyslogIP()
	{
		return m_SyslogIP;
	}

	public int getSyslogPort()
	{
		return m_SyslogPort;
	}

	public int getSyslogLang()
	{
		return m_SyslogLang;
	}

	public int getSyslogmsg()
	{
		return m_Syslogmsg;
	}

	public int getSyslogptl()
	{
		return m_Syslogptl;
	}

	public int getSyslogptl_tls()
	{
		return m_Syslogptl_tls;
	}

	public void setName(String name)
	{
		m_Name = name == null ? "" : name;
	}

	public void setIP(String ip)
	{
		m_IP = ip == null ? "" : ip;
	}

	public void setType(int type)
	{
		m_Type = type;
	}

	/**
	 * Returns 1 when the role changes, else 0.
	 */
	public int setRole(int role)
	{
		if (m_Role == role)
			return 0;
		m_Role = role;
		return 1;
	}

	public void setPriority(int priority)
	{
		m_Priority = priority;
	}

	public void setManagerPort(int port)
	{
		m_ManagePort = port;
	}

	public void setHttpPort(int port)
	{
		m_HttpPort = port;
	}

	public void setHttpsPort(int port)
	{
		m_HttpsPort = port;
	}

	public void setProxyPort(int port)
	{
		m_ProxyPort = port;
	}

	public void setProxyPort_flag(int flag)
	{
		m_ProxyPort_flag = flag;
	}

	public void setDevicePort(int port)
	{
		m_DevicePort = port;
	}

	public void setViewerPort(int port)
	{
		m_ViewerPort = port;
	}

	public void setDesp(String desp)
	{
		m_Desp = desp == null ? "" : desp;
	}

	public void setMappara(int method, String address, String longitude, String latitude)
	{
		m_Mappara.m_method = method;
		m_Mappara.m_address = address == null ? "" : address;
		m_Mappara.m_longitude = longitude == null ? "" : longitude;
		m_Mappara.m_latitude = latitude == null ? "" : latitude;
	}

	public void setServerIPs(String ips)
	{
		m_ServerIPs = ips == null ? "" : ips;
	}
}
