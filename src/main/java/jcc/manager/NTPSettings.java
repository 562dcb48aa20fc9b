package jcc.manager;

/**
 * NTP settings of the server; interval is in days.
 */
public class NTPSettings
{
	public boolean enableNTP = false;
	public String szNTPSevIP1 = "";
	public String szNTPSevIP2 = "";
	public int interval = 1;
}
