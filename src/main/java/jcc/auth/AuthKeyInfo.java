package jcc.auth;

/**
 * Data read from the licence key: its version and revision, and the decoded data block, which
 * starts with the key's serial number (20 bytes of text) and then the number of seats (2 bytes).
 */
public class AuthKeyInfo
{
	private short m_bVersion;
	private int m_wRevision;
	private String m_KeySN = "";
	private int m_LicenseNum;

	public void setbVersion(short version)
	{
		m_bVersion = version;
	}

	public void setwRevision(int revision)
	{
		m_wRevision = revision;
	}

	public void filldatafromkey(byte[] data, byte[] passport)
	{
		m_KeySN = CUtility.BytetoString_com(data, 0, 20).trim();
		m_LicenseNum = CUtility.Bytes2ToInt(data, 20);
	}

	public String getKeySN()
	{
		return m_KeySN;
	}

	public int getLicenseNum()
	{
		return m_LicenseNum;
	}
}
