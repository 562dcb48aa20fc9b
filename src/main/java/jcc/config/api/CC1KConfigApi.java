package jcc.config.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jcc.loglib.SystemConfigInfo;

/**
 * Static access to the settings the server and the settings utility share. The Get methods of
 * the three setting groups return null when the group has never been saved.
 */
public class CC1KConfigApi
{
	static final String SYSTEM = "SystemConfig";
	static final String SERVERS = "ServersConfig";
	static final String INTERNAL = "InternalConfig";

	public static CC1KSystemCfg GetCC1KSystemCfg()
	{
		CC1KConfig c = new CC1KConfig(SYSTEM);
		if (c.isEmpty())
			return null;
		CC1KSystemCfg cfg = new CC1KSystemCfg();
		cfg.load(c);
		return cfg;
	}

	public static int SetCC1KSystemCfg(CC1KSystemCfg cfg)
	{
		CC1KConfig c = new CC1KConfig(SYSTEM);
		cfg.save(c);
		return c.flush();
	}

	public static CC1KServerConfig GetServersConfig()
	{
		CC1KConfig c = new CC1KConfig(SERVERS);
		if (c.isEmpty())
			return null;
		CC1KServerConfig cfg = new CC1KServerConfig();
		cfg.load(c);
		return cfg;
	}

	public static int SetServersConfig(CC1KServerConfig cfg)
	{
		CC1KConfig c = new CC1KConfig(SERVERS);
		cfg.save(c);
		return c.flush();
	}

	public static CC1KInternalConfig GetInternalConfig()
	{
		CC1KConfig c = new CC1KConfig(INTERNAL);
		if (c.getCfg("Internal Manager Port", null) == null)
			return null;
		CC1KInternalConfig cfg = new CC1KInternalConfig();
		cfg.load(c);
		return cfg;
	}

	public static int SetInternalConfig(CC1KInternalConfig cfg)
	{
		CC1KConfig c = new CC1KConfig(INTERNAL);
		cfg.save(c);
		return c.flush();
	}

	/** the installation folder: the server runs in its Runable folder */
	public static String GetInstallDir()
	{
		return new File(System.getProperty("user.dir")).getAbsoluteFile().getParent();
	}

	/** time of the first start, in milliseconds as text */
	public static String GetInstallTime()
	{
		CC1KConfig c = new CC1KConfig(INTERNAL);
		String t = c.getCfg("Install Time", "");
		if (t.length() == 0) {
			t = String.valueOf(System.currentTimeMillis());
			c.setCfg("Install Time", t);
			c.flush();
		}
		return t;
	}

	public static String GetVersion()
	{
		return SystemConfigInfo.mCCVersion;
	}

	public static String GetUpdates()
	{
		return new CC1KConfig(SYSTEM).getCfg("Updates", "0");
	}

	public static boolean GetSlaveSyncDataStatus()
	{
		return new CC1KConfig(INTERNAL).getCfg("Slave Sync Data Fail", "false").equals("true");
	}

	public static void SetSlaveSyncDataFailFlag(boolean fail)
	{
		CC1KConfig c = new CC1KConfig(INTERNAL);
		c.setCfg("Slave Sync Data Fail", String.valueOf(fail));
		c.flush();
	}

	/** settings of the notification plug-in U001 (Windows only); null when not set */
	public static String GetU001_path()
	{
		return new CC1KConfig("U001").getCfg("Path", null);
	}

	public static String GetU001_file()
	{
		return new CC1KConfig("U001").getCfg("File", null);
	}

	public static String GetU001_msgtype()
	{
		return new CC1KConfig("U001").getCfg("Message Type", null);
	}

	/**
	 * Exports all settings into var/registry.xml of the working folder, so that a database
	 * backup carries the settings of the server it was made on.
	 */
	public static int Registry_Backup()
	{
		File f = new File(System.getProperty("user.dir") + File.separator + "var", "registry.xml");
		f.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				CC1KConfig.root().exportSubtree(out);
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
