package jcc.manager;

/**
 * A task registered in TaskStatusMgr while it runs, under its id (the task id, or a fixed name
 * such as "FIRMWARERP").
 */
public class Task_Status extends TaskReplicater
{
	String	taskid;
	String	taskname;
	int		tasktype;
	int		scheduletype;

	/**
	 * timeout: milliseconds without a refresh after which the task counts as timed out.
	 */
	public Task_Status(String id, String name, int type, int status, int scheduletype, long timeout)
	{
		this.taskid = id;
		this.taskname = name;
		this.tasktype = type;
		this.taskstatus = status;
		this.scheduletype = scheduletype;
		this.timeout = timeout;
		this.lastaccesstick = System.currentTimeMillis();
	}
}
