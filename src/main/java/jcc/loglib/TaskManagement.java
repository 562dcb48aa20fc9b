/*
 * Writes a cleanup time as text into param10 of the TaskMain rows with task type 555, inside its
 * own transaction.
 */
package jcc.loglib;

import java.sql.Statement;

import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

public class TaskManagement {
	
	
	/**
	 * Returns 1 when at least one row changed and was committed, -1 when none matched and the
	 * transaction was rolled back, -2 with no connection, -3 for a time below 1, and -4 on any
	 * exception.
	 */
	public static int updateCleanTime(long clean_time)
	{
		DBConn conn = null;
		Statement stmt = null;
		if(clean_time < 1)
		{
			return -3;
		}
		String strSQL = "update TaskMain set param10 = '"+String.valueOf(clean_time)+"' where tasktype = 555 ";
		try
		{
			conn = DBConnPool.getConnection();
			if(conn == null)
			{
				return -2;
			}
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			if(stmt.executeUpdate(strSQL) > 0)
			{
				conn.commit();
				stmt.close();
				conn.close();
				return 1;
			}
			else
			{
				conn.rollback();
				stmt.close();
				conn.close();
				return -1;
			}
			
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			if(stmt != null)
			{
				try 
				{
					stmt.close();
				} 
				catch (Exception s) 
				{
				}
			}
			
			if(conn != null)
			{
				try {
					conn.rollback();
					conn.close();
				} 
				catch (Exception s) 
				{
				}
			}
			return -4;
		}
	}

}
