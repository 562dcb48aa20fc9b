package jcc.utility;

import java.io.File;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KInternalConfig;
import jcc.manager.MyUtils;

/**
 * Redundancy restart: once the service has stopped, restores the database backup that the
 * partner server sent, then starts the service again (jcc.manager.Main in the working folder,
 * with this JVM's class path).
 */
public class redundantU
{
	private int ldapPort;
	private int derbyPort;

	public int init()
	{
		CC1KConfig c = new CC1KConfig("InternalConfig");
		ldapPort = Integer.parseInt(c.getCfg(CC1KInternalConfig.LDAP_PORT, CC1KInternalConfig.DEFAULT_LDAP_PORT));
		derbyPort = Integer.parseInt(c.getCfg(CC1KInternalConfig.DERBY_PORT, CC1KInternalConfig.DEFAULT_DERBY_PORT));
		return 0;
	}

	public int restart(String filename, String password)
	{
		for (int i = 0; i < 120 && (MyUtils.listenPortConflictCheck(ldapPort) || MyUtils.listenPortConflictCheck(derbyPort)); i++)
			MyUtils.sleep(1000);
		String id = new CC1KConfig("InternalConfig").getCfg("Server ID", "");
		int ret = restoreU.restore(filename, password, id);
		DebugInfo.getInstance().put2Out_File("Redundant restore of " + filename + ": " + ret);
		new File(filename).delete();
		try {
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-Djcc.config.node=" + System.getProperty("jcc.config.node", "/jcc/config"),
					"-cp", System.getProperty("java.class.path"), "jcc.manager.Main");
			pb.directory(new File(System.getProperty("user.dir")));
			pb.start();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return ret;
	}
}
