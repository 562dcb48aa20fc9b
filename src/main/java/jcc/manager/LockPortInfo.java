package jcc.manager;

/**
 * One locked port: its id, the lock time in seconds and the time (ms) the lock was taken.
 */
public class LockPortInfo
{
	public String	portid;
	public int		expire;
	public long		timestamp;

	public LockPortInfo(String portid, int expire)
	{
		this.portid = portid;
		this.expire = expire;
		this.timestamp = System.currentTimeMillis();
	}

	public void updateTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public boolean IsLockExpired()
	{
		return System.currentTimeMillis() - timestamp >= expire * 1000L;
	}
}
