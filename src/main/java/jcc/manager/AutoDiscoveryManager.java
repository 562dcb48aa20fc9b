/*
 * Runs one network discovery pass and returns its finds in a map of lists keyed by device kind.
 * Devices this server already knows are loaded into an IP filter first. The SNMPv1/2c scan, the
 * SNMPv3 scan and the web scan then run in that order, and each address one stage finds is added
 * to the filter, so later stages skip it and an IP lands in at most one list. Each SNMP scan runs
 * locally or is delegated over HTTPS to another server, depending on whether the listener reports
 * that server online. Settings for each scan come from bit flags and fields of
 * Server_info_autodft.
 */
package jcc.manager;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jcc.auth.Server_info_autodft;
import jcc.manager.netdiscover.DiscoverEngine;
import jcc.manager.netdiscover.ScanConfiger;
import jcc.manager.netdiscover.TargetServer;
import jcc.webapp.admin.common.AUUtil;

import tw.com.aten.snmp.snmpWrapper.SnmpDevice;
import tw.com.aten.snmp.snmpWrapper.SnmpSettings;
import tw.com.aten.snmp.snmpWrapper.SnmpWrapper;

public class AutoDiscoveryManager implements Serializable
{
	private MainEventListener mainListener = null;

	private static AutoDiscoveryManager instance = new AutoDiscoveryManager();

	/**
	 * Obtained and initialized in init; it is used only for the web scan, so init must run before
	 * discoveryGeneralAPI.
	 */
	private DiscoverEngine discoveryEngine;

	/**
	 * These keys name the lists in the discovery result; the already-known unregistered devices
	 * are stored under one more key written as a literal.
	 */
	public static final String MAPKey_WebDevices = "TargetServers";
	public static final String MAPKey_SnmpDevices = "SnmpDevices";
	public static final String MAPKey_Snmpv12Devices = "Snmpv12Devices";
	public static final String MAPKey_Snmpv3Devices = "Snmpv3Devices";

	public static AutoDiscoveryManager getInstance()
	{
		return instance;
	}

	public void init(MainEventListener listener)
	{
		this.mainListener = listener;

		discoveryEngine = DiscoverEngine.getInstance();
		discoveryEngine.init(listener);
	}

