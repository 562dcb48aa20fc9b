package jcc.manager;

/**
 * Stand-in for the USB licence key API's one-byte out-parameter.
 */
public class Cls_Byte
{
	public short bValue = 0;
}
