package jcc.manager;

import java.sql.ResultSet;

import jcc.loglib.LogInfo;

/**
 * Task type 700: exports the session history (SESSIONHISTORY) the way TaskExportLog exports the
 * system log.
 */
public class TaskExportSessionHistory extends TaskExportLog {

	public TaskExportSessionHistory(MainEventListener listener, TaskInformation taskinfo, long current, int userid) {
		super(listener, taskinfo, current, userid);
	}

	protected String fileprefix() {
		return "ExportSessionhistory-";
	}

	protected String tablesql(String sql) {
		return sql.replaceFirst("from devicelog", "from SESSIONHISTORY").replace(" datetime ", " GDT ");
	}

	protected String title() {
		return line(new String[] { "Device", "Datetime", "Type", "Description" });
	}

	protected String row(ResultSet rs) throws Exception {
		return line(new String[] { LogInfo.getDeviceName(rs.getString("ROOTID")), localtime(rs.getString("GDT")),
				rs.getString("TYPE"), rs.getString("LOGSTRING") });
	}
}
