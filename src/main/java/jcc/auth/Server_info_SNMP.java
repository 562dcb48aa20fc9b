package jcc.auth;

import java.util.ArrayList;
import java.util.Properties;

/**
 * SNMP settings of a server: the agent (option bits 1 = v1/v2c, 2 = v3), the trap receiver
 * (mng, bit 0x2000 = forward) and up to four trap destinations (bit n of trapopt enables trap n,
 * bit 0x4000 sends event traps). Kept as "snmp.*" values of the server's own entry.
 */
public class Server_info_SNMP
{
	private static final int TRAP_NUM = 4;

	public static class Server_info_SNMPagtC
	{
		private String m_Comm = "";
		private String m_CommfltIP = "";
		private int m_Commopt;

		public String getComm()
		{
			return m_Comm;
		}

		public String getCommfltIP()
		{
			return m_CommfltIP;
		}

		public int getCommopt()
		{
			return m_Commopt;
		}
	}

	public static class Server_info_SNMPuser
	{
		private int m_status;
		private String m_usrname = "";
		private int m_sclevel;
		private String m_authptl = "";
		private String m_authpsw = "";
		private String m_privptl = "";
		private String m_privpsw = "";
		private String m_fltIPs = "";

		public int getstatus()
		{
			return m_status;
		}

		public String getusrname()
		{
			return m_usrname;
		}

		public int getsclevel()
		{
			return m_sclevel;
		}

		public String getauthptl()
		{
			return m_authptl;
		}

		public String getauthpsw()
		{
			return m_authpsw;
		}

		public String getprivptl()
		{
			return m_privptl;
		}

		public String getprivpsw()
		{
			return m_privpsw;
		}

		public String getfltIPs()
		{
			return m_fltIPs;
		}

		static Server_info_SNMPuser fromValues(Properties p, String k)
		{
			if (p.getProperty(k + ".usrname") == null)
				return null;
			Server_info_SNMPuser u = new Server_info_SNMPuser();
			u.m_status = CUtility.getInt(p, k + ".status", 0);
			u.m_usrname = p.getProperty(k + ".usrname", "");
			u.m_sclevel = CUtility.getInt(p, k + ".sclevel", 0);
			u.m_authptl = p.getProperty(k + ".authptl", "");
			u.m_authpsw = p.getProperty(k + ".authpsw", "");
			u.m_privptl = p.getProperty(k + ".privptl", "");
			u.m_privpsw = p.getProperty(k + ".privpsw", "");
			u.m_fltIPs = p.getProperty(k + ".fltips", "");
			return u;
		}
	}

	public static class Server_info_SNMPtrap
	{
		private String m_trapIP = "";
		private int m_trapPort = 162;
		private int m_trapVer = 1;
		private String m_trapComm = "public";
		private Server_info_SNMPuser m_trapUsr = new Server_info_SNMPuser();

		public String gettrapIP()
		{
			return m_trapIP;
		}

		public int gettrapPort()
		{
			return m_trapPort;
		}

		public int gettrapVer()
		{
			return m_trapVer;
		}

		public String gettrapComm()
		{
			return m_trapComm;
		}

		public Server_info_SNMPuser gettrapUsr()
		{
			return m_trapUsr;
		}
	}

	private int m_agtopt;
	private int m_agtPort = 161;
	private ArrayList<Server_info_SNMPagtC> m_agtv12C = new ArrayList<Server_info_SNMPagtC>();
	private ArrayList<Server_info_SNMPuser> m_agtv3usr = new ArrayList<Server_info_SNMPuser>();
	private int m_mngopt;
	private int m_mngPort = 162;
	private String m_mngv12C = "public";
	private ArrayList<Server_info_SNMPuser> m_mngv3usr = new ArrayList<Server_info_SNMPuser>();
	private int m_trapopt;
	private Server_info_SNMPtrap[] m_traps = new Server_info_SNMPtrap[TRAP_NUM];

	/**
	 * The settings held in the values of a server entry, null when it has none.
	 */
	static Server_info_SNMP fromValues(Properties p)
	{
		if (p.getProperty("snmp.agtopt") == null)
			return null;
		Server_info_SNMP s = new Server_info_SNMP();
		s.m_agtopt = CUtility.getInt(p, "snmp.agtopt", 0);
		s.m_agtPort = CUtility.getInt(p, "snmp.agtport", 161);
		for (int i = 0; p.getProperty("snmp.agtc." + i + ".comm") != null; i++)
		{
			Server_info_SNMPagtC c = new Server_info_SNMPagtC();
			c.m_Comm = p.getProperty("snmp.agtc." + i + ".comm");
			c.m_CommfltIP = p.getProperty("snmp.agtc." + i + ".fltip", "");
			c.m_Commopt = CUtility.getInt(p, "snmp.agtc." + i + ".opt", 0);
			s.m_agtv12C.add(c);
		}
		Server_info_SNMPuser u;
		for (int i = 0; (u = Server_info_SNMPuser.fromValues(p, "snmp.agtusr." + i)) != null; i++)
			s.m_agtv3usr.add(u);
		s.m_mngopt = CUtility.getInt(p, "snmp.mngopt", 0);
		s.m_mngPort = CUtility.getInt(p, "snmp.mngport", 162);
		s.m_mngv12C = p.getProperty("snmp.mngc", "public");
		for (int i = 0; (u = Server_info_SNMPuser.fromValues(p, "snmp.mngusr." + i)) != null; i++)
			s.m_mngv3usr.add(u);
		s.m_trapopt = CUtility.getInt(p, "snmp.trapopt", 0);
		for (int i = 0; i < TRAP_NUM; i++)
		{
			String k = "snmp.trap." + i;
			Server_info_SNMPtrap t = new Server_info_SNMPtrap();
			t.m_trapIP = p.getProperty(k + ".ip", "");
			t.m_trapPort = CUtility.getInt(p, k + ".port", 162);
			t.m_trapVer = CUtility.getInt(p, k + ".ver", 1);
			t.m_trapComm = p.getProperty(k + ".comm", "public");
			u = Server_info_SNMPuser.fromValues(p, k + ".usr");
			if (u != null)
				t.m_trapUsr = u;
			s.m_traps[i] = t;
		}
		return s;
	}

	public int getagtopt()
	{
		return m_agtopt;
	}

	public int getagtPort()
	{
		return m_agtPort;
	}

	public ArrayList<Server_info_SNMPagtC> getagtv12C()
	{
		return m_agtv12C;
	}

	public ArrayList<Server_info_SNMPuser> getagtv3usr()
	{
		return m_agtv3usr;
	}

	public int getmngopt()
	{
		return m_mngopt;
	}

	public int getmngPort()
	{
		return m_mngPort;
	}

	public String getmngv12C()
	{
		return m_mngv12C;
	}

	public ArrayList<Server_info_SNMPuser> getmngv3usr()
	{
		return m_mngv3usr;
	}

	public int gettrapopt()
	{
		return m_trapopt;
	}

	public Server_info_SNMPtrap[] gettraps()
	{
		return m_traps;
	}
}