	/**
	 * Each scan config is null when its option bit is clear, or when the start address is IPv6 for
	 * the SNMP scans, and a null config skips that stage but still puts an empty list under its
	 * key.
	 */
	public synchronized HashMap<String, Object> discoveryGeneralAPI(String beginIP, int ttlNumber, String servID,
									 Server_info_autodft server_info_autodft)
	{
		ScanConfiger scanCfg4Web = getScanCfg4Web(beginIP, ttlNumber, servID, server_info_autodft);
		SnmpSettings scanCfg4Snmpv12 = getScanCfg4Snmpv12(beginIP, ttlNumber, servID, server_info_autodft);
		SnmpSettings scanCfg4Snmpv3 = getScanCfg4Snmpv3(beginIP, ttlNumber, servID, server_info_autodft);

		HashMap<String, Object> result = new HashMap<String, Object>();

		ArrayList<DeviceInformation> devResult = new ArrayList<DeviceInformation>();
		ArrayList<SnmpDevice> snmpResult = new ArrayList<SnmpDevice>();
		ArrayList<TargetServer> webResult = new ArrayList<TargetServer>();

		// IP -> device type of addresses already known, skipped by the scans
		HashMap<String, Integer> ipFilter = new HashMap<String, Integer>();

		// The integer stored per IP records which stage added it (0 to 5 in order below); the
		// shown code only tests whether a key is present.
		Object[] obj = mainListener.getAllOnlineDevices(0);
		if(obj != null)
		{
			for(int i = 0; i < obj.length; i++)
			{
				DeviceInformation ip1 = (DeviceInformation)obj[i];
				ipFilter.put(ip1.getIP(), 0);
			}
		}

		Object[] GenDevobj = mainListener.i2cGetOnlineGenericDevices();
		if(GenDevobj != null)
		{
			for(int i = 0; i < GenDevobj.length; i++)
			{
				GenericDevInfo genericDevInfo = (GenericDevInfo)GenDevobj[i];
				ipFilter.put(genericDevInfo.get_IP(), 1);
			}
		}

		Object[] obj0 = mainListener.getUnregisterDevices(0);
		if(obj0 != null)
		{
			for(int i = 0; i < obj0.length; i++)
			{
				DeviceInformation ip2 = (DeviceInformation)obj0[i];
				// An unregistered device is reported and filtered only when both update flags are
				// set; otherwise its address stays open to the scans below.
				if (ip2.binstInfoUpdate && ip2.bsttsInfoUpdate) {
				    devResult.add(ip2);
				    ipFilter.put(ip2.getIP(), 2);
				}
			}
		}
		result.put("AtenDevices", devResult);
		DebugCenter.putDebug("Discovery ATEN Device: " + devResult.size());

		ArrayList<SnmpDevice> snmpv12Result = new ArrayList<SnmpDevice>();
		if(scanCfg4Snmpv12 != null)
		{
			ArrayList<SnmpDevice> snmpDevice = snmpDiscover(scanCfg4Snmpv12, ipFilter);
			if(snmpDevice != null && snmpDevice.size() > 0)
			{
				for(int i = 0; i < snmpDevice.size(); i++)
				{
					SnmpDevice tmp = snmpDevice.get(i);
					// This check also drops repeated IPs within one scan result, because each
					// accepted address enters the filter at once.
					if(!ipFilter.containsKey(tmp.devIP))
					{
						ipFilter.put(tmp.devIP, 3);
						snmpResult.add(tmp);
						snmpv12Result.add(tmp);
					}
				}
			}
		}
		result.put(MAPKey_Snmpv12Devices, snmpv12Result);
		DebugCenter.putDebug("Discovery SNMPv1/2c Device: " + snmpv12Result.size());


		ArrayList<SnmpDevice> snmpv3Result = new ArrayList<SnmpDevice>();
		if(scanCfg4Snmpv3 != null)
		{
			ArrayList<SnmpDevice> snmpDevice = snmpDiscover(scanCfg4Snmpv3, ipFilter);
			if(snmpDevice != null && snmpDevice.size() > 0)
			{
				for(int i = 0; i < snmpDevice.size(); i++)
				{
					SnmpDevice tmp = snmpDevice.get(i);
					if(!ipFilter.containsKey(tmp.devIP))
					{
						ipFilter.put(tmp.devIP, 4);
						snmpResult.add(tmp);
						snmpv3Result.add(tmp);
					}
				}
			}
		}
		result.put(MAPKey_Snmpv3Devices, snmpv3Result);
		result.put(MAPKey_SnmpDevices, snmpResult);
		DebugCenter.putDebug("Discovery SNMPv3 Device: " + snmpv3Result.size());


		if(scanCfg4Web != null)
		{
			// The web config gets the filter map itself, not a copy, so the engine sees every
			// address found by the earlier stages.
			scanCfg4Web.ipFilter = ipFilter;

			ArrayList<TargetServer> webDevice = discoveryEngine.discoverByWebService(scanCfg4Web);
			if(webDevice != null && webDevice.size() > 0)
			{
				for(int i = 0; i < webDevice.size(); i++)
				{
					TargetServer tmp = webDevice.get(i);
					if(!ipFilter.containsKey(tmp.getIP()))
					{
						ipFilter.put(tmp.getIP(), 5);
						webResult.add(tmp);
					}
				}
			}
		}
		result.put(MAPKey_WebDevices, webResult);
		DebugCenter.putDebug("Discovery HTTP/HTTPS Device: " + webResult.size());

		return result;
	}

	private ArrayList<SnmpDevice> snmpDiscover(SnmpSettings snmpCfg, HashMap<String, Integer> ipFilter)
	{
		ArrayList<SnmpDevice> devices = new ArrayList<SnmpDevice>();

		// When the range is invalid or fully filtered, an empty list is returned and no network
		// request is made.
		ArrayList<String> snmpIPRange = getDiscoveryIPList(snmpCfg.beginIP, snmpCfg.endIP, ipFilter);
		if(snmpIPRange == null || snmpIPRange.size() == 0)
			return devices;

		ArrayList<SnmpDevice> snmpResult = new ArrayList<SnmpDevice>();

		// A non-null reply for servID means that server is online, so the scan is delegated to it;
		// otherwise it runs here.
		ExchangeServerInfo infoOnline = mainListener.i2cGetOnlineCCServerInfo(snmpCfg.servID);
		if(infoOnline != null)//remote server
			snmpResult = snmpDiscoverRemote(infoOnline, snmpCfg, snmpIPRange);
		else//local server
			snmpResult = snmpDiscoverLocal(snmpCfg, snmpIPRange);

		for(int i = 0; i < snmpResult.size(); i++)
			devices.add(snmpResult.get(i));

		return devices;
	}

