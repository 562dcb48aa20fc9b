package jcc.auth;

/**
 * Status of one device or port as the web side keeps it: ID, device type, dynamic MAC (the
 * device ID of the unit it is reached through) and the status word (bits 3-5 power state).
 */
public class Device_Status
{
	private String m_ID;
	private int m_CCType;
	private String m_DynMAC;
	private int m_Status;

	public Device_Status(String id, int ccType, String dynMAC)
	{
		m_ID = id;
		m_CCType = ccType;
		m_DynMAC = dynMAC;
	}

	public String getID()
	{
		return m_ID;
	}

	public int getCCType()
	{
		return m_CCType;
	}

	public String getDynMAC()
	{
		return m_DynMAC;
	}

	public int getStatus()
	{
		return m_Status;
	}

	public void setStatus(int status)
	{
		m_Status = status;
	}
}
