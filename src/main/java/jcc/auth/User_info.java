package jcc.auth;

import java.util.Calendar;
import java.util.Properties;

/**
 * One user entry (cn=<user name> below cn=Users).
 */
public class User_info
{
	/**
	 * The user's kind (5 = billing user) and option bits.
	 */
	public static class UserType
	{
		private int m_iUserType;
		private long m_UserOption;

		public int getiUserType()
		{
			return m_iUserType;
		}

		public long getUserOption()
		{
			return m_UserOption;
		}
	}

	public String m_Name;
	public int m_CommType;
	public UserType m_UserType = new UserType();
	private Calendar m_CreateTS;

	User_info(String name, Properties p)
	{
		m_Name = name;
		m_CommType = CUtility.getInt(p, "commtype", 0);
		m_UserType.m_iUserType = CUtility.getInt(p, "usertype", 0);
		try
		{
			m_UserType.m_UserOption = Long.parseLong(p.getProperty("useroption", "0").trim());
		}
		catch (NumberFormatException e)
		{
		}
		String ts = p.getProperty("createts");
		if (ts != null)
		{
			try
			{
				m_CreateTS = Calendar.getInstance();
				m_CreateTS.setTimeInMillis(Long.parseLong(ts.trim()));
			}
			catch (NumberFormatException e)
			{
				m_CreateTS = null;
			}
		}
	}

	/**
	 * When the user was created, null when not known.
	 */
	public Calendar getCreateTS()
	{
		return m_CreateTS;
	}
}
