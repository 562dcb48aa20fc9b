package jcc.auth;

import javax.naming.directory.Attributes;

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
		return AD4Manager.with(m_Conn, null, ctx -> {
			Attributes at = AD4Manager.read(ctx, rdn + "," + ADschema_define.DEVICES_DN);
			if (at == null)
				at = AD4Manager.read(ctx, rdn + "," + ADschema_define.DEVDETACHED_DN);
			return at == null ? null : new Device_info(CUtility.getValues(at).getProperty("name", ""));
		});
	}
}
