package jcc.loglib.utility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedList;

/**
 * Connections to LogDB through the Derby network client. Closed connections come back here and
 * are handed out again while they still work.
 */
public class DBConnPool
{
	private static final int MAX_IDLE = 10;
	private static final LinkedList<Connection> idle = new LinkedList<Connection>();

	/** A connection in autocommit mode, or null when the database cannot be reached. */
	public static DBConn getConnection()
	{
		while (true)
		{
			Connection con;
			synchronized (idle)
			{
				con = idle.poll();
			}
			if (con == null)
				break;
			try
			{
				if (con.isValid(2))
					return new DBConn(con);
				con.close();
			}
			catch (Exception ex)
			{
			}
		}
		try
		{
			JdbcUrl url = new JdbcUrl();
			Class.forName("org.apache.derby.jdbc.ClientDriver");
			return new DBConn(DriverManager.getConnection(url.getJdbcUrl(), url.getUserName(), url.getPassWord()));
		}
		catch (Exception ex)
		{
			System.out.println("DBConnPool: " + ex);
			return null;
		}
	}

	/** Takes back a connection: an open transaction is rolled back, autocommit set again. */
	static void release(Connection con)
	{
		try
		{
			if (!con.getAutoCommit())
			{
				con.rollback();
				con.setAutoCommit(true);
			}
			synchronized (idle)
			{
				if (idle.size() < MAX_IDLE)
				{
					idle.add(con);
					return;
				}
			}
			con.close();
		}
		catch (Exception ex)
		{
			try
			{
				con.close();
			}
			catch (Exception ex2)
			{
			}
		}
	}
}
