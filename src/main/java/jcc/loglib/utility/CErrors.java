package jcc.loglib.utility;

import java.util.Vector;

/**
 * The errors collected by a schema, DB or set object; getError is 1-based.
 */
public class CErrors
{
	private Vector<CError> errors = new Vector<CError>();

	public void addOneError(CError cError)
	{
		errors.add(cError);
	}

	public void copyAllErrors(CErrors cErrors)
	{
		if (cErrors != null && cErrors != this)
			errors.addAll(cErrors.errors);
	}

	public int getErrorCount()
	{
		return errors.size();
	}

	public CError getError(int index)
	{
		return errors.get(index - 1);
	}

	public String getFirstError()
	{
		return errors.isEmpty() ? "" : toText(errors.firstElement());
	}

	public String getLastError()
	{
		return errors.isEmpty() ? "" : toText(errors.lastElement());
	}

	public String getErrContent()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < errors.size(); i++)
			sb.append(errors.get(i).errorMessage).append(";");
		return sb.toString();
	}

	public String getContent()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < errors.size(); i++)
			sb.append(toText(errors.get(i))).append("\n");
		return sb.toString();
	}

	private static String toText(CError e)
	{
		return e.moduleName + "." + e.functionName + ": " + e.errorMessage;
	}
}
