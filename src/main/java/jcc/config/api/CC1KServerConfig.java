package jcc.config.api;

/**
 * Listening ports of the manager: devices, other servers (admin), proxy and viewers.
 */
public class CC1KServerConfig
{
	public int m_wPort4Device = 19001;
	public int m_wPort4Admin = 19002;
	public int m_wPort4Proxy = 19003;
	public int m_wPort4Viewer = 19004;
	public int m_wPort4Proxy_flag = 0;

	void load(CC1KConfig c)
	{
		m_wPort4Device = c.getCfg("Device Port", m_wPort4Device);
		m_wPort4Admin = c.getCfg("Admin Port", m_wPort4Admin);
		m_wPort4Proxy = c.getCfg("Proxy Port", m_wPort4Proxy);
		m_wPort4Viewer = c.getCfg("Viewer Port", m_wPort4Viewer);
		m_wPort4Proxy_flag = c.getCfg("Proxy Port Flag", m_wPort4Proxy_flag);
	}

	void save(CC1KConfig c)
	{
		c.setCfg("Device Port", m_wPort4Device);
		c.setCfg("Admin Port", m_wPort4Admin);
		c.setCfg("Proxy Port", m_wPort4Proxy);
		c.setCfg("Viewer Port", m_wPort4Viewer);
		c.setCfg("Proxy Port Flag", m_wPort4Proxy_flag);
	}
}
