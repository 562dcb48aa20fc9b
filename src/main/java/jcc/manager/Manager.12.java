package jcc.manager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import jcc.webapp.admin.action.devices.deviceInstallcfg;
import jcc.webapp.admin.common.AUUtil;
import jcc.webapp.admin.common.devStatusMgr;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class Manager extends TimerTask implements MainEventListener{
	
	SocketManager sockmanager;
	DeviceManager devicemanager;
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	TaskManager taskmanager;
	SnmpAgent snmpagent;
	SnmpManager snmpmanager;
	
	NetworkManager network;
	HashMap map4nid2mac = new HashMap();
	HashMap map4nid2portid = new HashMap();
	
	int servicesStatus[];
	
	@Override
	public int t2cRestoreConfigAccountInfo(
			int session, 
			String DeviceIDs,
			String szusername, 
			String szpassword, 
			byte[] configinfo
			)
	{
		int error = 0;
		byte[] macbyte = null;
		DeviceInformation dev;
		Object devlist[]; 
		DeviceInformation tmpdevice;
		Session sess = sessionmanager.getSession(session);
		if(sess == null){
			error = -1;
			return error;
		}
		else {
			// Keyed by MAC, because several NIDs in DeviceIDs can resolve to the same device.
			HashMap onlinemaclist = new HashMap();
			// DeviceIDs is a newline-separated list of NIDs. NIDs with no known MAC are skipped,
			// and if none resolve, 0 is returned without doing anything.
			String[] macidarray = DeviceIDs.split("\n");
			for (int i = 0; i < macidarray.length; i++) {
				macbyte = getMacByNID(macidarray[i]);
				if(macbyte == null)
					continue;
				dev = devicemanager.getOnlineDevice(macbyte);
				if(dev != null && (DeviceInformation)onlinemaclist.get(dev.getMacID()) == null)
					onlinemaclist.put(dev.getMacID(), dev);
			}
			
			devlist = onlinemaclist.values().toArray();
			// only the first online device is handled; every path leaves the loop
			for (int i = 0; i < devlist.length; i++) {
				dev = (DeviceInformation) devlist[i];
				String serid = dev.registeredServID;
				// -7: the device is registered to another exchange server.
				if(!exchangemanager.isLocalExchangeServer(serid))
				{
					error = -7;
					break;					
				}
				if(dev.isOnline())
				{
					// The session's own device is preferred. -2 means the post failed; -3 means
					// the socket user is not a DeviceUser.
					tmpdevice = sess.getPLCDevice(dev.mac);
					if(tmpdevice != null)
					{
						tmpdevice.copyRegInformationFrom(dev);
						boolean ret = false;
						if(dev.getSocketUser() instanceof DeviceUser) {
							ret = this.postRestore2Device(tmpdevice, szusername, szpassword, configinfo);
							if(!ret){
								error =-2;
								DebugCenter.putDebug("Failed to post to device to do restore config/account info " + tmpdevice.toString(), 0);
								break;
							}
						}
						else {
							error = -3;
						}
						break;
					}
					
					// Falls back to a task-user login to the device. -4 means the post failed.
					tmpdevice = taskuserLoginDevice(session, dev.mac);
					if(tmpdevice != null)
					{
						tmpdevice.copyRegInformationFrom(dev);
						if(dev.getSocketUser() instanceof DeviceUser) {
							boolean ret = this.postRestore2Device(tmpdevice, szusername, szpassword, configinfo);
							if(!ret){
								DebugCenter.putDebug("Failed to post to device to do restore config/account info " + tmpdevice.toString(), 0);
								error = -4;
								break;
							}
							break;
						}
					}
					// -5 is reached when no device could be obtained, or when the logged-in
					// device's socket user is not a DeviceUser. -6 means the device is offline.
					error = -5;
					break;
				}
				else
				{
					error = -6;
					break;
				}
				
			}
		}
		
		return error;
	}
	
	@Override
	public int t2cCheckRemoteCCServerStatus(String ccsvr)
	{
		// 1 when the server is online, 0 otherwise.
		ExchangeServerInfo dcc = exchangemanager.getOnlineExchangeServer(ccsvr);
		if(dcc == null){
			return 0;
		}
		else {
			return 1;
		}
	}
	@Override
	public int t2cTaskStatusUpdate(int tskid, byte[] data) {
		
		// The status is pushed to the other servers as coming from the local server. The method
		// always returns 0.
		ExchangeServerInfo localServerInfo = exchangemanager.getLocalServerInfo();
		exchangemanager.updateRealtimeData2CCServers(localServerInfo, 4, tskid, data);
		
		return 0;
	}
	
	
	@Override
	public void e2cUpdateTaskStatus(ExchangeServerInfo ccServer, byte[] data, boolean updateDB) {
		
		// The update is scheduled as job 11 through DelayTimerJobs rather than done here.
		DelayTimerJobs dj = new DelayTimerJobs();
		dj.setTaskServerInfo(ccServer.m_ID, ccServer.m_IP, ccServer.m_httpsport, data);
		dj.start(this, 11, 100);	
	}
	
	@Override
	public  void i2cUpdateTaskStatusNow(
			String systemID,
			String serverconnect,
			int taskid, 
			byte[] data
			)
	{
		taskmanager.refreshReplicateTaskWaitTime(systemID, serverconnect, taskid, data);
	}
	
	@Override
	public  void i2cUpdateTaskStatusServerRegister(
			String systemID,
			String serverconnect,
			int taskid, 
			byte[] data
			)
	{
		taskmanager.refreshReplicateTaskWaitTime(systemID, serverconnect, taskid, data);
	}
	
	
	@Override
	public ExchangeServerInfo t2cGetCCServerInfo(String serverID)
	{
		// Null is returned when the server is neither online nor known.
		ExchangeServerInfo dcc = new ExchangeServerInfo();
		
		if(exchangemanager.isLocalExchangeServer(serverID)){
			// For the local server, m_IP is overwritten on the object returned by
			// getLocalServerInfo with the current local IPv4.
			dcc = exchangemanager.getLocalServerInfo();
			String ip = network.getMyLocalIPv4();
			dcc.m_IP = ip;
		}
		else {
			dcc = exchangemanager.getOnlineExchangeServer(serverID);
			if(dcc == null)
				dcc = exchangemanager.getExchangeServer(serverID);
		}		
		return dcc;
	}

	
	/**
	 * Returns false on an empty reply. Only the first 6 bytes of macaddress are sent, as hex.
	 */
	boolean postLogintoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			DeviceInformation di)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    UtilParse response = new UtilParse(1, session, szusername, szpassword, md, server_address, server_port);
		
		String value = response.PostComm();
		
		if(!value.equals("")) {
			response.setValue(value);
			String piinfo = response.getValue("PI");
			String tmpdir = response.getValue("DIR");
			String upcode = response.getValue("UPC");
			String uscode = response.getValue("USC");
			
			// di.pi must already hold at least piinfo.length() bytes, and its remaining bytes are
			// left as they were. Lengths are counted in chars, so the values must be single-byte
			// in the default charset.
			System.arraycopy(piinfo.getBytes(), 0, di.pi, 0, piinfo.length());
			
			di.tmpdir = new byte[tmpdir.length()];
			System.arraycopy(tmpdir.getBytes(), 0, di.tmpdir, 0, tmpdir.length());
			di.tmpupc = new byte[upcode.length()];
			System.arraycopy(upcode.getBytes(), 0, di.tmpupc, 0, upcode.length());
			di.tmpusc = new byte[uscode.length()];
			System.arraycopy(uscode.getBytes(), 0, di.tmpusc, 0, uscode.length());	
			
			ret = true;
		}
	    
		return ret;
	}
	boolean postLoginDeviceDirectAccesstoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			DeviceInformation di,
			int sockettype, 
			int userlevel,
			int height
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    UtilParse response = new UtilParse(21, session, szusername, szpassword, md, server_address, server_port, sockettype, userlevel);
		
		String vs = response.PostWebURLComm(height);
		
		if(!vs.equals(""))
		{
			di.webDirectURL = new byte[vs.length()];
			System.arraycopy(vs.getBytes(), 0, di.webDirectURL, 0, vs.length());
			ret = true;
		}
	    	   	    
		return ret;
	}
	boolean postOPtoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			byte[] itemdata,
			byte[] bindata
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    String itdata = new String(itemdata);
	    String stbindata;
		
	    String value;
	    
	    // A null bindata is sent as an empty string.
	    if(bindata == null)
	    	stbindata = "";
	    else
	    	stbindata = new String(bindata);
	    
	    UtilParse response = new UtilParse(2, session, szusername, szpassword, md, server_address, server_port, itdata, stbindata);
		
		value = response.PostOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}

	boolean postSysMacrotoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			byte[] itemdata
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    String itdata = new String(itemdata);
		
	    String value;
	    
	    UtilParse response = new UtilParse(999999, 
	    		session, szusername, szpassword, md, server_address, server_port, itdata, "");
		
		value = response.PostOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}

	boolean postRedundantOPtoRemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			byte[] macaddress, 
			byte[] itemdata,
			byte[] bindata,
			int des,
			int ver
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);
	    
	    String itdata = new String(itemdata);
	    String stbindata;
		
	    String value;
	    
	    if(bindata == null)
	    	stbindata = "";
	    else
	    	stbindata = new String(bindata);
	    
	    // This UtilParse constructor takes ver before des.
	    UtilParse response = new UtilParse(20, session, szusername, szpassword, md, server_address, server_port, itdata, stbindata, ver, des);
		
		value = response.PostReduntOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}
	
	boolean postRedundantPowerOPtoLocalSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			String szpassword, 
			String dcname, 
			int operation,
			int delay,
			int param
			)
	{
		boolean ret = false;
		
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String value;
	    
	    // This constructor takes the port first and the password after dcname.
	    UtilParse response = new UtilParse(
	    		server_port, server_address, session, szusername, dcname, szpassword, operation, param, delay);
		
		value = response.PostPowerOPComm();
		
		if(!value.equals("")) 
		{
			ret = true;
		}

	    return ret;
	}

	
	boolean postDeleteDevice2RemoteSvr(
			ExchangeServerInfo dcc, 
			int session, 
			String szusername, 
			byte[] macaddress
			)
	{
	    String server_address = dcc.m_IP;
	    int server_port = dcc.m_httpsport;
	
	    String md = MyUtils.bytesToHexString(macaddress, 0, 6);

	    return true;
	}
	
	/**
	 * Always posts to loopback; dcc supplies only the https port. An empty body is only logged, so
	 * false is returned only on IOException.
	 */
	boolean postDBSynchFinish2LocalServlet(
			ExchangeServerInfo dcc,
			int role
			)
	{
		boolean ret = false;
		
	    String server_address = "127.0.0.1";
	    int server_port = dcc.m_httpsport;
		    
	    Protocol httpsProtocol = new Protocol("https", new jcc.manager.SSLSocketFactory(), server_port);

	    HttpClient httpclient = new HttpClient();
	    httpclient.getHostConfiguration().setHost(server_address, server_port, httpsProtocol);
            
	    String targetURL = "/ccadmin/mgrsvr.srv";
	    
	    targetURL += "?type=7&ROLE=" + String.valueOf(role);

		PostMethod httppost = new PostMethod(targetURL);

		try {
			String xmlcontent;

			httpclient.executeMethod(httppost);
			xmlcontent = httppost.getResponseBodyAsString();

			if (xmlcontent.equals("")) {
				DebugCenter.putDebug("Reload merging failure", 0);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return ret;
		}

		ret = true;
		return ret;
	
	}
	

	/**
	 * Returns -1 on connection or registration failure, 0 when the master answers "License
	 * Limited", and 1 when the master is registered here.
	 */
	int postAutoRegisterRequest2Master(
			ExchangeServerInfo dcc_master,
			ExchangeServerInfo dcc_slave
			)
	{
		int ret = 0;
		
		String svrip_master = dcc_master.m_IP;
		int svrport_master = dcc_master.m_httpsport;
		String szusername = "";
		String szpassword = "";
		String slaves = "";
		
		int mngport_S = dcc_slave.m_managerport;
		int httpsport_S = dcc_slave.m_httpsport;
		String svrname_S = dcc_slave.m_Name;
		String svrid_S = dcc_slave.m_ID;
		
		String urlserver;
		// IPv6 literals contain ':' and must be bracketed in a URL.
		if(svrip_master.indexOf(":") > -1) {
			urlserver = "https://" + "[" + svrip_master + "]" + ":" + svrport_master + "/ccadmin/mgrsvr.srv";
		}
		else {
			urlserver = "https://" + svrip_master + ":" + svrport_master + "/ccadmin/mgrsvr.srv";
		}
		
		int type = 5;
		
		int postitem = 2;
		UtilSend httpssend = new UtilSend();
		postitem = httpssend.initPostConnection(urlserver);
		if(postitem < 0) {
			System.out.println("Failed to post the request to remote server: " + svrip_master + " : " + svrport_master);
			return -1;
		}
		
		String input = null;
		
		String requestdata = "";
		requestdata = "type=" + type + "&AUTO=1&HTPS_PORT=" +
			httpsport_S + "&MNG_PORT=" + mngport_S + "&SVRNAME=" + 
				AUUtil.urlencode(svrname_S)+ "&SVRID=" + svrid_S + 
				"&USERNAME=" + szusername + "&PASSWORD=" + szpassword +
				"&OTP=&MASTER_IP=" +
				svrip_master + "&MASTER_PORT=" + svrport_master +
				"&SLAVES=" + slaves;	
		
		try {
			
			input = httpssend.postDataRemote(requestdata);
			String ipcontent;
			
			ipcontent = URLDecoder.decode(input, "UTF-8");
			if(ipcontent.equals("")) {
				DebugCenter.putDebug("automatically register post slave failure", 0);
				return -1;
			}
			else {
				if(ipcontent.equalsIgnoreCase("License Limited")) {
					ret = 0;
				}
				else {
					// Expected reply: id,name,https port,manager port,lib path,session id.
					// i2cRegisterServerInfo takes the manager port before the https port.
					String[] st = ipcontent.split(",");
					int serid = Integer.parseInt(st[0]);
					String sername = st[1];
					int https = Integer.parseInt(st[2]);
					int manport = Integer.parseInt(st[3]);
					String userlibptah = st[4];
					String sesionid = st[5];
					
					if(this.i2cRegisterServerInfo(serid, sername, manport, https, userlibptah, sesionid) < 0){
						DebugCenter.putDebug("automatically register create master failure", 0);
						return -1;
					}
					ret = 1;
				}
			}
						
		}
		catch (UnsupportedEncodingException e) {
			return -1;
		}
		
		return ret;
	}

	boolean postFirmwareUpgrade2Device(DeviceInformation dev, String fwpath,
			String prefix, String postpath) {
		boolean ret = false;

		String folderpath = postpath; 
		String deviceIDStr = new String(dev.pi, 0, dev.pi.length).trim();
		// Each '#' in prefix becomes the device ID from pi, e.g. "fw_#.bin" with ID "A1" gives
		// "fw_A1.bin". An empty reply means the upload failed.
		String filename = prefix.replace("#", deviceIDStr);

		UtilFile response = new UtilFile("", folderpath);

		deviceIDStr = response.PostFileToDevice(dev.getConnectIP(), dev.hsp,
				fwpath, filename);
		if (deviceIDStr.equalsIgnoreCase("")) {
			DebugCenter.putDebug("invalid file can not be uploaded", 0);
		} else {
			ret = true;
		}

		return ret;
	}

	byte[] postBackup2Device(DeviceInformation dev,
					String fwpath, String prefix)
	{
		byte[] ret = null;
		
		String deviceIDStr = new String(dev.pi, 0, dev.pi.length).trim();
		String filename = prefix.replace("#", deviceIDStr);
		
	    UtilFile response = new UtilFile("", "");
		
	    // Returns null when the file could not be fetched.
	    ret = response.GetFileFromDevice(dev.getConnectIP(), dev.hsp, fwpath, filename);
		if(ret == null)
		{
			DebugCenter.putDebug("invalid file can not be uploaded", 0);
		}
	
		return ret;
	}
	boolean postRestore2Device(DeviceInformation dev, 
								String szusername, 
								String szpassword, 
								byte[] content
								)
	{
		boolean ret = false;		
		ret = true;
		return ret;
	}

	/**
	 * optionvalue is sent as the whole request body. Returns null if the connection cannot be set
	 * up, otherwise the raw reply.
	 */
	String postRemoteGenericDeviceOP(
			String server_address, 
			int server_port, 
			String sessionid,
			String deviceid,
			int ptype, 
			String optionvalue)
	{
		String value = "";
		
		int postitem = 2;
		UtilSend httpssend = new UtilSend();
		
		String urlserver;
		if(server_address.indexOf(":") > -1) {
			urlserver = "https://" + "[" + server_address + "]" + ":" + server_port + "/ccadmin/mgrsvr.srv";
		}
		else {
			urlserver = "https://" + server_address + ":" + server_port + "/ccadmin/mgrsvr.srv";
		}
		
		postitem = httpssend.initPostConnection(urlserver);
		if(postitem < 0) {
			System.out.println("Failed to post the request to remote server: " + server_address + " : " + server_port);
			return null;
		}
		
		String requestdata = optionvalue;
		
		String input = null;
		input = httpssend.postDataRemote(requestdata);
		
		return input;
	}

	/**
	 * Scratch buffers filled while walking one device's install tree. They are reset at the start
	 * of each build, so only one build may run at a time.
	 */
	String tempDevPortNIDs = "";
	String tempDevDupIDs = "";
	private byte[] redundantCCServersBuf;
		
	/**
	 * Returns -1 if the device is offline. Devices registered to another server are left alone and
	 * 0 is returned.
	 */
	@Override
	public int e2cResetDeviceDongleID(byte[] mac, String dongleID) {

		int ret = 0;

		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if (dev == null)
			return -1;

		String serID = dev.registeredServID;
		if (!exchangemanager.isLocalExchangeServer(serID))
			return ret;

		DeviceUser user = (DeviceUser) dev.getSocketUser();
		if (user != null) {
			try {
				// The user lock is released on both the normal and the exception path.
				user.acquire();
				user.resetDeviceDongleID(dongleID);
				user.release();

			} catch (Exception e) {
				user.release();
			}
		}

		return ret;
	}
	
	@Override
	public String updateDeviceInstall4PLC(
			byte[] oldinstall, 
			byte[] newinstall, 
			String id, 
			String ipheader, 
			String nat,
			DeviceInformation dev)
	{
		return internalUpdateDeviceInstallation(oldinstall, newinstall, id, ipheader, dev.getDisplayIP(), nat, dev);
	}
	
	/**
	 * Synchronized so that map rebuilds and the shared tempDevPortNIDs/tempDevDupIDs buffers are
	 * never used by two updates at once. A null newinstall means the device went offline; a
	 * non-null one means it is online.
	 */
	private synchronized String internalUpdateDeviceInstallation(
					byte[] oldinstall, 
					byte[] newinstall, 
					String id, 
					String ipheader, 
					String iplocal, 
					String nat,
					DeviceInformation dev)
	{
		String conflictIDs = "";
		byte[] mac = MyUtils.str2mac(id);
		DeviceInformation devinmemory = devicemanager.getOnlineDevice(mac);
		
		// A stale update whose online/offline state no longer matches the device manager is
		// dropped, and null is returned.
		if(devinmemory == null && newinstall != null){
			DebugCenter.putDebug("Device get offline when update the online information", 1);
			return null;
		}
		
		if(devinmemory != null && newinstall == null){
			DebugCenter.putDebug("Device get online again when update the offline informaton", 1);
			return null;
		}
		
		// A device going offline, or replacing an earlier install, drops its old NIDs first. A
		// first install (oldinstall null) has nothing to clear.
		if((newinstall == null) || (oldinstall != null && newinstall != null)) {
			clearMap4NID2MacPortID(id);
		}
		
		
		if(newinstall != null) {
			conflictIDs = buildMap4NID2MacPortID(id);
		}
		
		// The servlet is not told about devices unknown to the device manager, or about devices
		// whose NIDs clash with another device's.
		if(null == devicemanager.getDevice(mac) || conflictIDs.length() > 0) {
			if(conflictIDs.length() > 0) {
				DebugCenter.putDebug("Dongle id conflict at device - " + dev.toString() + ", do not inform servlet its online status.", 1);
			}
		}
		else {
			// A first install that already has conflicts is not reported either. The conflict list
			// is still returned to the caller.
			if(dev.installinfo != null && dev.oldinstallinfo == null && dev.szConflictIDs.length() > 0) {
				DebugCenter.putDebug("Dongle id conflict at device - " + dev.toString() + ", do not inform servlet its offline status because of no updates.", 1);
				return conflictIDs;
			}
			devStatusMgr.InstChange(oldinstall, newinstall, id, ipheader, iplocal, nat);
		}

		return conflictIDs;
	}

	/**
	 * Removes every NID that maps to this MAC, comparing mac.length bytes. map4nid2portid is left
	 * unchanged.
	 */
	private int clearMap4NID2MacPortID(String id)
	{	
		byte[] mac = MyUtils.str2mac(id);
		synchronized(map4nid2mac)
		{
			byte[] macbyte;
			Iterator iter = map4nid2mac.entrySet().iterator(); 
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				macbyte = (byte[]) entry.getValue();
				if(MyUtils.memcmp(macbyte, 0, mac, 0, mac.length) == 0){
					iter.remove();
				}
			}
		}
			
		return 0;
	}

	
	/**
	 * The first MAC to claim a NID keeps it, and later claims are collected as newline-separated
	 * duplicates. Returns null when the device is offline or has no install info.
	 */
	private String buildMap4NID2MacPortID(String id)
	{
		byte[] mac = MyUtils.str2mac(id);
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if(dev != null && dev.installinfo != null)
		{
			deviceInstallcfg devinstall = new deviceInstallcfg(dev.installinfo, 0);
			String id_root = devinstall.getID();
			dev.szRootNID = id_root;
			int devtype = dev.getDeviceType();
			
			tempDevPortNIDs = "";
			tempDevDupIDs = "";
			if(map4nid2mac.containsKey(id_root)) {
				tempDevDupIDs += (id_root + "\n");
			}
			else {
				map4nid2mac.put(id_root, mac);
			}
			
			int childnum = devinstall.getChildNum();
			for(int i = 0; i < childnum; i++){
				deviceInstallcfg deviceInstall = devinstall.getChild(i);
				addNID2MacMap(deviceInstall, deviceInstall.getID(), mac, devtype);
			}
			
			// Port NIDs are kept only for device type 2, as a ';'-separated list.
			if(devtype == 2) {
				dev.szPortNIDs = new String(tempDevPortNIDs);
			}
			
			// Conflicts are reported only for device types of 0 or less. Any positive type clears
			// them.
			if(devtype > 0){
				dev.szConflictIDs = "";
			}
			else {
				dev.szConflictIDs = new String(tempDevDupIDs);
			}
			
			return dev.szConflictIDs;
		}
		
		return null;
	}
	
	/**
	 * Depth-first walk of the install tree. Port IDs are mapped for node types D, P, P1 and P2,
	 * but only "P" nodes count as port NIDs.
	 */
	private int addNID2MacMap(deviceInstallcfg node, String currentid, byte[] mac, int devtype) 
	{
		int nodenum = 0;
		
		if(map4nid2mac.containsKey(currentid)) {
			tempDevDupIDs += (currentid + "\n");
		}
		else {
			map4nid2mac.put(currentid, mac);
		}
		
		String nodetype = node.getNodeType();
		if(nodetype != null && (nodetype.equals("D") || nodetype.equals("P")||
				nodetype.equals("P1") || nodetype.equals("P2"))) {
			
			String portID = node.getPortID();
			if(portID != null && portID.length() > 0){
				map4nid2portid.put(currentid, portID);
			}

			if(devtype == 2) {
				if(nodetype.equals("P")) {
					tempDevPortNIDs += (currentid + ";");
				}
			}
		}
		
		nodenum = node.getChildNum();
		for(int i = 0; i < nodenum; i++){
			deviceInstallcfg deviceInstall = node.getChild(i);
			addNID2MacMap(deviceInstall, deviceInstall.getID(), mac, devtype);
		}
		
		return 0;
	}
	
	private byte[] getMacByNID(String id)
	{
		byte[] macbyte = (byte[]) map4nid2mac.get(id);
		return macbyte;
	}

	private String getPortIDByNID(String id)
	{
		return (String)map4nid2portid.get(id);
	}

	/**
	 * A nonzero slot holds the port of a service that failed to start: 0 device, 1 exchange, 2
	 * proxy and 3 viewer (TCP); 4 SNMP agent and 5 SNMP manager (UDP). Each is retried once its
	 * port is free.
	 */
	public void checkServiceStatus()
	{
		//check device service status
		if(servicesStatus[0] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[0])) {
				resetDeviceService(servicesStatus[0]);
				servicesStatus[0] = 0;
				DebugCenter.putDebug("Device service was restarted by retrying.....................", 3);
			}
		}
		
		if(servicesStatus[1] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[1])) {
				resetExchangeService(servicesStatus[1]);
				servicesStatus[1] = 0;
				DebugCenter.putDebug("CC Admin service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[2] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[2])) {
				resetProxyService(servicesStatus[2]);
				servicesStatus[2] = 0;
				DebugCenter.putDebug("Proxy service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[3] != 0) {
			if(!MyUtils.listenPortConflictCheck(servicesStatus[3])) {
				resetViewerService(servicesStatus[3]);
				servicesStatus[3] = 0;
				DebugCenter.putDebug("Viewer service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[4] != 0) {
			if(!MyUtils.udpPortConflictCheck(servicesStatus[4])) {
				// The slot takes start()'s result, so any nonzero value is retried on the next
				// check.
				servicesStatus[4] = snmpagent.start();
				snmpagent.updateServerTable();
				DebugCenter.putDebug("SNMP Agent service was restarted by retrying.....................", 3);
			}
		}
		if(servicesStatus[5] != 0) {
			if(!MyUtils.udpPortConflictCheck(servicesStatus[5])) {
				servicesStatus[5] = snmpmanager.start();
				DebugCenter.putDebug("SNMP Manager(Trap Receiver) service was restarted by retrying.....................", 3);
			}
		}

	}
	
	public  int resetDeviceService(int nport)
	{
		int ret = 0;
		DebugCenter.putDebug("!!!!!Reset Device Service.....................", 3);
		ret = network.resetDeviceService(nport);	
		// Existing device connections are dropped and the server settings are rebroadcast. Returns
		// -1 if the broadcast fails.
		sockmanager.closeDeviceUsers();
		try {
			this.broadcastCCServerSettings2Device(170);

		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return ret;
	}

	public  int resetViewerService(int nport)
	{
		int ret = 0;
		DebugCenter.putDebug("!!!!!Reset Viewer Service.....................", 3);
		ret = network.resetViewerService(nport);
		sockmanager.closeViewerUsers();
		return ret;
	}

	public  int resetProxyService(int nport)
	{
		int ret = 0;
		DebugCenter.putDebug("!!!!!Reset Proxy Service.....................", 3);
		ret = network.resetProxyService(nport);
		return ret;
	}

	
	public  int resetExchangeService(int newccport)
	{
		int ret = 0;

		// The restart is deferred as job 5 with 3000 passed as the delay. The method always
		// returns 0.
		DelayTimerJobs tj = new DelayTimerJobs();
		tj.setNewCCPort(newccport);
		tj.start(this, 5, 3000);

		return ret;
	}
}
