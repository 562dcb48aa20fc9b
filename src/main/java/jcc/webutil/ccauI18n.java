package jcc.webutil;

import java.util.ResourceBundle;

/**
 * Messages of the web application in the default locale (bundle jcc/webutil/ccauI18n).
 */
public class ccauI18n
{
	public static ResourceBundle getResourceBundle()
	{
		return ResourceBundle.getBundle("jcc.webutil.ccauI18n");
	}
}