	private ArrayList<SnmpDevice> snmpDiscoverLocal(SnmpSettings snmpCfg, ArrayList<String> snmpIPRange)
	{
		// Each entry is split on '#' into four fields passed to addScanOID; each groupList entry
		// below splits into three fields for addScanGroup.
		String oidList[] ={"autoBasic#1.3.6.1.4.1.21317.1.3.2.2.20.1.0#1#0",
						   "autoRating#1.3.6.1.4.1.21317.1.3.2.2.20.2.0#1#0",
						   "model#1.3.6.1.4.1.21317.1.3.2.2.2.1.1.0#1#0",
						   "name#1.3.6.1.4.1.21317.1.3.2.2.2.1.2.0#1#0",
						   "UUID#1.3.6.1.4.1.21317.1.3.2.2.3.4.1.0#1#0",
						   "portnum#1.3.6.1.4.1.21317.1.3.2.2.2.1.13.0#1#0",};

		String groupList[] ={"cldname#1.3.6.1.4.1.21317.1.3.2.2.2.2.10.1.2#2",
							 "cldpowerst#1.3.6.1.4.1.21317.1.3.2.2.2.1.5.1.2#2"};

		// Fetch data from the device
		SnmpWrapper snmpWrapper = new SnmpWrapper();
		for(int i = 0; i < oidList.length; i++)
		{
			String[] tmp = oidList[i].split("#");
			snmpWrapper.addScanOID(tmp[0], tmp[1], tmp[2], tmp[3]);
		}
		for(int i = 0; i < groupList.length; i++)
		{
			String[] tmp = groupList[i].split("#");
			snmpWrapper.addScanGroup(tmp[0], tmp[1], tmp[2]);
		}

		ArrayList<SnmpDevice> snmpResult = snmpWrapper.DiscoverSnmpDevice(snmpIPRange, snmpCfg.port, snmpCfg.snmpVer,
  				  snmpCfg.community, snmpCfg.authType, snmpCfg.privType, snmpCfg.username, snmpCfg.authPSW, snmpCfg.privPSW, snmpCfg.timeout, 3);

		return snmpResult;
	}

	private ArrayList<SnmpDevice> snmpDiscoverRemote(ExchangeServerInfo info, SnmpSettings snmpCfg, ArrayList<String> snmpIPRange)
	{
		String ipList = "";

		// Addresses are joined with ';' including a trailing one, e.g. two IPs give "a;b;".
		for(int i = 0; i < snmpIPRange.size(); i++)
			ipList += snmpIPRange.get(i) + ";";

		ArrayList<SnmpDevice> snmpDevices = new ArrayList<SnmpDevice>();

		String serverIP = info.getServerIP();
		int serverPort = info.getHttpsPort();
		String serverUrl = "";
		if(serverIP.indexOf(":") > -1)
			serverUrl = "https://" + "[" + serverIP + "]" + ":" + serverPort + "/ccadmin/mgrsvr.srv";
		else
			serverUrl = "https://" + serverIP + ":" + serverPort + "/ccadmin/mgrsvr.srv";

		int admTestTmout = 2046;
		String adminIP = snmpCfg.beginIP + "-" + snmpCfg.endIP;
		int adminPort = snmpCfg.port;
		int snmpVersion = snmpCfg.snmpVer;
    	String adminCom = snmpCfg.community;
    	String adminUsrname = snmpCfg.username;
		int admAuthType = snmpCfg.authType;
		int admPrivType = snmpCfg.privType;
		String adminAuthPsw = snmpCfg.authPSW;
		String adminPrivPsw = snmpCfg.privPSW;
		int tmout = snmpCfg.timeout;

		String sendStr;
		try
		{
			// The credentials are URL-encoded so '&' or '=' inside them cannot break the query. An
			// encoding exception returns the empty list. ADMINIP carries the whole range as
			// "begin-end" alongside the filtered IPList.
			sendStr = "type=" + 33 + "&TYPE=" + "SNMPSCAN" + "&ADMTEST=" + "false" + "&ADMCCTYPE=" + admTestTmout +
	        		"&ADMINIP=" + adminIP + "&ADMINPORT=" + adminPort + "&CONTYPE=" + snmpVersion +
	        		"&RC=" + URLEncoder.encode(adminCom, "UTF-8") + "&ADMINUSRNAME=" + URLEncoder.encode(adminUsrname, "UTF-8") +
	        		"&AUTHPTL=" + admAuthType + "&AUTHPSW=" + URLEncoder.encode(adminAuthPsw, "UTF-8") +
	        		 "&PRIVPTL=" + admPrivType + "&PRIVPSW=" + URLEncoder.encode(adminPrivPsw, "UTF-8") +
	        		 "&ADMINTMOUT=" + tmout + "&IPList=" + ipList;
		}
		catch(Exception ex)
		{
			return snmpDevices;
		}

	    UtilSend sendOut = new UtilSend();
	    sendOut.initPostConnection(serverUrl);
	    // The reply is URL-decoded; ERR-1 and ERR-2 yield an empty list, and otherwise each line
	    // should hold one encoded SnmpDevice. Lines that fail to decode are skipped silently.
	    String result = AUUtil.urldecode(sendOut.postDataRemote(sendStr));
	    if(result == null || result.length() == 0)
	    	return snmpDevices;
	    else
	    {
	    	if(result.equalsIgnoreCase("ERR-1"))
	    		return snmpDevices;
	    	else if(result.equalsIgnoreCase("ERR-2"))
	    		return snmpDevices;
	    	else
	    	{
	    		String[] rsp = result.split("\n");
	    		for(int i = 0; i < rsp.length; i++)
	    		{
	    			try
	    			{
	    				SnmpDevice obj = (SnmpDevice)MyUtils.getObjectfromString(rsp[i]);
	    		    	snmpDevices.add(obj);
	    			}
	    			catch (Exception e)
	    			{

	    			}
	    		}
	    	}
	    }

		return snmpDevices;
	}

