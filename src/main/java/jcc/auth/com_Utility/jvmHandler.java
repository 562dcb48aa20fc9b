package jcc.auth.com_Utility;

import jcc.config.api.CC1KConfig;

/**
 * Checks the Java run environment of the service before it starts.
 */
public class jvmHandler
{
	private static jvmHandler instance;

	public static synchronized jvmHandler getInstance()
	{
		if (instance == null)
			instance = new jvmHandler();
		return instance;
	}

	/**
	 * 0: the settings store (Java system preferences) can be read, start as usual; -1: it cannot,
	 * the settings are missing. (1, a restart to take new JVM options, does not arise here.)
	 */
	public int needRestart()
	{
		return new CC1KConfig("").flush() < 0 ? -1 : 0;
	}

	public static void printRunEnv()
	{
		Runtime rt = Runtime.getRuntime();
		System.out.println("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ") at "
				+ System.getProperty("java.home"));
		System.out.println("OS " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
				+ System.getProperty("os.arch") + ", " + rt.availableProcessors() + " CPUs, max memory "
				+ (rt.maxMemory() >> 20) + " MB");
		System.out.println("Working folder " + System.getProperty("user.dir"));
	}
}
