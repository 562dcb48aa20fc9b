/*
 * Runs one scheduled firmware upgrade task on its own thread: the constructor starts a new Thread
 * wrapping this object. run logs in as a task user, then asks the listener to upgrade firmware
 * using task parameters 5 to 8. If the login fails, ret stays 0, so a LogInfo is built only when
 * the upgrade call returns a negative value.
 */
package jcc.manager;

import jcc.auth.AD4Manager;
import jcc.loglib.LogInfo;

/**
 * 固件升级定时器任务执行类
 */
public class UpgradefirmwareTask extends Thread {

	private MainEventListener listener;

	private int USERID = -1;
	
	private TaskManager m_taskManager;

	private AD4Manager ad4m;

	private LogInfo loginf;
	
	private TaskInformation m_taskinfo;

	public UpgradefirmwareTask(TaskManager taskManager,MainEventListener obj,TaskInformation ti) {
		listener = obj;
		this.m_taskManager = taskManager;
		this.m_taskinfo = ti;
		ad4m = AD4Manager.getInstance();
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		int ret = 0;
		String ip = "";
		if(USERID == -1)
		{
			USERID = listener.t2cUserLogin("TaskUser", "password");
		}
		if(USERID > 0)
		{
			ip = m_taskinfo.getparam5();
			String url = m_taskinfo.getparam6();
			ret = listener.t2cFirmwareUpgrade(USERID, url, m_taskinfo.getparam7(),m_taskinfo.getparam8(),ip);
		}
				
		if(ret < 0)
		{
			String udn = m_taskinfo.gettaskname();
			loginf = new LogInfo();
			loginf.addParameters(udn, 0);
			loginf.addParameters(ip, 0);
			loginf.addParameters(udn, 0);
		}
	}
}