	private ScanConfiger getScanCfg4Web(String beginIP, int ttlNumber, String servID,
							 Server_info_autodft server_info_autodft)
	{
		ScanConfiger scanCfg = new ScanConfiger();

		// Bit 4 of dftopt enables the web scan; bits 1 and 2 enable the SNMPv1/2c and SNMPv3
		// scans.
		if((server_info_autodft.get_dftopt() & 4) == 4)
		{
			scanCfg.startIP = beginIP;
			scanCfg.ttlNumber = ttlNumber;
			scanCfg.ccServerID = servID;

			// A web_sel other than 0 or 1 leaves port and protocol at whatever ScanConfiger sets
			// by default.
			if(server_info_autodft.get_web_sel() == 0)
			{
				scanCfg.port = server_info_autodft.get_web_httpport();
				scanCfg.protocol = "http";
			}
			else if(server_info_autodft.get_web_sel() == 1)
			{
				scanCfg.port = server_info_autodft.get_web_httpsport();
				scanCfg.protocol = "https";
			}

			// A colon after the first character marks the start address as IPv6.
			if(scanCfg.startIP.indexOf(":") > 0)
				scanCfg.ipVersion = "IPv6";
	    	else
	    		scanCfg.ipVersion = "IPv4";

			return scanCfg;
		}

		return null;
	}

	private SnmpSettings getScanCfg4Snmpv12(String beginIP, int ttlNumber, String servID,
			                 Server_info_autodft server_info_autodft)
	{
		if(beginIP.contains(":"))
			return null;

		SnmpSettings scanCfg4Snmp = new SnmpSettings();

		if((server_info_autodft.get_dftopt() & 1) == 1)
		{
			scanCfg4Snmp.servID = servID;
			scanCfg4Snmp.beginIP = beginIP;
			scanCfg4Snmp.endIP = getEndIPAddr(beginIP, ttlNumber);
			scanCfg4Snmp.port = server_info_autodft.get_snmpv12admPort();
			scanCfg4Snmp.community = server_info_autodft.get_snmpv12_C();
			scanCfg4Snmp.timeout = server_info_autodft.get_snmpv12_Tmout();

			// A snmpv12_sel of 7 selects SNMP version 1; any other value selects version 2.
			if(server_info_autodft.get_snmpv12_sel() == 7)
				scanCfg4Snmp.snmpVer = 1;
			else
				scanCfg4Snmp.snmpVer = 2;

			return scanCfg4Snmp;
		}

		return null;
	}

