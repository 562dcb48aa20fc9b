package jcc.manager;

/**
 * Stand-in for a XenServer host reached over XenAPI: no XenAPI client is built, so every poll
 * answers as an unreachable host does (error code 1, no status).
 */
public class XenServer
{
	private int errorCode = 0;

	public XenServer(String ip, String port, String user, String psw, int timeout)
	{
	}

	/**
	 * Returns null and sets error code 1 (cannot connect).
	 */
	public XenServerInfo pollingXenServerStatus(String uuid, int flag)
	{
		errorCode = 1;
		return null;
	}

	/**
	 * 0 success, 1 cannot connect, 2 login refused.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}
}
