package jcc.manager;

import jcc.loglib.LogInfo;
import jcc.loglib.db.TaskMainDB;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * Task type 300: power operation param4 (0 off, 1 on, 2 reboot) on the power ports listed in
 * param5, one ID a line. Each port must be online; the operation goes through the local server's
 * web service, as a viewer's power operation does (Manager.v2cPowerportOperation).
 */
public class TaskPowerControl extends Thread
{
	private MainEventListener listener;
	private DBConn con = null;
	private TaskMainDB tmdb = null;
	private int USERID = -1;
	private TaskInformation m_taskinfo;
	private long l_current;

	public TaskPowerControl(MainEventListener listener, TaskInformation taskinfo, long current, int userid)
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
			if (USERID <= 0)
				USERID = listener.t2cUserLogin("TaskUser", "password");
			ExchangeServerInfo local = listener.getLocalServerInfo();
			String op = m_taskinfo.getparam4();
			String ports[] = String.valueOf(m_taskinfo.getparam5()).split("\n");
			int done = 0, failed = 0;
			for (int i = 0; i < ports.length; i++)
			{
				String pid = ports[i].trim();
				if (pid.length() < 1 || pid.equals("null"))
					continue;
				boolean ok = false;
				// an offline device is not tried
				if (USERID > 0 && listener.t2cGetDeviceStatus(pid) != null)
				{
					String ret = (new UtilParse(local.m_httpsport, local.m_IP, USERID, local.m_ID, pid, op, 0, 0, 0)).PostPowerOPComm();
					ok = ret != null && !ret.equals("");
				}
				if (ok)
				{
					done++;
				}
				else
				{
					failed++;
					LogInfo li = new LogInfo();
					li.addParameters(m_taskinfo.gettaskname(), 0);
					li.addParameters(LogInfo.getDeviceName(pid), 0);
					li.addParameters(pid, 0);
					li.putlog(LogInfo.EVENT_SYSTASK_POWCFAIL, pid, li.mParameters);
				}
			}
			LogInfo li = new LogInfo();
			li.addParameters(m_taskinfo.gettaskname(), 0);
			if (failed == 0 && done > 0)
			{
				tmdb.setlaststatus(1);
				li.putlog(LogInfo.EVENT_SYSTASK_COMTASK, "", "", li.mParameters);
			}
			else
			{
				tmdb.setlaststatus(-1);
				li.putlog(done > 0 ? LogInfo.EVENT_SYSTASK_COMTASKPARTIAL : LogInfo.EVENT_SYSTASK_COMTASKFAIL, "", "", li.mParameters);
			}
			tmdb.update();
			con.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogInfo li = new LogInfo();
			li.addParameters(m_taskinfo.gettaskname(), 0);
			li.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, "", "", li.mParameters);
			if (con != null)
				try { con.close(); } catch (Exception e1) {}
		}
		TaskStatusMgr.RemoveTaskObject(m_taskinfo.gettaskid() + "");
	}
}
