package jcc.webapp.admin.common;

import jcc.manager.DebugCenter;

/**
 * Debug messages of the web-application classes, written through the server's debug output.
 */
public class AUMsg
{
	public static void OutputMsg(Object source, String msg)
	{
		DebugCenter.putDebug((source == null ? "" : source + ": ") + msg, 3);
	}
}
