package jcc.auth;

/**
 * Auto-discovery settings: option bits 1 = SNMP v1/v2c, 2 = SNMP v3, 4 = web; web selection
 * 0 = http, 1 = https; SNMP v1/v2c selection 7 = v1, else v2c.
 */
public class Server_info_autodft
{
	private int m_dftopt = 7;
	private int m_web_sel = 0;
	private int m_web_httpport = 80;
	private int m_web_httpsport = 443;
	private int m_snmpv12admPort = 161;
	private String m_snmpv12_C = "public";
	private int m_snmpv12_Tmout = 3;
	private int m_snmpv12_sel = 0;
	private int m_snmpv3_admport = 161;
	private String m_snmpv3_usrname = "";
	private String m_snmpv3_authptl = "0";
	private String m_snmpv3_authpsw = "";
	private String m_snmpv3_privptl = "0";
	private String m_snmpv3_privpsw = "";
	private int m_snmpv3_Tmout = 3;

	public int get_dftopt()
	{
		return m_dftopt;
	}

	public int get_web_sel()
	{
		return m_web_sel;
	}

	public int get_web_httpport()
	{
		return m_web_httpport;
	}

	public int get_web_httpsport()
	{
		return m_web_httpsport;
	}

	public int get_snmpv12admPort()
	{
		return m_snmpv12admPort;
	}

	public String get_snmpv12_C()
	{
		return m_snmpv12_C;
	}

	public int get_snmpv12_Tmout()
	{
		return m_snmpv12_Tmout;
	}

	public int get_snmpv12_sel()
	{
		return m_snmpv12_sel;
	}

	public int get_snmpv3_admport()
	{
		return m_snmpv3_admport;
	}

	public String get_snmpv3_usrname()
	{
		return m_snmpv3_usrname;
	}

	public String get_snmpv3_authptl()
	{
		return m_snmpv3_authptl;
	}

	public String get_snmpv3_authpsw()
	{
		return m_snmpv3_authpsw;
	}

	public String get_snmpv3_privptl()
	{
		return m_snmpv3_privptl;
	}

	public String get_snmpv3_privpsw()
	{
		return m_snmpv3_privpsw;
	}

	public int get_snmpv3_Tmout()
	{
		return m_snmpv3_Tmout;
	}
}
