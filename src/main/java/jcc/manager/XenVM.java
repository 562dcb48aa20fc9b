package jcc.manager;

import java.util.ArrayList;

/**
 * One XenServer VM record: UUID, power state text (Running, Halted, Paused, Suspended), whether it
 * is the control domain, and the operations it allows (XenAPI names such as SUSPEND).
 */
public class XenVM
{
	String uuid;
	String powerStatus;
	boolean controlDomain;
	ArrayList<String> allowedOperations = new ArrayList<String>();

	public boolean getIsControlDomain()
	{
		return controlDomain;
	}

	public String getUUID()
	{
		return uuid;
	}

	public String getPowerStatus()
	{
		return powerStatus;
	}

	public boolean checkAllowedOperations(String op)
	{
		return allowedOperations.contains(op);
	}
}
