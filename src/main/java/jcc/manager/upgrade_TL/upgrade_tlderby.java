package jcc.manager.upgrade_TL;

import java.sql.ResultSet;

import jcc.loglib.LogInfo;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.DebugCenter;

/**
 * Brings the Derby database LogDB to the tables of this version: on a first start (no log table
 * yet) all tables are created through LogInfo.initDatabase; otherwise nothing is changed.
 */
public class upgrade_tlderby
{
	public int start(int mode)
	{
		DBConn conn = DBConnPool.getConnection();
		if (conn == null)
			return -1;
		try {
			ResultSet rs = conn.getMetaData().getTables(null, null, "LOGRECORDSTABLE", null);
			boolean exists = rs.next();
			rs.close();
			if (exists)
				return 0;
			DebugCenter.putDebug("Creating the tables of the Derby database ...", 3);
			return LogInfo.initDatabase(conn) < 0 ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}
}
