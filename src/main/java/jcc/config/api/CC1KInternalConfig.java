package jcc.config.api;

import jcc.auth.Conn_Para;

/**
 * Internal settings: the internal API listener of the manager and the connection to the
 * directory (slapd), whose port is also the one ServiceManager starts slapd on.
 */
public class CC1KInternalConfig
{
	public static final String LDAP_PORT = "Internal LDAP Port";
	public static final String DERBY_PORT = "Internal Derby Port";
	public static final String DEFAULT_LDAP_PORT = "10389";
	public static final String DEFAULT_DERBY_PORT = "1527";

	public String m_szInternalMngrIP = "127.0.0.1";
	public int m_wInternalMngrPort = 60000;
	public Conn_Para m_AuthSvrConfig = new Conn_Para();

	public CC1KInternalConfig()
	{
		m_AuthSvrConfig.setPort(DEFAULT_LDAP_PORT);
	}

	void load(CC1KConfig c)
	{
		m_szInternalMngrIP = c.getCfg("Internal Manager IP", m_szInternalMngrIP);
		m_wInternalMngrPort = c.getCfg("Internal Manager Port", m_wInternalMngrPort);
		m_AuthSvrConfig.setIP(c.getCfg("Internal LDAP IP", m_AuthSvrConfig.getIP()));
		m_AuthSvrConfig.setPort(c.getCfg(LDAP_PORT, DEFAULT_LDAP_PORT));
	}

	void save(CC1KConfig c)
	{
		c.setCfg("Internal Manager IP", m_szInternalMngrIP);
		c.setCfg("Internal Manager Port", m_wInternalMngrPort);
		c.setCfg("Internal LDAP IP", m_AuthSvrConfig.getIP());
		c.setCfg(LDAP_PORT, m_AuthSvrConfig.getPort());
	}
}
