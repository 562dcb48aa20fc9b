package jcc.manager;

/**
 * Result of a XenServer poll: its hosts (XenHost). Only built by a XenAPI client, which the
 * XenServer stand-in does not have.
 */
public class XenServerInfo
{
	Object[] hosts;

	public Object[] getHosts()
	{
		return hosts;
	}
}
