package jcc.manager;

/**
 * Stand-in for the USB licence key API's device description record.
 */
public class Cls_UsbDeviceInfo
{
	public short bDeviceType = 0;
	public short bVersion = 0;
	public int wRevision = 0;
	public String sModelName = "";
	public String sDeviceDesc = "";
}
