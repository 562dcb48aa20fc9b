package jcc.auth;

import java.util.Properties;

/**
 * Device name push/pull settings: enable flags and the KVM, power and serial device kinds.
 */
public class Server_comm
{
	private Properties m_Values;

	Server_comm(Properties p)
	{
		m_Values = p;
	}

	private boolean get(String key)
	{
		return CUtility.getInt(m_Values, "devsync." + key, 0) == 1;
	}

	public boolean getdevsync_enpush()
	{
		return get("enpush");
	}

	public boolean getdevsync_kvmpush()
	{
		return get("kvmpush");
	}

	public boolean getdevsync_powerpush()
	{
		return get("powerpush");
	}

	public boolean getdevsync_serialpush()
	{
		return get("serialpush");
	}

	public boolean getdevsync_enpull()
	{
		return get("enpull");
	}

	public boolean getdevsync_kvmpull()
	{
		return get("kvmpull");
	}

	public boolean getdevsync_powerpull()
	{
		return get("powerpull");
	}

	public boolean getdevsync_serialpull()
	{
		return get("serialpull");
	}
}
