package jcc.webutil;

/**
 * Definitions of blade and virtual-machine device kinds, by the directory's device key type: the
 * management class that polls them. No kind names one here, so each gives "" (not polled).
 */
public class bldvmdef
{
	private static final bldvmdef NO_DEF = new bldvmdef();

	public static bldvmdef get_def(String dbKeyType)
	{
		return NO_DEF;
	}

	public String getjava_mngmodel()
	{
		return "";
	}
}
