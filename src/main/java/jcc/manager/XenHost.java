package jcc.manager;

/**
 * One XenServer host record: its UUID and its VMs (XenVM).
 */
public class XenHost
{
	String uuid;
	Object[] vms;

	public String getUUID()
	{
		return uuid;
	}

	public Object[] getVMs()
	{
		return vms;
	}
}
