package jcc.manager;

/**
 * Firmware part of a replication (mode 1) or registration (mode 0) started by TaskWorker case 0 on
 * the secondary server. Replicate: the local firmware the master lacks goes to the master (its case
 * 5 imports it and answers with its own, imported here by case 6). Register: the register marker
 * asks the master (case 4) for its whole firmware set. The entry "FIRMWARERP" stays until case 6
 * (or a failed upload) ends the exchange.
 */
public class TaskReplicateFirmware extends Thread
{
	private MainEventListener listener;
	private TaskInformation m_taskinfo;
	private int mode;

	public TaskReplicateFirmware(MainEventListener listener, TaskInformation taskinfo, int mode)
	{
		this.listener = listener;
		m_taskinfo = taskinfo;
		this.mode = mode;
		new Thread(this).start();
	}

	public void run()
	{
		TaskInformation task = m_taskinfo;
		TaskWorker worker = TaskWorker.worker;
		if (worker == null || TaskStatusMgr.getTaskStatus("FIRMWARERP") != null)
			return;
		String sid = listener.getDBLocalServerID();
		Task_Status ts = new Task_Status("FIRMWARERP", "ReplicateFirmware", 4, 1, task.getscheduletype(), 300000L);
		ts.setLastaccesstick(System.currentTimeMillis());
		ts.setLastaccesstime(System.currentTimeMillis());
		ts.setRemoteID(task.getSID());
		ts.setRemoteIP(task.getSIP());
		ts.setServerID(sid);
		TaskStatusMgr.putTaskObject(ts);
		boolean ok = false;
		try
		{
			if (mode > 0)
			{
				String filename = worker.exportFirmwareFile(1, task.getSIP(), task.getSPT());
				ok = filename != null && filename.length() > 0
						&& worker.UploadFiles(task.getSIP(), task.getSPT(), filename, 5, task.getRPT(), task.getTID(), sid);
			}
			else
			{
				ok = worker.UploadFiles(task.getSIP(), task.getSPT(), worker.reg_fakename, 4, task.getRPT(), task.getTID(), sid);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (!ok)
		{
			DebugCenter.putDebug("Firmware replication to " + task.getSIP() + " failed", 2);
			TaskStatusMgr.RemoveTaskObject("FIRMWARERP");
		}
	}
}
