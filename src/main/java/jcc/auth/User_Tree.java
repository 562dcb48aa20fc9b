package jcc.auth;

import java.util.Vector;

import javax.naming.directory.SearchResult;

/**
 * The list of user entries, read by EnumUsr_noacc without their access rights.
 */
public class User_Tree
{
	private Conn_Para m_Conn;
	private Vector<User_info> m_List = new Vector<User_info>();

	public User_Tree(Conn_Para conn)
	{
		m_Conn = conn;
	}

	/**
	 * Returns the number of users, 0 when the directory cannot be read.
	 */
	public int EnumUsr_noacc()
	{
		m_List = AD4Manager.with(m_Conn, new Vector<User_info>(), ctx -> {
			Vector<User_info> list = new Vector<User_info>();
			for (SearchResult sr : AD4Manager.children(ctx, ADschema_define.USERS_DN))
				list.add(new User_info(String.valueOf(sr.getAttributes().get("cn").get()), CUtility.getValues(sr.getAttributes())));
			return list;
		});
		return m_List.size();
	}

	public User_info GetUserInfo(int index)
	{
		return m_List.get(index);
	}
}
