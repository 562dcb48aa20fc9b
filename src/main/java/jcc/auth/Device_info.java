package jcc.auth;

/**
 * One device entry of the directory (below cn=Devices): its name.
 */
public class Device_info
{
	public String m_strDeviceName;

	Device_info(String name)
	{
		m_strDeviceName = name;
	}
}
