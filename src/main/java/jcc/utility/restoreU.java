package jcc.utility;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jcc.config.api.CC1KConfig;
import jcc.loglib.DBBackupManager;

/**
 * Checks and restores a database backup made by DBBackupManager.backupfile (the folders var and
 * LogDB of Runable, encrypted; a copy may be renamed if it keeps a 4-character extension). The
 * password opens both the header and the content, so the backup's key is its password.
 */
public class restoreU
{
	/**
	 * <0 when the password is wrong or the file is no backup. Otherwise ver[0] is the version of
	 * the server that made the backup, and ver[3] (this server's ID on input) becomes "false"
	 * when the backup was made on another server.
	 */
	public static int checkpassword(String file, String pw, String[] ver)
	{
		File tmp = null;
		try {
			tmp = Files.createTempDirectory("restore").toFile();
			String zip = DBBackupManager.FileDecrypt(file, tmp.getPath(), pw, pw);
			if (zip.equals("false"))
				return -1;
			Properties p = readSettings(zip);
			ver[0] = p.getProperty("Last Version");
			String id = p.getProperty("Server ID");
			if (id != null && ver[3] != null && ver[3].length() > 0 && !id.equalsIgnoreCase(ver[3]))
				ver[3] = "false";
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		} finally {
			if (tmp != null)
				DBBackupManager.delFolder(tmp.getPath());
		}
	}

	/** the settings the backup holds (var/registry.xml, written by CC1KConfigApi.Registry_Backup) */
	private static Properties readSettings(String zip) throws Exception
	{
		Properties p = new Properties();
		ZipFile z = new ZipFile(zip);
		try {
			ZipEntry e = z.getEntry("var/registry.xml");
			if (e == null)
				return p;
			InputStream in = z.getInputStream(e);
			Matcher m = Pattern.compile("<entry key=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			while (m.find())
				p.setProperty(m.group(1), m.group(2));
			return p;
		} finally {
			z.close();
		}
	}

	/**
	 * Replaces var and LogDB of the working folder (Runable) with the backup's; the service must be
	 * stopped. A backup of another server leaves this server's ID for the next start to give
	 * back to the restored directory. 0 when done.
	 */
	public static int restore(String file, String pw, String thisServID)
	{
		String[] ver = new String[] { null, null, null, thisServID };
		if (checkpassword(file, pw, ver) < 0)
			return -1;
		File run = new File(System.getProperty("user.dir"));
		File tmp = new File(run, "restore.tmp");
		DBBackupManager.delFolder(tmp.getPath());
		tmp.mkdirs();
		if (DBBackupManager.Uncompress(file, tmp.getPath(), pw, pw) != 1) {
			DBBackupManager.delFolder(tmp.getPath());
			return -2;
		}
		String[] dirs = { "var", "LogDB" };
		boolean ok = true;
		for (int i = 0; i < dirs.length && ok; i++) {
			File from = new File(tmp, dirs[i]);
			if (!from.exists())
				continue;
			File to = new File(run, dirs[i]);
			File old = new File(tmp, dirs[i] + ".old");
			ok = (!to.exists() || to.renameTo(old)) && from.renameTo(to);
		}
		if (!ok) {
			for (int i = 0; i < dirs.length; i++) {
				File old = new File(tmp, dirs[i] + ".old");
				if (!old.exists())
					continue;
				File to = new File(run, dirs[i]);
				if (to.exists())
					to.renameTo(new File(tmp, dirs[i]));
				old.renameTo(to);
			}
			return -3;
		}
		DBBackupManager.delFolder(tmp.getPath());
		if ("false".equals(ver[3])) {
			CC1KConfig c = new CC1KConfig("InternalConfig");
			c.setCfg("Restore Server ID", thisServID);
			c.flush();
		}
		return 0;
	}
}
