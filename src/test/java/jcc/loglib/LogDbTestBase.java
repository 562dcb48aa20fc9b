package jcc.loglib;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KInternalConfig;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.ServiceManager;

/**
 * A Derby server started by ServiceManager in a temporary working folder at a free port, with
 * the tables made by LogInfo.initDatabase.
 */
public abstract class LogDbTestBase
{
	protected static File dir;
	protected static int events;

	@BeforeClass
	public static void startDerby() throws Exception
	{
		dir = Files.createTempDirectory("h1-logdb").toFile();
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("jcc.config.node", "/jcc/test/" + dir.getName());
		try (ServerSocket s = new ServerSocket(0))
		{
			new CC1KConfig("InternalConfig").setCfg(CC1KInternalConfig.DERBY_PORT, String.valueOf(s.getLocalPort()));
		}
		if (ServiceManager.getInstance().Start_Derby() != 0)
			throw new IllegalStateException("Derby did not start");
		try (Connection c = DBConnPool.getConnection())
		{
			events = LogInfo.initDatabase(c);
		}
	}

	@AfterClass
	public static void stopDerby() throws Exception
	{
		ServiceManager.getInstance().Stop_Derby();
		Preferences.systemRoot().node(System.getProperty("jcc.config.node")).removeNode();
	}

	protected static long count(String sql) throws Exception
	{
		try (Connection c = DBConnPool.getConnection(); ResultSet rs = c.createStatement().executeQuery(sql))
		{
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Waits up to 10 s for a writer thread to store what the query counts. */
	protected static long waitCount(String sql, long expected) throws Exception
	{
		long n = 0;
		for (int i = 0; i < 100 && (n = count(sql)) < expected; i++)
			Thread.sleep(100);
		return n;
	}
}
