/*
 * Holds a device's IP string, region string and integer status code; the status starts at
 * DEV_STATUS_NA and changes only through SetStatus.
 */
package jcc.loglib.lidl.devicesource;

public class DeviceInfo {

	/**
	 * Status codes stored in _devstatus; SetStatus accepts any int, not only these three.
	 */
	public static final int DEV_STATUS_NA 		= 0;
	public static final int DEV_STATUS_SUCC		= 1;
	public static final int DEV_STATUS_FAIL		= 2;
	
	private String _devip = "";
	private String _devregion = "";
	private int _devstatus = DEV_STATUS_NA;
	
	public DeviceInfo(String devIP, String devRegion) {
		_devip = devIP;
		_devregion = devRegion;
	}
	
	public String GetIP()
	{
		return _devip;
	}
	
	public void SetIP(String ip)
	{
		_devip = ip;
	}
	
	public String GetRegion()
	{
		return _devregion;
	}
	
	public void SetRegion(String region)
	{
		_devregion = region;
	}
	
	public int GetStatus()
	{
		return _devstatus;
	}
	
	public void SetStatus(int status)
	{
		_devstatus = status;
	}
	

}
