package jcc.auth;

import java.util.Vector;

/**
 * The list of server entries, read once by EnumServerContainer.
 */
public class Server_Tree
{
	private Conn_Para m_Conn;
	private Vector<Server_info> m_List = new Vector<Server_info>();

	public Server_Tree(Conn_Para conn)
	{
		m_Conn = conn;
	}

	/**
	 * Returns the number of servers, -1 when the directory cannot be read.
	 */
	public int EnumServerContainer()
	{
		Vector<Server_info> list = AD4Manager.getInstance().GetServerList(m_Conn);
		if (list == null)
			return -1;
		m_List = list;
		return list.size();
	}

	public Server_info findServ(String id)
	{
		for (Server_info s : m_List)
			if (s.getID().equals(id))
				return s;
		return null;
	}
}
