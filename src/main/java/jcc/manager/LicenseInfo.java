package jcc.manager;

import java.util.HashMap;

import jcc.auth.AuthKeyInfo;

/**
 * The server licence, read from the USB key through CC1KJUsbKeyserv: the key serial number and
 * the number of licensed seats. Each user session (or internal session) takes one seat. Without a
 * key the server runs unlicensed: no seats, so every seat is refused.
 */
public class LicenseInfo
{
	private static LicenseInfo license = new LicenseInfo();

	private String keySN = "";
	private int licenseNumber = 0;
	private int usedNumber = 0;
	/** 1 while the master's exchange session holds this server licensed, else 0 */
	private int licenseStatus = 0;
	/** seats held, per user name */
	private HashMap<String, Integer> seats = new HashMap<String, Integer>();

	public static LicenseInfo getLicense()
	{
		return license;
	}

	/**
	 * Reads the key. Returns 0 when a valid key was read, else the negative code of
	 * CC1KJUsbKeyserv; the licence is then empty.
	 */
	public synchronized int loadLicense()
	{
		keySN = "";
		licenseNumber = 0;
		int ret = CC1KJUsbKeyserv.checkkey();
		AuthKeyInfo keyinfo = new AuthKeyInfo();
		if (ret == 0)
			ret = CC1KJUsbKeyserv.USBGetAuthKeyData(keyinfo);
		if (ret < 0)
		{
			DebugCenter.putDebug("No valid licence key found (" + ret + "): the server runs unlicensed.", 0);
			return ret;
		}
		keySN = keyinfo.getKeySN();
		licenseNumber = keyinfo.getLicenseNum();
		DebugCenter.putDebug("Licence key " + keySN + " read: " + licenseNumber + " seats.", 2);
		return 0;
	}

	public String getAuthenticationKeySN()
	{
		return keySN;
	}

	/**
	 * Takes one seat for the user. Returns the number of seats now in use, or -1 (logged) when no
	 * seat is left.
	 */
	public synchronized int acquireLicenseNumber(String username)
	{
		if (usedNumber >= licenseNumber)
		{
			DebugCenter.putDebug("Licence seat refused for user " + username + ": " + usedNumber + " of "
					+ licenseNumber + " seats in use.", 0);
			return -1;
		}
		Integer n = seats.get(username);
		seats.put(username, n == null ? 1 : n + 1);
		return ++usedNumber;
	}

	/**
	 * Gives back one seat of the user; a user holding none changes nothing.
	 */
	public synchronized int releaseLicenseNumber(String username)
	{
		Integer n = seats.get(username);
		if (n == null)
			return -1;
		if (n > 1)
			seats.put(username, n - 1);
		else
			seats.remove(username);
		return --usedNumber;
	}

	public synchronized void setLicenseStatus(int status)
	{
		licenseStatus = status;
	}

	/**
	 * Checks that a licence backs a device login: returns the number of free seats, or -1 when the
	 * server has no licence.
	 */
	public synchronized int getAuthenticationEIData(byte[] mac, int timestamp, byte[] ei)
	{
		if (licenseNumber <= 0)
			return -1;
		return licenseNumber - usedNumber;
	}

	public synchronized int getLicenseStatus()
	{
		return licenseStatus;
	}

	public synchronized int getLicenseNumber()
	{
		return licenseNumber;
	}

	public synchronized int getUsedNumber()
	{
		return usedNumber;
	}
}
