package jcc.loglib.lidl.utils;

import java.sql.ResultSet;

import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class DBTools {

	/**
	 * Whether the table exists in the database (Derby keeps unquoted names in upper case); false
	 * also when the database cannot be reached.
	 */
	public static boolean TableExist(String table) {
		DBConn conn = DBConnPool.getConnection();
		if (conn == null)
			return false;
		try {
			ResultSet rs = conn.getMetaData().getTables(null, null, table.toUpperCase(), new String[] { "TABLE" });
			boolean exist = rs.next();
			rs.close();
			return exist;
		} catch (Exception e) {
			LDLogger.log(DBTools.class, 0, e.getMessage());
			return false;
		} finally {
			try { conn.close(); } catch (Exception e) {}
		}
	}
}
