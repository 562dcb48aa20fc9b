package jcc.webapp.admin;

import jcc.auth.ADschema_define;

/**
 * Device support decisions of the web application.
 */
public class VersionControl
{
	/**
	 * A device model is supported when the device-type table knows it.
	 */
	public static boolean isSupportdevobj(String modelName)
	{
		return modelName != null && ADschema_define.getCCType_byInstMdNM(modelName) >= 0;
	}
}
