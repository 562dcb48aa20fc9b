package jcc.manager;

/**
 * Power ports bound to a viewer's port: their IDs and status and delay settings.
 */
public class PowerportInfo {
	public String pportIDs = "";
	public int powerStatus;
	public int delayEnable;
	public int onDelay;
	public int offDelay;
}
