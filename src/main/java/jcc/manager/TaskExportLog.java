package jcc.manager;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;
import java.util.TimeZone;

import jcc.loglib.pubfun.UtilProperties;
import jcc.loglib.schema.LogRecordsTableSchema;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * Task type 200: exports the system log (LOGRECORDSTABLE). The parameters, file formats and
 * targets are those of the device log export (task type 600); only the table and the columns
 * written differ.
 */
public class TaskExportLog extends TaskExportDeviceLog {

	public TaskExportLog(MainEventListener listener, TaskInformation taskinfo, long current, int userid) {
		super(listener, taskinfo, current, userid);
	}

	protected String fileprefix() {
		return "ExportLogs-";
	}

	// the device log query turned to this export's table and columns
	protected String tablesql(String sql) {
		return sql.replaceFirst("from devicelog", "from LOGRECORDSTABLE").replace(" datetime ", " GDT ")
				.replace(" logstring like ", " ParametersList like ").replace(" inserttime > ", " TT > ");
	}

	protected String title() {
		return line(new String[] { "Datetime", "Event ID", "Severity", "Category", "Description" });
	}

	protected String row(ResultSet rs) throws Exception {
		LogRecordsTableSchema ls = new LogRecordsTableSchema();
		ls.setSchema(rs);
		String desc = UtilProperties.getResourceStr(Locale.ENGLISH, ls.getLogID(), "jcc.loglib.logdescription");
		if (ls.getParametersList() != null)
			desc = UtilProperties.getCombinedString(ls.getParameterArray(), desc);
		return line(new String[] { localtime(rs.getString("GDT")), ls.getLogID(), ls.getServerity(), ls.getCategory(), desc });
	}

	protected String exportdevicelogtofile(String sql, String filename) {
		OutputStreamWriter out = null;
		DBConn conn = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(filename), "UnicodeLittle");
			out.write(title());
			conn = DBConnPool.getConnection();
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(tablesql(sql));
			while (rs.next())
				out.write(row(rs));
			rs.close();
			stmt.close();
			return filename;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try { if (out != null) out.close(); } catch (Exception e1) {}
			try { if (conn != null) conn.close(); } catch (Exception e1) {}
		}
	}

	// stored GMT time "yyyy-MM-dd HH:mm:ss[.f]" in the local zone
	protected String localtime(String gdt) {
		if (gdt == null || gdt.trim().length() < 19)
			return "";
		return getDateString(gdt.trim().substring(0, 19), TimeZone.getTimeZone("GMT"), TimeZone.getDefault());
	}

	protected static String line(String[] fields) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				sb.append('\t');
			sb.append('"').append(fields[i] == null ? "" : fields[i]).append('"');
		}
		return sb.append("\r\n").toString();
	}
}
