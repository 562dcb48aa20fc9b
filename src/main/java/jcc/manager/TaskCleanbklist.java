package jcc.manager;

import jcc.loglib.db.TaskMainDB;
import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * Task type 555, the built-in "Clean delete ID" task run every param10 ms by TaskManager: purges
 * the rows marked deleted (TaskCleanDeleted) and sets the task row back to idle.
 */
public class TaskCleanbklist extends Thread
{
	private TaskManager m_taskManager;
	private MainEventListener listener;
	private TaskMainSchema m_taskinfo;
	private long l_current;

	public TaskCleanbklist(TaskManager taskmanager, MainEventListener listener, TaskMainSchema taskinfo, long current)
	{
		m_taskManager = taskmanager;
		this.listener = listener;
		m_taskinfo = taskinfo;
		l_current = current;
		new Thread(this).start();
	}

	public void run()
	{
		new TaskCleanDeleted();
		DBConn con = null;
		try
		{
			con = DBConnPool.getConnection();
			TaskMainDB tmdb = new TaskMainDB(con);
			tmdb.setSchema(m_taskinfo);
			tmdb.setstatus(2);
			tmdb.setlaststatus(1);
			tmdb.update();
			con.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
				try { con.close(); } catch (Exception e1) {}
		}
	}
}
