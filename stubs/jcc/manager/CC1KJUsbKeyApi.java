package jcc.manager;

/**
 * Stand-in for the native USB licence key API. It finds no key, as a machine without one does:
 * every call fails.
 */
public class CC1KJUsbKeyApi
{
	public static void init(Object param)
	{
	}

	public static boolean FindHidDevices(Cls_Byte bsn)
	{
		return false;
	}

	public static long GetUsbKeyInfo(Cls_UsbDeviceInfo devinfo)
	{
		return -1;
	}

	public static long KeyConnectionLogin(Cls_ConnectionInfo conninfo, Cls_Byte ack, byte[] data)
	{
		return -1;
	}
}
