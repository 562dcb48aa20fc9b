package jcc.loglib.utility;

/**
 * One error: the module and function where it happened, and its message.
 */
public class CError
{
	public String moduleName;
	public String functionName;
	public String errorMessage;
}
