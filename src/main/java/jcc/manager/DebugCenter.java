/*
 * Holds a singleton and static helpers that print messages to standard output, optionally prefixed
 * by a level tag. put2File writes a message plus CRLF to os only while os is non-null and ignores
 * write errors.
 */
package jcc.manager;

import java.io.FileOutputStream;
import java.io.IOException;

public class DebugCenter
{

	public static final boolean debugmode = false;

	private static DebugCenter debug = new DebugCenter();

	private static final String debug_log = "logs/CC2KDebugInfo.log";

	FileOutputStream os = null;

	public static final String[] LOG_LEVELS = { "ERROR: ", "WARN: ", "DEBUG: ", "INFO: " };

	public static DebugCenter getInstance()
	{
		return debug;
	}

	DebugCenter()
	{
	}

	void put2File(String nmessage)
	{
		if (os != null)
		{
			try
			{
				os.write(nmessage.getBytes());
				os.write("\r\n".getBytes());
			}
			catch (IOException e)
			{
			}
		}
	}

	public static synchronized void putDebug(String message)
	{
		System.out.println(message);
	}

	public static synchronized void putDebug(String message, int level)
	{
		// level indexes LOG_LEVELS: 0 ERROR, 1 WARN, 2 DEBUG, 3 INFO; any other value throws
		// ArrayIndexOutOfBoundsException.
		String mesg = LOG_LEVELS[level] + message;
		System.out.println(mesg);
	}

}
