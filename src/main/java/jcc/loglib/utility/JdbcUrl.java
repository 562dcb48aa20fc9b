package jcc.loglib.utility;

import jcc.config.api.CC1KConfig;

/**
 * Where LogDB is reached: the Derby network server on this host, at the port that InternalConfig
 * sets under "Internal Derby Port" (1527 unless set).
 */
public class JdbcUrl
{
	public String getJdbcUrl()
	{
		String port = new CC1KConfig("InternalConfig").getCfg("Internal Derby Port", "1527");
		return "jdbc:derby://localhost:" + port + "/LogDB";
	}

	public String getUserName()
	{
		return "dbuser";
	}

	public String getPassWord()
	{
		return "<db-password>";
	}
}
