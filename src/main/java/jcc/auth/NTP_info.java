package jcc.auth;

import java.util.Properties;

/**
 * NTP settings: enable flag, two time servers and the interval in days.
 */
public class NTP_info
{
	private boolean m_NTPenable;
	private String m_NTPeffectIP1;
	private String m_NTPeffectIP2;
	private int m_NTPdays;

	NTP_info(Properties p)
	{
		m_NTPenable = CUtility.getInt(p, "ntp.enable", 0) == 1;
		m_NTPeffectIP1 = p.getProperty("ntp.ip1", "");
		m_NTPeffectIP2 = p.getProperty("ntp.ip2", "");
		m_NTPdays = CUtility.getInt(p, "ntp.days", 1);
	}

	public boolean getNTPenable()
	{
		return m_NTPenable;
	}

	public String getNTPeffectIP1()
	{
		return m_NTPeffectIP1;
	}

	public String getNTPeffectIP2()
	{
		return m_NTPeffectIP2;
	}

	public int getNTPdays()
	{
		return m_NTPdays;
	}
}
