package jcc.config.api;

/**
 * System settings: the ports of the web server (Tomcat).
 */
public class CC1KSystemCfg
{
	public static class TomcatCfg
	{
		public String m_HttpPort = "18080";
		public String m_HttpsPort = "18443";
	}

	public TomcatCfg m_TomcatCfg = new TomcatCfg();

	void load(CC1KConfig c)
	{
		m_TomcatCfg.m_HttpPort = c.getCfg("Tomcat HTTP Port", m_TomcatCfg.m_HttpPort);
		m_TomcatCfg.m_HttpsPort = c.getCfg("Tomcat HTTPS Port", m_TomcatCfg.m_HttpsPort);
	}

	void save(CC1KConfig c)
	{
		c.setCfg("Tomcat HTTP Port", m_TomcatCfg.m_HttpPort);
		c.setCfg("Tomcat HTTPS Port", m_TomcatCfg.m_HttpsPort);
	}
}
