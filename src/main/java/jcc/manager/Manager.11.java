package jcc.manager;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;

import jcc.auth.AD4Manager;
import jcc.auth.CC1KDevList;
import jcc.auth.Server_info;

public class Manager extends TimerTask implements MainEventListener
{
	/**
	 * Set true for the whole database reload in t2cSynchTaskFinish and cleared again on both of
	 * its return paths.
	 */
	static boolean waitingSynchTaskFinish = false;
	LicenseInfo license;
	DeviceManager devicemanager;
	GenericManager genericmanager;
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	MacroManager macromanager;
	
	String szLocalServerID = "";
	/*
	 * Main event handler
	 */
	@Override
	public int t2cSynchTaskFinish(int resetType, String lsid){
		// Reloads server, device, generic device and macro state from the database after
		// replication. resetType 0 adds only the server lsid; any other value rebuilds the whole
		// exchange server list. Returns -1 if lsid is not in the database, else 0.
		Vector vecDBlist;
		Object[] alldevlist;
		CC1KDevList tmplist;
		DeviceInformation info;
		DeviceInformation tmpinfo;
		waitingSynchTaskFinish = true;
		DebugCenter.putDebug("\t\t ***** Start to wait for database reloading after replication *****", 2);
		/*
		 * Take a synchronization action
		 */
		if(resetType == 0){
			// Get server info which is just added into database
			Server_info servinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, lsid);
		    if(servinfo == null) {
				DebugCenter.putDebug("Failed to get the remote server info from local database after synchronization ????????????", 0);
				// The flag must be cleared here too, because this early return skips the reset at
				// the end.
				waitingSynchTaskFinish = false;
				return -1;
		    }
			// Add server into exchange servers
			ExchangeServerInfo tmpserv = new ExchangeServerInfo();
			tmpserv.copyDBServerInfo(servinfo);
			exchangemanager.addExchangeServer(tmpserv);
			// Remove ID from PreRegSrvIDs
			AD4Manager.getInstance().PreRegSrvIDsdel(lsid);
		}
		else {
			// Full rebuild: a type 0 row becomes the local server and every other row an exchange
			// server. Role is checked separately, so the local server can also be the master.
			exchangemanager.dbSynchInit();
			// Reset exchange server_info_list
			vecDBlist = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
			for(int i=0;i< vecDBlist.size();i++){
				Server_info tmpdbinfo = (Server_info)vecDBlist.get(i);
				ExchangeServerInfo tmpserv = new ExchangeServerInfo();
				tmpserv.copyDBServerInfo(tmpdbinfo);
				if(tmpdbinfo.getType() == 0){
					exchangemanager.setLocalServerInfo(tmpserv);
					szLocalServerID = tmpserv.m_ID;
				}else exchangemanager.addExchangeServer(tmpserv);
				if(tmpdbinfo.getRole() == 0) exchangemanager.setMasterServerInfo(tmpserv);
			}
		}
		/*
		 * Try to load device list from database
		 */
		vecDBlist = AD4Manager.getInstance().GetRegisterDevList(Main.getInternalConfig().m_AuthSvrConfig);
		// Add those registered devices to the registered device list
		for(int i=0;i< vecDBlist.size();i++){
			tmplist = (CC1KDevList)vecDBlist.get(i);
			DeviceInformation exsitinfo = devicemanager.getDevice(tmplist.m_MAC);
			// Devices already registered keep their current entry, so their dsr is not refreshed
			// from the database.
			if(exsitinfo != null) continue;
			info = new DeviceInformation();
			// Only the first 6 bytes of the database MAC are taken.
			System.arraycopy(tmplist.m_MAC, 0, info.mac, 0, 6);
			info.dsr = tmplist.m_devopt;
			devicemanager.addRegisteredDevice(info);
			tmpinfo = devicemanager.getOnlineDevice(info.mac);
			// Mirror dsr onto the online entry so both views of the device agree.
			if(tmpinfo != null) tmpinfo.dsr = info.dsr;
		}
		//
		// Remove those registered devices 
		// from the registered device list which not in DB
		//
		alldevlist = devicemanager.getRegisteredDevices();
		// Runs after the add pass, so the list here also holds devices just added. Those are found
		// in vecDBlist and kept.
		if(alldevlist != null) for(int j=0;j< alldevlist.length;j++){
			info = (DeviceInformation)alldevlist[j];
			if(isDeviceDeletedfromDB(info,vecDBlist)){
				devicemanager.removeDevice(info);	
			}
		}
		//
		// Check the online device list, 
		// If the device has been registered, it isn't an unregistered device any more
		//
		alldevlist = devicemanager.getOnlineDevices();
		// Depends on the registered list settled above: an online device is registered only if
		// getDevice no longer finds it.
		if(alldevlist != null) for(int j=0;j< alldevlist.length;j++){
			info = (DeviceInformation)alldevlist[j];
			if(devicemanager.getDevice(info.mac)==null){
				// Register it !!
				devicemanager.registerDevice(info);
			}else{
				// Remove this device from unregistered device list
				devicemanager.removeUnregisteredDevice(info);
			}
		}
		//
		// Check the unregistered device list
		// Remove duplicated devices , i.e. remove those devices which have been registered or is offline.
		//
		alldevlist = devicemanager.getUnRegisteredDevices();
		// An unregistered entry stays only while it is still online and still not registered.
		if(alldevlist != null) for(int j=0;j< alldevlist.length;j++){
			info = (DeviceInformation)alldevlist[j];
			if(devicemanager.getDevice(info.mac) != null
					|| devicemanager.getOnlineDevice(info.mac)==null) devicemanager.removeUnregisteredDevice(info);
		}
		// Reset and reload generic device from Database, 
		// in order to synch generic device information
		genericmanager.reset();
		LoadGenericDeviceFromDB(3, 3, 3);
		// Reset and reload macro from Database, 
		// in order to synch macro information
		macromanager.close();
		LoadMacroListFromDB();

		
		// The local servlet is told before the exchange restart. For resetType 1 the restart waits
		// 5000 ms first.
		postDBSynchFinish2LocalServlet(exchangemanager.getLocalServerInfo(), resetType);
		if(resetType == 1){
			MyUtils.sleep(5000);
			exchangemanager.restart(1);
		}
		DebugCenter.putDebug("\t\t ***** Finish to wait for database reloading after replication *****", 2);
		waitingSynchTaskFinish = false;
		return 0;
	}
	
	/**
	 * True when no database row has the same MAC. Whole arrays are compared, so a MAC of another
	 * length never matches.
	 */
	private boolean isDeviceDeletedfromDB(DeviceInformation info,Vector vecDBlist){
		for(int i=0;i< vecDBlist.size();i++){
			CC1KDevList tmplist = (CC1KDevList)vecDBlist.get(i);
			if(new String(info.mac).equals(new String(tmplist.m_MAC))) return false;
		}
		return true;
	}
	
	@Override
	public int t2cUserLogin(String username, String pswd) {
		// Logs in a local user whose session and user addresses are both 127.0.0.1. Returns -1 if
		// no license number is granted or the address lookup fails, -2 if the session manager
		// refuses the session, else the new uid.
		Session session = new Session();
		try {
			InetAddress localhostAddr = InetAddress.getByName("127.0.0.1");
			System.arraycopy(localhostAddr.getAddress(), 0, session.sip, 0, 4);
			System.arraycopy(localhostAddr.getAddress(), 0, session.uip, 0, 4);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		}
		session.ut = 0;
		session.setTP(0);
		session.setUnexpectedTP(0);
		session.un = username.getBytes();
		session.psw = pswd.getBytes();
		int ln = license.acquireLicenseNumber(session.getUsername());
		if(ln < 0){
			return -1;
		}
		if(sessionmanager.addSession(session) != 0){
			return -2;
		}
		DebugCenter.putDebug("Session "+session.toString()+" Logged in, uid="+session.uid, 3);
		session.confirmSession();
		return session.uid;
	}

	@Override
	public byte[] t2cGetDeviceStatus(String nid) {
		DeviceInformation info;
		
		byte[] mac = getMacByNID(nid);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		if(info == null) return null;
		
		return info.statusinfo;
	}

	@Override
	public DeviceInformation t2cGetOnlineDeviceByDID(String nid) {
		DeviceInformation info;
		
		byte[] mac = getMacByNID(nid);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		if(info == null) return null;
		
		return info;
	}
	
	@Override
	public String t2cGetDeviceFWVersion(String nid) {
		DeviceInformation info;
		
		byte[] mac = getMacByNID(nid);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		if(info == null) return null;
		
		return new String(info.fwversion);
	}
	
	@Override
	public DeviceInformation t2cGetOnlineDeviceByMAC(String did) {
		DeviceInformation info;
		
		byte[] mac = MyUtils.str2mac(did);
		if(mac == null) return null;

		info = devicemanager.getOnlineDevice(mac);
		return info;
	}
	
	@Override
	public int t2cSetDeviceStatus(int sn, String nid, String sd) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		mac = getMacByNID(nid);
		
		// Set status data buffer
		status = new byte[sd.length()];
		System.arraycopy(sd.getBytes(), 0, status, 0, sd.length());
		
		// Get session
		s = sessionmanager.getSession(sn);
		// The session check runs first, so a bad session gives -1 even when nid does not resolve
		// either.
		if(s == null){
			return -1;
		}
		
		if(mac == null) return -2;

		// Get an online device
		info = devicemanager.getOnlineDevice(mac);
		if(info == null){
			return -3;
		}
		
		String servid = info.registeredServID;
		if(exchangemanager.isLocalExchangeServer(servid)==false){
			DebugCenter.putDebug("Task failed to set port status because device on remote server.", 1);
			return -7;
		}
		
		if(info.isOnline() == false){
			DebugCenter.putDebug("Task failed to set port status because device offline.", 1);
			return -6;
		}
		
		// Get the target information
		target_info = s.getPLCDevice(mac);
		if(target_info == null){
			// This is to try to find device in online device list
			target_info = taskuserLoginDevice(sn, mac);
			if(target_info == null) return -5;
			target_info.copyRegInformationFrom(info);

			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDeviceStatus((DeviceUser)u,target_info,status);
		}else{
			target_info.copyRegInformationFrom(info);
			
			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDeviceStatus((DeviceUser)u,target_info,status);
			return -4;
		}
		
		return -5;
	}
	
	/**
	 * The device user is released on every path. Returns -21 if the device rejects the status and
	 * -22 on an exception.
	 */
	private int taskuserSetDeviceStatus(DeviceUser devuser, DeviceInformation tdinfo, byte[] status){
		
		try {
			devuser.acquire();
			if(devuser.setDeviceStatusByPLC(tdinfo, status) == 0){
				devuser.release();
				return 0;
			}else{
				devuser.release();
				return -21;
			}
		} catch (Exception e) {
			devuser.release();
			return -22;
		}
	}

	@Override
	public int t2cSetDevRedundantPortStatus(int sn, String nid, int m_10x, int m_10fxmm, String sd) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		mac = getMacByNID(nid);
		
		// Set status data buffer
		status = new byte[sd.length()];
		System.arraycopy(sd.getBytes(), 0, status, 0, sd.length());
		
		// Get session
		s = sessionmanager.getSession(sn);
		if(s == null){
			return -1;
		}
		
		if(mac == null) return -2;

		// Get an online device
		info = devicemanager.getOnlineDevice(mac);
		if(info == null){
			return -3;
		}
		
		String servid = info.registeredServID;
		if(exchangemanager.isLocalExchangeServer(servid)==false){
			DebugCenter.putDebug("Task failed to set redundant port status because device on remote server.", 1);
			return -7;
		}
		
		if(info.isOnline() == false){
			DebugCenter.putDebug("Task failed to set redundant port status because device offline.", 1);
			return -6;
		}
		
		// Get the target information
		target_info = s.getPLCDevice(mac);
		if(target_info == null){
			// This is to try to find device in online device list
			target_info = taskuserLoginDevice(sn, mac);
			if(target_info == null) return -5;
			target_info.copyRegInformationFrom(info);

			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDevRedundantPortStatus((DeviceUser)u,target_info,status,m_10x,m_10fxmm);
		}else{
			target_info.copyRegInformationFrom(info);
			
			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				return taskuserSetDevRedundantPortStatus((DeviceUser)u,target_info,status,m_10x,m_10fxmm);
			return -4;
		}
		
		return -5;
	}
	
	private int taskuserSetDevRedundantPortStatus(DeviceUser devuser, DeviceInformation tdinfo, byte[] status, int m_10x, int m_10fxmm){
		
		// Type 1 devices take the status directly. Other types get the IDs set as a port property
		// first, and then the status.
		if(tdinfo.getDeviceType() == 1){
			try {
				devuser.acquire();
				if(devuser.setDevRedundantPortStatus(tdinfo, status, m_10x, m_10fxmm) == 0){
					devuser.release();
					return 0;
				}else{
					devuser.release();
					return -21;
				}
			} catch (Exception e) {
				devuser.release();
				return -22;
			}
		}else{
			 // Collect the values following each "ID=" up to the line end
			 ArrayList<String> v = new ArrayList<String>();
			 String sbStr  = new String(status);
			 int start = sbStr.indexOf("ID=");
			 int end = sbStr.indexOf("\n", start+3);

			 // For status "ID=5\nID=7\n" this collects "5" and "7", so vidList becomes "5\n7\n".
			 // An ID with no newline after it is dropped.
			 while((start >= 0) && (end > 0) && (end > start))
			 {
				 v.add(sbStr.substring(start+3, end));
				 sbStr = sbStr.substring(end);
				 start = sbStr.indexOf("ID=");
				 end = sbStr.indexOf("\n", start+3);
			 }
				
			 sbStr = "";
			 for(int i=0;i<v.size();i++)
				 sbStr += (String)v.get(i)+"\n";
			
			byte[] vidList = sbStr.getBytes();
			int prop = 64;
			
			try {
				devuser.acquire();
				if(devuser.setDevPortProperty(tdinfo, prop, m_10x, m_10fxmm, vidList) == 0){
					if(devuser.setDeviceStatusByPLC(tdinfo, status) == 0){
						devuser.release();
						return 0;
					}else{
						devuser.release();
						return -21;
					}
				}else{
					devuser.release();
					return -22;
				}
			} catch (Exception e) {
				devuser.release();
				return -23;
			}
	     }
	}

	/**
	 * Returns the session's PLC entry for the device, logging in first if needed, or null if the
	 * session, device, owner or online check fails. The returned entry always has ack set to 0.
	 */
	private DeviceInformation taskuserLoginDevice(int sn, byte nid[]){
		DeviceInformation info;
		DeviceInformation target_info = null;
		DeviceInformation reged_dev;
		DeviceInformation tempreged_dev;
		DeviceInformation tmpregedinfo;
		DeviceInformation tmploginedinfo;
		Object[] devlist;
		SocketUser u;
		Session session = null;

		// Get session
		session = sessionmanager.getSession(sn);
		if(session==null){
			return null;
		}
		
		// Get an online device
		info = devicemanager.getOnlineDevice(nid);
		if(info == null){
			return null;
		}

		String servid = info.registeredServID;
		// Check the device is owns to local server
		if(exchangemanager.isLocalExchangeServer(servid)==false){
			return null;
		}

		// Check the device is online
		if(info.isOnline() == false){
			return null;
		}
		// Get the target information
		target_info = session.getPLCDevice(nid);
		if(target_info == null){
			u = info.getSocketUser();
			if(u instanceof DeviceUser)
				target_info = taskuserLogin2Device4PLC((DeviceUser)u,session,info);
			if(target_info != null){
				target_info.ack = 0;
				return target_info;
			}
		}else{
			target_info.ack = 0;
			return target_info;
		}
		return null;
	}

	/**
	 * Logs in only to a device that is in the registered or unregistered list. On success, a copy
	 * bound to the session is added to the session and the device manager, and that copy is
	 * returned.
	 */
	private DeviceInformation taskuserLogin2Device4PLC(DeviceUser devuser, Session session, DeviceInformation tdinfo){
		if(devicemanager.getDevice(tdinfo.mac)!= null ||
				devicemanager.getUnRegisteredDevice(tdinfo.mac) != null){
			byte[] ei = new byte[32];
			
			try {
				System.arraycopy(tdinfo.mac, 0, ei, 0, 6);
				// Timestamp passed to the license; the sum is truncated to int.
				int ts = (int) tdinfo.sync+tdinfo.reviseTime();
				ei[6] = (byte)(ts>>24&0xFF);
				ei[7] = (byte)(ts>>16&0xFF);
				ei[8] = (byte)(ts>>8&0xFF);
				ei[9] = (byte)(ts&0xFF);
				ei[10] = 40;
				ei[11] = 0;
				for(int k=12;k<32;k++) ei[k] = ( byte ) (Math.random () * 100);
				int cn = license.getAuthenticationEIData(tdinfo.mac, ts, session.ei);
				if(cn < 0){
					DebugCenter.putDebug("Failed to get authentication EI data when login to device 4 PLC, cn = "+cn,0);
					return null;
				}
				// The device user stays acquired across both login attempts, and it is released on
				// every exit after this line.
				devuser.acquire();
				cn = devuser.loginUser2Device4PLC(session, tdinfo);
				if(cn==0){
					// Add tdinfo in session's the plc device list
					DeviceInformation stdinfo = new DeviceInformation(tdinfo);
					stdinfo.setSession(session);
					session.addPLCDevice(stdinfo);
					devicemanager.loginPLCDevice(stdinfo);
					devuser.release();
					return stdinfo;
				}else{
					// Retry the login once
					cn = devuser.loginUser2Device4PLC(session, tdinfo);
					if(cn==0){
						// Add tdinfo in session's the plc device list
						DeviceInformation stdinfo = new DeviceInformation(tdinfo);
						stdinfo.setSession(session);
						session.addPLCDevice(stdinfo);
						devicemanager.loginPLCDevice(stdinfo);
						devuser.release();
						return stdinfo;
					}else{
						devuser.release();
						return null;
					}
				}
			} catch (Exception e) {
				devuser.release();
				return null;
			}
		}else return null;
	}

	@Override
	public int t2cFirmwareUpgrade(int sn, String nid, String dirname, String startfile, String filelist) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		// Get session
		s = sessionmanager.getSession(sn);
		if(s == null){
			return -1;
		}

		/*
		 * Post all online devices to do F/W upgrade
		 */
		Map<String,DeviceInformation> vfwdevs = new HashMap<String,DeviceInformation> ();
		// One device mac one line
		if(nid.length() == 12){
			mac = new byte[6];
			MyUtils.hexStringToBytes(nid, mac, 0, 12);
			// Get an online device to do F/W upgrade
			info = devicemanager.getOnlineDevice(mac);
			if(info!=null){
				vfwdevs.put(info.getMacID(), info);
			}
		}else{  // Muti-line Device MAC addresses
			String[] macaddrs = nid.split("\n");
			for(int i=0;i<macaddrs.length;i++){
				// Get mac address
				mac = getMacByNID(macaddrs[i]);
				if(mac == null) continue;
				// Get an online device
				info = devicemanager.getOnlineDevice(mac);
				// Devices are keyed by MAC ID, so a device listed twice is upgraded once.
				if(info != null && vfwdevs.get(info.getMacID()) == null){
					vfwdevs.put(info.getMacID(), info);
				}
			}
		}
		
		if(vfwdevs.isEmpty()){
			DebugCenter.putDebug("Failed to post to device to do F/W upgrade, no online device can be found.",0);
			return -1;
		}
		
		Object[] alldevs = vfwdevs.values().toArray();
		// Stops at the first device that fails. Devices already posted keep their upgrade, and
		// HashMap order decides which ones those are.
		for(int m = 0;m<alldevs.length;m++){
			info = (DeviceInformation)alldevs[m];
		
			String servid = info.registeredServID;
			if(exchangemanager.isLocalExchangeServer(servid)==false){
				DebugCenter.putDebug("Failed to post to device to do F/W upgrade, device is not belong to local server.",0);
				return -1;
			}
			
			if(info.isOnline() == true){
				target_info = s.getPLCDevice(info.mac);
				if(target_info == null){
					// Try to login into device
					target_info = taskuserLoginDevice(sn, info.mac);
					if(target_info == null){
						DebugCenter.putDebug("Failed to post to device to do F/W upgrade, device is null.",0);
						return -1;
					}
					target_info.copyRegInformationFrom(info); // Have to login device before coyp RegInformation
				
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						if(postFirmwareUpgrade2Device(target_info, dirname, startfile, filelist) == true){
							DebugCenter.putDebug("Successed to post to device to do F/W upgrade "+target_info.toString(),3);
						}else{
							DebugCenter.putDebug("Failed to post to device to do F/W upgrade "+target_info.toString(),0);
							return -1;
						}
					}else{
						DebugCenter.putDebug("Failed to post to device to do F/W upgrade, it's not a device.",0);
						return -1;
					}
				}else{
					target_info.copyRegInformationFrom(info);
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						if(postFirmwareUpgrade2Device(target_info,dirname, startfile, filelist) == true){
							DebugCenter.putDebug("Successed to post to device to do F/W upgrade "+target_info.toString(),3);
						}else{
							DebugCenter.putDebug("Failed to post to device to do F/W upgrade "+target_info.toString(),0);
							return -1;
						}
					}else{
						DebugCenter.putDebug("Failed to post to device to do F/W upgrade, it's not a device.",0);
						return -1;
					}
				}
			}else{ //offline
				DebugCenter.putDebug("Failed to post to device to do F/W upgrade, device is offline.",0);
				return -1;
			}
		}
		
		return 0;
	}

	@Override
	public byte[] t2cBackupConfigAccountInfo(int sn, String nid, String prefix, String username) {
		DeviceInformation info;
		DeviceInformation target_info;
		SocketUser u;
		Session s;
		byte[] mac;
		byte[] data =null;
		byte[] status =null;
		byte[] fwversion =null;
		
		// Get session
		s = sessionmanager.getSession(sn);
		if(s == null){
			return null;
		}

		/*
		 * Post the first online device to do backup
		 */
		Map<String,DeviceInformation> vfwdevs = new HashMap<String,DeviceInformation> ();
		
		// Muti-line Device MAC addresses
			String[] macaddrs = nid.split("\n");
			for(int i=0;i<macaddrs.length;i++){
				// Get mac address
				mac = getMacByNID(macaddrs[i]);
				if(mac == null) continue;
				// Get an online device
				info = devicemanager.getOnlineDevice(mac);
				if(info != null && vfwdevs.get(info.getMacID()) == null){
					vfwdevs.put(info.getMacID(), info);
				}
			}
		
		
		if(vfwdevs.isEmpty()){
			DebugCenter.putDebug("Failed to backup config from device, no online device can be found.",0);
			return null;
		}
		
		Object[] alldevs = vfwdevs.values().toArray();
		for(int m = 0;m<alldevs.length;m++){
			info = (DeviceInformation)alldevs[m];
		
			String servid = info.registeredServID;
			if(exchangemanager.isLocalExchangeServer(servid)==false){
				return null;
			}
			
			if(info.isOnline() == true){
				target_info = s.getPLCDevice(info.mac);
				if(target_info == null){
					// Try to login into device
					target_info = taskuserLoginDevice(sn, info.mac);
					if(target_info == null) return null;
					target_info.copyRegInformationFrom(info); // Have to login device before coyp RegInformation
				
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						data = postBackup2Device(target_info, prefix,username);
						if(data == null){
							DebugCenter.putDebug("Failed to post to device to do backup config/account info "+target_info.toString(),0);
							return null;
						}
						return data;
					}else return null;
				}else{
					target_info.copyRegInformationFrom(info);
					u = info.getSocketUser();
					if(u instanceof DeviceUser){
						data = postBackup2Device(target_info, prefix,username);
						if(data == null){
							DebugCenter.putDebug("Failed to post to device to do backup config/account info "+target_info.toString(),0);
							return null;
						}
						return data;
					}else return null;
				}
			}else return null; //offline
		}
		
		return null;
	}
}
