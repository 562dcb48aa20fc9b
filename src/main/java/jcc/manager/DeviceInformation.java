/*
 * Holds everything the manager knows about one networked device: addresses, names, versions,
 * credential fields, cached status, install and monitoring blobs, a link to its SocketUser and
 * session, and a table of connections keyed by pilot ID hash. DeviceManager files these objects in
 * its maps under getMacID(), which is a hash of mac cached on first use. Registration data reaches
 * an existing object through copyRegInformation, copyRegInformationFrom or copyUpdateInfoFrom,
 * each of which deep-copies arrays. A device clock is tied to local time by syncTime, and calcTime
 * and reviseTime read from that point.
 */
package jcc.manager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DeviceInformation{
	int ack;

	/**
	 * Source of getMacID(); the hash is cached on the first call, so changing mac afterwards does
	 * not change the key under which DeviceManager files this object.
	 */
	public byte mac[] = new byte[6]; // id
	int ip; // ip address - ipv4
	byte []ip2 = new byte[4];
	byte []ip2_v6 = new byte[16];
	String szIPv6 = "";
	String szVer = "";
	byte []usingIP = new byte[16];
	String szUsingIP = "";
	String szCCSevIP = "";
	String szDisplayIP = "";
	int dt; // device type
	int at; // auth type
	int hp; // http port
	int hsp; // https port
	int []lp = null;
	byte []bw = null;
	byte []dn = null; // device name
	byte []mn = null; // model name
	byte []dd = null; // device desp.
	byte []pats = null; // auth key (pass)
	byte []upc = null; // user name
	byte []usc = null;
	byte []usd = null;
	byte []up = null;
	int et;
	
	/**
	 * setOnline and setOnlineType write it; DeviceManager passes 1 when a device comes online and
	 * 0 when it goes offline.
	 */
	int ds = 0; // device status
	byte []ea = null;
	int dsr = 0; //device status return
	/**
	 * concount is raised by setConnected and lowered by setDisconnected, never below 0.
	 */
	int conmaxnum = 0, concount = 0;
	int ct; // connection type
	byte[] ar = null;
	byte[] ddar = null;
	byte[] upf = null;
	byte []extinfo = null;
	
	ArrayList instInfoLst;
	byte installinfo[];
	byte oldinstallinfo[];
	boolean binstInfoUpdate;
	String szRootNID = "";
	String szPortNIDs = "";
	String szConflictIDs = "";
	int updateFlag = 1;
	
	ArrayList sttsInfoLst;
	byte statusinfo[];
	String szStatusinfo;
	byte updateInfo[];
	boolean bsttsInfoUpdate;
	
	ArrayList monitInfoLst;
	byte monitinfo[];
	String szMonitinfo;
	byte updateMonitInfo[];
	boolean bmonitInfoUpdate;

	byte pi[] = new byte[32]; // pilotID
	
	byte []tmpdir, tmpupc, tmpusc;
	
	byte []fwversion;
	String szFWVersion;
	byte []ccversion;
	String szCCVersion;
	
	byte webDirectURL[];
	int webDirectDS;
	
	String szDevWebIP = "";
	String szMngWebIP = "";
	
	byte[] mngwebip = new byte[16];
	int mnghttps;
	String registeredServID;

	boolean registerflag = false;
	boolean supportflag = false;
	boolean monitorflag = false;
	
	/**
	 * Maps the calcHash of a pilot ID to the Integer that ProtocolData.ntohi reads from that ID's
	 * first bytes; guarded by this object's lock in add2Connection and remove2Connection.
	 */
	HashMap sis = new HashMap();
	SocketUser user;

	int sync;
	Calendar now;
	
	boolean pf; // pollingflag

	public DeviceInformation()
	{
		this.setOnline(false, 0);
	}
	
	/**
	 * Deep-copies registration data plus ea, mac, the connection type and counters, ar, ddar and
	 * upf; online, macid, session, the flags and the connection table keep their defaults.
	 */
	DeviceInformation(DeviceInformation di)
	{
		copyRegInformation(di);
		this.ea = copyBytes(di.ea);
		
		this.mac = copyBytes(di.mac);
		setSocketUser(di.getSocketUser());
		this.ct = di.ct;
		
		this.conmaxnum = di.conmaxnum;
		this.concount = di.concount;
		this.ar = copyBytes(di.ar);
		this.ddar = copyBytes(di.ddar);
		this.upf = copyBytes(di.upf);
	}
	
	/**
	 * Deep copy of the full registration record; unlike copyRegInformationFrom it also takes pi,
	 * tmpdir, tmpupc, tmpusc and webDirectURL. The socket user is replaced only when the source
	 * has one, so a null never clears it.
	 */
	void copyRegInformation(DeviceInformation di)
	{
		ip = di.ip;
		ip2 = copyBytes(di.ip2);
		ip2_v6 = copyBytes(di.ip2_v6);
		
		dt = di.dt;
		at = di.at;
		hp = di.hp;
		hsp = di.hsp;
		lp = copyInts(di.lp);
		bw = copyBytes(di.bw);
		dn = copyBytes(di.dn);
		mn = copyBytes(di.mn);
		dd = copyBytes(di.dd);
		pats = copyBytes(di.pats);
		upc = copyBytes(di.upc);
		usc = copyBytes(di.usc);
		usd = copyBytes(di.usd);
		ds = di.ds;
		
		szCCSevIP = di.szCCSevIP;
		szUsingIP = di.szUsingIP;
		usingIP = copyBytes(di.usingIP);
		szDisplayIP = di.szDisplayIP;
		
		pi = copyBytes(di.pi);
		
		tmpdir = copyBytes(di.tmpdir);
		tmpupc = copyBytes(di.tmpupc);
		tmpusc = copyBytes(di.tmpusc);
		
		webDirectURL = copyBytes(di.webDirectURL);
		
		sync = di.sync;
		
		installinfo = copyBytes(di.installinfo);
		oldinstallinfo = copyBytes(di.oldinstallinfo);
		statusinfo = copyBytes(di.statusinfo);
		updateInfo = copyBytes(di.updateInfo);
		binstInfoUpdate = di.binstInfoUpdate;
		bsttsInfoUpdate = di.bsttsInfoUpdate;
		szRootNID = di.szRootNID;
		szPortNIDs = di.szPortNIDs;
		szConflictIDs = di.szConflictIDs;
		updateFlag = di.updateFlag;
		
		monitinfo = copyBytes(di.monitinfo);
		updateMonitInfo = copyBytes(di.updateMonitInfo);
		bmonitInfoUpdate = di.bmonitInfoUpdate;
		
		registeredServID = di.registeredServID;
		
		mngwebip = copyBytes(di.mngwebip);
		mnghttps = di.mnghttps;
		
		fwversion = copyBytes(di.fwversion);
		ccversion = copyBytes(di.ccversion);
		
		szFWVersion = di.szFWVersion;
		szCCVersion = di.szCCVersion;
		
		extinfo = copyBytes(di.extinfo);
		szIPv6 = di.szIPv6;
		szVer = di.szVer;
		
		if(di.getSocketUser() != null) setSocketUser(di.getSocketUser());
	}
	
	/**
	 * Used by DeviceManager.registerDevice to refresh a stored entry from a newly arrived one; it
	 * leaves pi, the tmp arrays and webDirectURL alone, so the stored entry's login identity is
	 * kept.
	 */
	void copyRegInformationFrom(DeviceInformation di)
	{
		ip = di.ip;
		ip2 = copyBytes(di.ip2);
		ip2_v6 = copyBytes(di.ip2_v6);
		
		dt = di.dt;
		at = di.at;
		hp = di.hp;
		hsp = di.hsp;
		lp = copyInts(di.lp);
		bw = copyBytes(di.bw);
		dn = copyBytes(di.dn);
		mn = copyBytes(di.mn);
		dd = copyBytes(di.dd);
		pats = copyBytes(di.pats);
		upc = copyBytes(di.upc);
		usc = copyBytes(di.usc);
		usd = copyBytes(di.usd);
		ds = di.ds;
		
		szCCSevIP = di.szCCSevIP;
		szUsingIP = di.szUsingIP;
		usingIP = copyBytes(di.usingIP);
		szDisplayIP = di.szDisplayIP;
		
		fwversion = copyBytes(di.fwversion);
		ccversion = copyBytes(di.ccversion);
		
		szFWVersion = di.szFWVersion;
		szCCVersion = di.szCCVersion;
		
		registeredServID = di.registeredServID;
		
		mngwebip = copyBytes(di.mngwebip);
		mnghttps = di.mnghttps;
		
		installinfo = copyBytes(di.installinfo);
		oldinstallinfo = copyBytes(di.oldinstallinfo);
		statusinfo = copyBytes(di.statusinfo);
		updateInfo = copyBytes(di.updateInfo);
		binstInfoUpdate = di.binstInfoUpdate;
		bsttsInfoUpdate = di.bsttsInfoUpdate;
		szRootNID = di.szRootNID;
		szPortNIDs = di.szPortNIDs;
		szConflictIDs = di.szConflictIDs;
		updateFlag = di.updateFlag;
		
		monitinfo = copyBytes(di.monitinfo);
		updateMonitInfo = copyBytes(di.updateMonitInfo);
		bmonitInfoUpdate = di.bmonitInfoUpdate;
		
		sync = di.sync;
		
		extinfo = copyBytes(di.extinfo);
		szIPv6 = di.szIPv6;
		szVer = di.szVer;
		
		if(di.getSocketUser() != null) setSocketUser(di.getSocketUser());
	}
	
	/**
	 * Narrower refresh: it takes addresses, type, HTTPS port, names and versions, but not auth
	 * type, HTTP port, lp, credentials, status or the socket user.
	 */
	void copyUpdateInfoFrom(DeviceInformation di)
	{
		ip = di.ip;
		ip2 = copyBytes(di.ip2);
		ip2_v6 = copyBytes(di.ip2_v6);
		
		dt = di.dt;
		hsp = di.hsp;
		dn = copyBytes(di.dn);
		mn = copyBytes(di.mn);
		dd = copyBytes(di.dd);
		
		fwversion = copyBytes(di.fwversion);
		ccversion = copyBytes(di.ccversion);
		
		szFWVersion = di.szFWVersion;
		szCCVersion = di.szCCVersion;
		
		extinfo = copyBytes(di.extinfo);
		szIPv6 = di.szIPv6;
		szVer = di.szVer;
		szDisplayIP = di.szDisplayIP;
	}
	
	/**
	 * The getters return the stored array itself, while the setters store a copy, so callers must
	 * not modify what the getters return.
	 */
	synchronized byte[] getStatusInfo()
	{
		return statusinfo;
	}
	
	synchronized void setStatusInfo(byte[] input)
	{
		statusinfo = copyBytes(input);
	}
	
	synchronized byte[] getUpdateStatusInfo()
	{
		return updateInfo;
	}
	
	synchronized void setUpdateStatusInfo(byte[] input)
	{
		updateInfo = copyBytes(input);
	}
	
	synchronized byte[] getMonitoringInfo()
	{
		return monitinfo;
	}
	
	synchronized void setMonitoringInfo(byte[] input)
	{
		monitinfo = copyBytes(input);
	}
	
	synchronized byte[] getUpdateMonitoringInfo()
	{
		return updateMonitInfo;
	}
	
	synchronized void setUpdateMonitoringInfo(byte[] input)
	{
		updateMonitInfo = copyBytes(input);
	}
	
	synchronized void add2Connection(byte[] pi)
	{
		// A second add with the same pilot ID replaces the earlier entry, so each ID is counted
		// once by getConnectionNumbers.
		Object id = MyUtils.calcHash(pi);
		int on = ProtocolData.ntohi(pi, 0);
		sis.put(id, new Integer(on));
	}

	synchronized void remove2Connection(byte[] pi)
	{
		Object id1 = MyUtils.calcHash(pi);
		sis.remove(id1);
	}
	
	int getConnectionNumbers()
	{
		return sis.size();
	}
	
	/**
	 * The array holds the Integer values stored by add2Connection, not the hash keys.
	 */
	Object[] getConnections()
	{
		Object socketusers[] = sis.values().toArray();
		return socketusers;
	}
	
	/**
	 * Returns null for null and a new array of the same length otherwise, so the copy shares no
	 * storage with the input.
	 */
	byte[] copyBytes(byte[] input)
	{
		if(input == null) return null;
		byte[] output = new byte[input.length];
		System.arraycopy(input, 0, output, 0, input.length);
		return output;
	}
	
	int[] copyInts(int[] input)
	{
		if(input == null) return null;
		int[] output = new int[input.length];
		System.arraycopy(input, 0, output, 0, input.length);
		return output;
	}
	
	void setSocketUser(SocketUser s)
	{
		user = s;
	}
	
	SocketUser getSocketUser()
	{
		return user;
	}
	
	boolean online = false;
	void setOnline(boolean v, int socketStatus)
	{
		online = v;
		ds = socketStatus;
	}
	
	void setOnlineType(int socketStatus)
	{
		ds = socketStatus;
	}
	
	boolean isOnline()
	{
		return online;
	}
	
	/**
	 * Filled lazily by getMacID and never cleared.
	 */
	String macid = null;
	String getMacID()
	{
		if(macid == null)
			macid = MyUtils.calcHash(mac);
		return macid;
	}
	
	boolean changed = false;
	void setUserProfileChanged(boolean v)
	{
		changed = v;
	}
	
	boolean isUserProfileChanged()
	{
		return changed;
	}
	
	Session session;
	void setSession(Session s)
	{
		this.session = s;
	}
	
	Session getSession()
	{
		return session;
	}
	
	/**
	 * Milliseconds since the epoch at the last refreshDevice; it starts at 0 until refreshDevice
	 * first runs.
	 */
	long lasttimesynctick;
	/**
	 * Records the device's time value together with the local clock at that moment; calcTime and
	 * reviseTime measure from this pair.
	 */
	synchronized void syncTime(int time)
	{
		sync = time;
		now = Calendar.getInstance();
	}
	
	void refreshDevice()
	{
		lasttimesynctick = System.currentTimeMillis();
	}
	
	boolean isDeviceOffline()
	{
		long timeinterval = System.currentTimeMillis() - lasttimesynctick;
		
		// Only a monitored device can time out; for example, a last refresh 50 000 ms ago exceeds
		// 45 000, logs 50 and returns true.
		if(monitorflag)
		{
			if(timeinterval > 45 * 1000)
			{
				DebugCenter.putDebug("device offline - timeinterval = " + timeinterval/1000, 3);
				return true;
			}
		}
		else
		{
			// Keeps the timestamp current while unmonitored, so turning monitoring on later does
			// not report the unmonitored gap as an outage.
			refreshDevice();
		}
		return false;
	}
	
	synchronized Calendar calcTime(int time)
	{
		// With no sync point yet, the given time becomes the sync point, so the first call returns
		// the current local time.
		if(now == null)
		{
			syncTime(time);
		}
		
		// The difference is added as seconds: with sync 1000 taken at local time T, a time of 1060
		// gives T plus 60 s.
		int deltatime = time - sync;
		Calendar nextTime = (Calendar) now.clone();

		nextTime.add(Calendar.SECOND, deltatime);
	
		return nextTime;
	}

	public String toString()
	{
	    String retStr = "";
	    
	    if (mn != null)
	    {
	        retStr = "(type: " + new String(mn) + ", IP: " + szDisplayIP + ")";
	    }
	    
	    return retStr;
	}
	
	void close()
	{
		sis.clear();
	}
	
	synchronized int reviseTime()
	{
		if(now == null)
		{
			DebugCenter.putDebug("Failed to login to device because no device time tick yet!", 1);
			return 0;
		}
		else
		{
			Calendar ctime = Calendar.getInstance();
			// Whole seconds elapsed since the last syncTime, for example 90 when the sync happened
			// 90.4 s ago.
			return (int)((ctime.getTimeInMillis()/1000) - (now.getTimeInMillis()/1000));
		}
	}
	
	void setConnected()
	{
		concount++;
	}
	
	void setDisconnected()
	{
		if(concount > 0) concount--;
	}
	
	int getConnected()
	{
		return concount;
	}
	
	/**
	 * Refreshing first gives a newly monitored device a full 45 s before isDeviceOffline reports
	 * it.
	 */
	void setMonitorFlag(boolean v)
	{
		refreshDevice();
		monitorflag = v;
	}
	
	public String getModelName()
	{
		String retStr = "";
		
		if(mn == null) return retStr;
		
		retStr = new String(mn);
		
		return retStr;
	}

	public String getFamilyModelName()
	{
		String retStr = "";
		
		if(mn == null) return retStr;
		
		retStr = new String(mn);
		// Text before the first '#': "A#B" gives "A", a name without '#' is returned whole, and
		// "#B" gives "".
		String arr[] = retStr.split("#");
		if(arr != null && arr.length > 0)
		{
			retStr = arr[0];
		}
		
		return retStr;
	}
	
	public String getRealModelName()
	{
		String retStr = "";
		
		if(mn == null) return retStr;
		
		retStr = new String(mn);
		// Text after the first '#' up to any next one: "A#B" gives "B", and a name without '#' is
		// returned whole.
		String arr[] = retStr.split("#");
		if(arr != null && arr.length > 1)
		{
			retStr = arr[1];
		}
		
		return retStr;
	}
	
	public String getDeviceName()
	{
		String retStr = "";
		
		if(dn == null) return retStr;
		
		// A leading zero byte selects UTF-16 decoding of everything after the first two bytes;
		// otherwise the platform charset is used. dn must hold at least one byte.
		if(dn[0] == 0)
		{
			try
			{
				// If decoding throws, for example when dn is a single zero byte and the length is
				// -1, the trace is printed and "" is returned.
				retStr = new String(dn, 2, dn.length-2, "UTF-16");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else retStr = new String(dn);
		
		return retStr;
	}
	
	public String getDeviceDescription()
	{
		String retStr = "";
		
		if(dd == null) return retStr;
		
		if(dd[0] == 0)
		{
			try
			{
				retStr = new String(dd, 2, dd.length-2, "UTF-16");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else retStr = new String(dd);
		
		return retStr;
	}
	
	public String getDisplayIP()
	{
		return szDisplayIP;
	}
	
	public String getConnectIP()
	{
	    return szUsingIP;
	}
	
	/**
	 * Returns "" only when ip2 is null; otherwise it returns the same string as getConnectIP.
	 */
	public String getIP()
	{
		//get usingip
		String retStr = "";
		if(ip2 == null) return retStr;
		return szUsingIP;
	}
	
	public String getMAC()
	{
		String retStr = "";
		if(mac == null) return retStr;
		return MyUtils.bytesToHexString(mac, 0, 6);
	}
	
	public int getHttpsPort()
	{
		return hsp;
	}
	
	public String getFWVersion()
	{
		return szFWVersion;
	}
	
	public String getCCVersion()
	{
		return szCCVersion;
	}
	
	public String getServerID()
	{
		return this.registeredServID;
	}
	
	/**
	 * Only the low four bits count: dt 0x23 gives 3.
	 */
	public int getDeviceType()
	{
		return dt & 0xf;
	}

    public void setRegisterFlag(boolean v)
    {
        this.registerflag = v;
    }
    
    public boolean getRegisterFlag()
    {
        return this.registerflag;
    }
    
	public void setSupportFlag(boolean v)
	{
		this.supportflag = v;
	}
	
	public boolean getSupportFlag()
	{
		return this.supportflag;
	}
    
	public byte[] getInstallationInfo()
	{
		return installinfo;
	}
	
	public String getRootDID()
	{
		return szRootNID;
	}
}
