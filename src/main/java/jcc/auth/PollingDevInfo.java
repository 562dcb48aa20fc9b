package jcc.auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Polling settings of a generic (blade, VM, PDU, SNMP ...) device: how this server reaches its
 * management interface. encode/decode give the form kept in the device entry and sent between
 * servers. For SNMP (connection type 8 = v2c, 9 = v3, else v1) the user name is the community;
 * for v3 the password holds the security level, the user/password fields the auth protocol and
 * key, item 1/2 the privacy protocol and key.
 */
public class PollingDevInfo
{
	private int m_CCtype;
	private String m_dbkeyTP = "";
	private String m_DevID = "";
	private String m_srvID = "";
	private String m_adminIP = "";
	private int m_adminPort;
	private int m_adminPort2;
	private String m_adminUsrname = "";
	private String m_adminPsw = "";
	private int m_adminTmout = 10;
	private String m_UUID = "";
	private int m_admincontype;
	private String m_adminUsrnameFld = "";
	private String m_adminPswFld = "";
	private int m_adminauto;
	private int m_adminautotm = 20;
	private String m_admitem1 = "";
	private String m_admitem2 = "";

	public PollingDevInfo()
	{
	}

	public void copy(PollingDevInfo from)
	{
		if (from != null)
			decode(from.encode());
	}

	public boolean sameas(PollingDevInfo other)
	{
		return other != null && Arrays.equals(encode(), other.encode());
	}

	public byte[] encode()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try
		{
			out.writeInt(m_CCtype);
			out.writeUTF(m_dbkeyTP);
			out.writeUTF(m_DevID);
			out.writeUTF(m_srvID);
			out.writeUTF(m_adminIP);
			out.writeInt(m_adminPort);
			out.writeInt(m_adminPort2);
			out.writeUTF(m_adminUsrname);
			out.writeUTF(m_adminPsw);
			out.writeInt(m_adminTmout);
			out.writeUTF(m_UUID);
			out.writeInt(m_admincontype);
			out.writeUTF(m_adminUsrnameFld);
			out.writeUTF(m_adminPswFld);
			out.writeInt(m_adminauto);
			out.writeInt(m_adminautotm);
			out.writeUTF(m_admitem1);
			out.writeUTF(m_admitem2);
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	/**
	 * Returns 0, or -1 (fields unchanged) when the data is cut short.
	 */
	public int decode(byte[] data)
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			int cctype = in.readInt();
			String dbkey = in.readUTF(), devid = in.readUTF(), srvid = in.readUTF(), ip = in.readUTF();
			int port = in.readInt(), port2 = in.readInt();
			String usr = in.readUTF(), psw = in.readUTF();
			int tmout = in.readInt();
			String uuid = in.readUTF();
			int contype = in.readInt();
			String usrfld = in.readUTF(), pswfld = in.readUTF();
			int auto = in.readInt(), autotm = in.readInt();
			String item1 = in.readUTF(), item2 = in.readUTF();
			m_CCtype = cctype;
			m_dbkeyTP = dbkey;
			m_DevID = devid;
			m_srvID = srvid;
			m_adminIP = ip;
			m_adminPort = port;
			m_adminPort2 = port2;
			m_adminUsrname = usr;
			m_adminPsw = psw;
			m_adminTmout = tmout;
			m_UUID = uuid;
			m_admincontype = contype;
			m_adminUsrnameFld = usrfld;
			m_adminPswFld = pswfld;
			m_adminauto = auto;
			m_adminautotm = autotm;
			m_admitem1 = item1;
			m_admitem2 = item2;
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public int getCCtype()
	{
		return m_CCtype;
	}

	public String getdbkeyTP()
	{
		return m_dbkeyTP;
	}

	public String getDevID()
	{
		return m_DevID;
	}

	public String getsrvID()
	{
		return m_srvID;
	}

	public String getadminIP()
	{
		return m_adminIP;
	}

	public int getadminPort()
	{
		return m_adminPort;
	}

	public int getadminPort2()
	{
		return m_adminPort2;
	}

	public String getadminUsrname()
	{
		return m_adminUsrname;
	}

	public String getadminPsw()
	{
		return m_adminPsw;
	}

	public int getadminTmout()
	{
		return m_adminTmout;
	}

	public String getUUID()
	{
		return m_UUID;
	}

	public int getadmincontype()
	{
		return m_admincontype;
	}

	public String getadminUsrnameFld()
	{
		return m_adminUsrnameFld;
	}

	public String getadminPswFld()
	{
		return m_adminPswFld;
	}

	public int getadminauto()
	{
		return m_adminauto;
	}

	public int getadminautotm()
	{
		return m_adminautotm;
	}

	public String getadmitem1()
	{
		return m_admitem1;
	}

	public String getadmitem2()
	{
		return m_admitem2;
	}

	public int getSNMPVersion()
	{
		return m_admincontype == 8 ? 2 : (m_admincontype == 9 ? 3 : 1);
	}

	public String getSNMPCommunity()
	{
		return m_adminUsrname;
	}

	private int v3Level()
	{
		return getSNMPVersion() == 3 ? toInt(m_adminPsw) : 0;
	}

	private static int toInt(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public int getSNMPAuthPtl()
	{
		return v3Level() >= 1 ? toInt(m_adminUsrnameFld) : 0;
	}

	public String getSNMPAuthPsw()
	{
		return v3Level() >= 1 ? m_adminPswFld : "";
	}

	public int getSNMPPrivPtl()
	{
		return v3Level() >= 2 ? toInt(m_admitem1) : 0;
	}

	public String getSNMPPrivPsw()
	{
		return v3Level() >= 2 ? m_admitem2 : "";
	}
}
