package jcc.manager;

import java.util.HashMap;

import jcc.loglib.net.MyHttpClient;

/**
 * Registry of the running tasks, and the single database replication task (m_rptask, null
 * while replication is idle).
 */
public class TaskStatusMgr
{
	public static TaskReplicater m_rptask = null;
	private static HashMap<String, Task_Status> tasks = new HashMap<String, Task_Status>();

	public static boolean replicatetaskisidle()
	{
		return m_rptask == null;
	}

	public static TaskReplicater getReplicateTask()
	{
		return m_rptask;
	}

	/**
	 * Takes the replication slot; false when another replication task holds it.
	 */
	public static synchronized boolean setReplicateTask(TaskReplicater task)
	{
		if (m_rptask != null)
			return false;
		m_rptask = task;
		return true;
	}

	public static void setReplicateTaskStatus(int status)
	{
		TaskReplicater task = m_rptask;
		if (task != null)
			task.setTaskStatus(status);
	}

	public static void refreshReplicateTaskWaitTime()
	{
		TaskReplicater task = m_rptask;
		if (task != null)
			task.setLastaccesstick(System.currentTimeMillis());
	}

	public static synchronized void cleanReplicateTask()
	{
		m_rptask = null;
	}

	/**
	 * True when the replication task has had no refresh for longer than its timeout.
	 */
	public static boolean isTimeOut()
	{
		TaskReplicater task = m_rptask;
		return task != null && System.currentTimeMillis() - task.lastaccesstick > task.timeout;
	}

	/**
	 * The master has locked this server for database replication: queue a replication task to
	 * the master (request 88 runs as the built-in replication without taking the lock again).
	 */
	public static void StartReplicateTask()
	{
		MainEventListener listener = ExchangeManager.getInstance().listener;
		if (listener != null)
			listener.i2cTaskRequest(88, "", 0, 0, "", "");
	}

	public static synchronized Task_Status getTaskStatus(String id)
	{
		return tasks.get(id);
	}

	public static synchronized int putTaskObject(Task_Status task)
	{
		tasks.put(task.taskid, task);
		return tasks.size();
	}

	public static synchronized void RemoveTaskObject(String id)
	{
		tasks.remove(id);
	}

	/**
	 * Asks the peer's web application for the firmware files it already holds. The answer is a
	 * list of quoted file paths ("'a','b'"); a text containing "fail" is an error.
	 */
	public static String getRemoteFileList(String ip, int port)
	{
		String url;
		if (ip.indexOf(":") > -1)
			url = "https://[" + ip + "]:" + port + "/ccadmin/mgrsvr.srv";
		else
			url = "https://" + ip + ":" + port + "/ccadmin/mgrsvr.srv";

		MyHttpClient client = new MyHttpClient();
		if (client.initPostConnection(url) < 0)
			return "fail";
		return client.postDataRemote("type=968");
	}
}
