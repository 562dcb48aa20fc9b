package jcc.manager;

/**
 * State of a running task as the replication job follows it: status (1 running, 3 waiting for
 * the peer's data, 4 waiting for the peer's finish), the two servers, the register flag (1
 * replicate, -1 register) and the time of the last sign of life.
 */
public class TaskReplicater
{
	int		taskstatus;
	long	timeout;
	long	lastaccesstick;
	long	lastaccesstime;
	String	remoteid = "";
	String	remoteip = "";
	String	serverid = "";
	String	serverip = "";
	int		registerflag;

	public int getTaskStatus()
	{
		return taskstatus;
	}

	public void setTaskStatus(int status)
	{
		taskstatus = status;
	}

	public void setLastaccesstick(long tick)
	{
		lastaccesstick = tick;
	}

	public void setLastaccesstime(long time)
	{
		lastaccesstime = time;
	}

	public String getRemoteID()
	{
		return remoteid;
	}

	public void setRemoteID(String id)
	{
		remoteid = id;
	}

	public String getRemoteIP()
	{
		return remoteip;
	}

	public void setRemoteIP(String ip)
	{
		remoteip = ip;
	}

	public String getServerID()
	{
		return serverid;
	}

	public void setServerID(String id)
	{
		serverid = id;
	}

	public void setServerIP(String ip)
	{
		serverip = ip;
	}

	public int getRegisterFlag()
	{
		return registerflag;
	}

	public void setRegistreFlag(int flag)
	{
		registerflag = flag;
	}
}
