package jcc.webapp.admin;

import jcc.webutil.globaltype;

/**
 * The part of the web application's servlet that the server calls: its device-type table.
 */
public class ApplicationServlet
{
	private static globaltype gt = new globaltype();

	public static globaltype getGlobalType()
	{
		return gt;
	}
}
