package jcc.auth;

/**
 * User-entry access of the web side; it holds no connection between calls.
 */
public class User_Util
{
	public void closeConnect()
	{
	}
}
