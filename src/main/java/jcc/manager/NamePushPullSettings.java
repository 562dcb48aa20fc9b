package jcc.manager;

/**
 * Device name push/pull settings shared with the other servers: the enable flags and, per
 * device kind (0 KVM, 1 power, 2 serial), whether names are pushed or pulled.
 */
public class NamePushPullSettings
{
	public boolean		pushEnable = false;
	public boolean[]	pushSettings = new boolean[3];
	public boolean		pullEnable = false;
	public boolean[]	pullSettings = new boolean[3];
}
