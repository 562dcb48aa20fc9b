package jcc.auth;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Reads device entries with the connection settings of the internal configuration.
 */
public class Device_Util
{
	private Conn_Para m_Conn;

	public Device_Util()
	{
		m_Conn = ADschema_define.getreg_Internal().m_AuthSvrConfig;
	}

	/**
	 * The device entry with the given RDN ("cn=<device id>") among the attached, then the
	 * detached devices; null when there is none or the directory cannot be read.
	 */
	public Device_info getAdevinfo(String rdn)
	{
		DirContext ctx = null;
		try
		{
			ctx = m_Conn.connect();
			Attributes at = AD4Manager.read(ctx, rdn + "," + ADschema_define.DEVICES_DN);
			if (at == null)
				at = AD4Manager.read(ctx, rdn + "," + ADschema_define.DEVDETACHED_DN);
			if (at == null)
				return null;
			return new Device_info(CUtility.getValues(at).getProperty("name", ""));
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			AD4Manager.close(ctx);
		}
	}
}
