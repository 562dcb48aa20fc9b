package jcc.manager;

import java.sql.Statement;

import jcc.config.api.CC1KConfigApi;
import jcc.loglib.DBBackupManager;
import jcc.loglib.LogInfo;
import jcc.loglib.db.TaskMainDB;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * Task type 100: backs up the database folders of the installation into an encrypted file in the
 * folder given by param4 (FFNM); param5 is the password, the one key of its header and body that the
 * settings utility asks for to restore it.
 */
public class TaskBackupDatabase extends Thread
{
	private MainEventListener listener;
	private DBConn con = null;
	private TaskMainDB tmdb = null;
	private int USERID = -1;
	private TaskInformation m_taskinfo;
	private long l_current;

	public TaskBackupDatabase(MainEventListener listener, TaskInformation taskinfo, long current, int userid)
	{
		this.listener = listener;
		m_taskinfo = taskinfo;
		l_current = current;
		USERID = userid;
		new Thread(this).start();
	}

	public void run()
	{
		TaskInformation m_taskinfo = this.m_taskinfo;
		try
		{
			con = DBConnPool.getConnection();
			tmdb = new TaskMainDB(con);
			tmdb.setSchema(m_taskinfo);
			tmdb.setstatus(2);
			String path = m_taskinfo.getFFNM();
			String filename = "";
			if (path != null && path.length() > 0 && !path.equals("null"))
			{
				// the database files are copied while Derby holds back its writes
				Statement st = con.createStatement();
				st.execute("CALL SYSCS_UTIL.SYSCS_FREEZE_DATABASE()");
				try
				{
					filename = DBBackupManager.backupfile(path, CC1KConfigApi.GetInstallDir(), m_taskinfo.getparam5(), m_taskinfo.getparam5());
				}
				finally
				{
					st.execute("CALL SYSCS_UTIL.SYSCS_UNFREEZE_DATABASE()");
					st.close();
				}
			}
			LogInfo info = new LogInfo();
			info.addParameters(tmdb.gettaskname(), 0);
			if (filename != null && filename.length() > 0)
			{
				tmdb.setlaststatus(1);
				info.putlog(LogInfo.EVENT_SYSTASK_COMTASK, info.mParameters);
			}
			else
			{
				tmdb.setlaststatus(-1);
				info.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, info.mParameters);
			}
			tmdb.update();
			con.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogInfo info = new LogInfo();
			info.addParameters(m_taskinfo.gettaskname(), 0);
			info.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, "", "", info.mParameters);
			if (con != null)
				try { con.close(); } catch (Exception e1) {}
		}
		TaskStatusMgr.RemoveTaskObject(m_taskinfo.gettaskid() + "");
	}
}