	private SnmpSettings getScanCfg4Snmpv3(String beginIP, int ttlNumber, String servID,
			                              Server_info_autodft server_info_autodft)
	{
		if(beginIP.contains(":"))
			return null;

		SnmpSettings scanCfg4Snmp = new SnmpSettings();

		if((server_info_autodft.get_dftopt() & 2) == 2)
		{
			scanCfg4Snmp.servID = servID;
			scanCfg4Snmp.beginIP = beginIP;
			scanCfg4Snmp.endIP = getEndIPAddr(beginIP, ttlNumber);
			scanCfg4Snmp.port = server_info_autodft.get_snmpv3_admport();
			// A non-numeric protocol string throws NumberFormatException, which is not caught
			// here, so the whole discovery call fails.
			scanCfg4Snmp.authType = Integer.parseInt(server_info_autodft.get_snmpv3_authptl());
			scanCfg4Snmp.privType = Integer.parseInt(server_info_autodft.get_snmpv3_privptl());
			scanCfg4Snmp.authPSW = server_info_autodft.get_snmpv3_authpsw();
			scanCfg4Snmp.privPSW = server_info_autodft.get_snmpv3_privpsw();
			scanCfg4Snmp.username = server_info_autodft.get_snmpv3_usrname();
			scanCfg4Snmp.timeout = server_info_autodft.get_snmpv3_Tmout();
			scanCfg4Snmp.snmpVer = 3;

			return scanCfg4Snmp;
		}

		return null;
	}

	private String getEndIPAddr(String beginIP, int ttlNumber)
	{
		// Computes the last address of a range of ttlNumber addresses starting at beginIP, varying
		// only the final group. For example, a start ending in .10 with ttlNumber 20 gives 30,
		// then .29, so the range covers exactly 20 addresses.
		String ipaddr = beginIP;
		int colon= beginIP.lastIndexOf(":");
	  	int dot = beginIP.lastIndexOf(".");
	  	try
	  	{
	  		if(dot >= 0)
	  		{
		  		String prefix = beginIP.substring(0, dot + 1);
		  		int endmost = Integer.parseInt(beginIP.substring(dot + 1));
	  			// The sum is capped at 255 before subtracting one: a start of .250 with ttlNumber
	  			// 10 ends at .254.
	  			if((endmost + ttlNumber) > 255)
	  				endmost = 255;
	  			else
	  				endmost += ttlNumber;
	  			ipaddr = prefix + (endmost - 1);
	  		}
	  		else if(colon >= 0)
	  		{
		  		String prefix = beginIP.substring(0, colon + 1);
		  		int endmost = Integer.parseInt(beginIP.substring(colon + 1), 16);
	  			if((endmost + ttlNumber) > 65535)
	  				endmost = 65535;
	  			else
	  				endmost += ttlNumber;
	  			ipaddr = prefix + Integer.toHexString(endmost - 1);
	  		}
	  	}
	  	catch(Exception ex)
	  	{
	  		// On a parse failure beginIP is returned unchanged, so the range collapses to that
	  		// single address.
	  		ex.printStackTrace();
	  	}

		return ipaddr;
	}

	//only support ipv4
	private ArrayList<String> getDiscoveryIPList(String beginIP, String endIP, HashMap<String, Integer> ipFilter)
	{
		if(beginIP == null || beginIP.length() == 0)
			return null;

		// Begin and end must share everything up to the last dot, or null is returned. A missing
		// endIP scans to .255. For example, .10 to .29 gives 20 candidates minus those already in
		// the filter.
		int beginVal = Integer.parseInt(beginIP.substring(beginIP.lastIndexOf(".") + 1));
		String prefix = beginIP.substring(0, beginIP.lastIndexOf(".") + 1);
		int endVal = 255;
		if(endIP != null && endIP.length() > 0)
		{
			endVal = Integer.parseInt(endIP.substring(endIP.lastIndexOf(".") + 1));
			if(!prefix.equals(endIP.substring(0, endIP.lastIndexOf(".") + 1)))
				return null;
		}

		// A reversed range or an end above 255 returns null, which snmpDiscover treats like an
		// empty list.
		if(beginVal > endVal || endVal > 255)
			return null;

		ArrayList<String> list = new ArrayList<String>();
		for(int i = beginVal; i <= endVal; i++)
		{
			String currentIP = prefix + i;
			if(ipFilter.containsKey(currentIP))
				continue;
			else
				list.add(currentIP);
		}

		return list;
	}
}
