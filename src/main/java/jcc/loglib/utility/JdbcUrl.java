package jcc.loglib.utility;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KInternalConfig;

/**
 * Where LogDB is reached: the Derby network server on this host, at the port that InternalConfig
 * sets under "Internal Derby Port" (1527 unless set).
 */
public class JdbcUrl
{
	public String getJdbcUrl()
	{
		String port = new CC1KConfig("InternalConfig").getCfg(CC1KInternalConfig.DERBY_PORT, CC1KInternalConfig.DEFAULT_DERBY_PORT);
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
