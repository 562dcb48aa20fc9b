package jcc.auth;

/**
 * Power states of a managed host.
 */
public class dev_cons
{
	public static final int POWER_OFF = 0;
	public static final int POWER_ON = 1;
	public static final int POWER_suspend = 2;
	public static final int POWER_err = 3;
}
