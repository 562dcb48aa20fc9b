package jcc.auth;

/**
 * Server entries read with given connection settings.
 */
public class Server_Util
{
	private Conn_Para m_Conn;

	public Server_Util(Conn_Para conn)
	{
		m_Conn = conn;
	}

	/**
	 * This server's own entry (type 0), null when there is none. Also keeps its ID and name in
	 * ADschema_define.thisServerID/thisServerName.
	 */
	public Server_info getcurrentServ_0()
	{
		java.util.Vector<Server_info> list = AD4Manager.getInstance().GetServerList(m_Conn);
		if (list == null)
			return null;
		for (Server_info s : list)
		{
			if (s.getType() == 0)
			{
				ADschema_define.thisServerID = s.getID();
				ADschema_define.thisServerName = s.getName();
				return s;
			}
		}
		return null;
	}
}
