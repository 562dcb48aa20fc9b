package jcc.auth;

/**
 * Directory access as the web side does it, with the settings of the internal configuration.
 */
public class AD4Servlet
{
	private static AD4Servlet instance = new AD4Servlet();

	public static AD4Servlet getInstance()
	{
		return instance;
	}

	/**
	 * This server's own entry, null when it cannot be read.
	 */
	public Server_info getThisSrv()
	{
		return new Server_Util(ADschema_define.getreg_Internal().m_AuthSvrConfig).getcurrentServ_0();
	}
}
