package jcc.webapp.admin.common;

/**
 * Device helpers of the web application.
 */
public class devCommon
{
	/**
	 * Returns a negative value when a MAC/IP filter rule refuses the device, else 0. The server keeps
	 * no filter rules, so every device passes.
	 */
	public static int CheckMacFilter(String mac, String ip)
	{
		return 0;
	}
}
