package jcc.manager;

/**
 * Stand-in for the USB licence key API's login record: the 24-byte passport.
 */
public class Cls_ConnectionInfo
{
	public byte[] baPassport = new byte[24];
}
