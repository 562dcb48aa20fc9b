package jcc.manager.commUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.loglib.LogInfo;

/**
 * Records in logs/upgrade.log and logs/update.log each start on which the program's version or
 * its updates differ from those of the previous start.
 */
public class logwriter
{
	public void writelog_upgrade()
	{
		write("Last Version", CC1KConfigApi.GetVersion(), "upgrade.log", "Version");
	}

	public void writelog_update()
	{
		write("Last Updates", CC1KConfigApi.GetUpdates(), "update.log", "Updates");
	}

	private void write(String key, String now, String file, String what)
	{
		CC1KConfig c = new CC1KConfig("SystemConfig");
		String last = c.getCfg(key, "");
		if (last.equals(now))
			return;
		File dir = new File(System.getProperty("user.dir"), "logs");
		dir.mkdirs();
		try {
			FileWriter w = new FileWriter(new File(dir, file), true);
			w.write(LogInfo.getDate(Calendar.getInstance()) + "  " + what + ": "
					+ (last.length() == 0 ? "installed " : last + " -> ") + now + "\r\n");
			w.close();
			c.setCfg(key, now);
			c.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
