package jcc.manager;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.webapp.admin.common.devStatusMgr;

public class Manager extends TimerTask implements MainEventListener {
	
	LicenseInfo license;
	DeviceManager devicemanager;
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	GenericManager genericmanager;
	NamePushPullSettings namePushPull = new NamePushPullSettings();
	
	Session internalsession = null;
	
	@Override
	public GenericDevInfo setOnlineGenericDevInfo(ProtocolData protocoldata) {
		
		if(!hasBytes(protocoldata, 8 + 2 + 1)){
			return null;
		}
		byte[] DeviceID = new byte[8];
		System.arraycopy(protocoldata.buf, protocoldata.curpos, DeviceID, 0, 8);
		protocoldata.curpos += 8;
		new String(DeviceID);
		
		int nlen = ProtocolData.ntohs(protocoldata.buf, protocoldata.curpos) & 0xFFFF;
		protocoldata.curpos += 2;
		// The length byte is signed, so values 0x80 to 0xFF give a negative dt, which hasBytes
		// rejects.
		int dt = protocoldata.buf[protocoldata.curpos++];
		if(!hasBytes(protocoldata, dt)){
			return null;
		}
		byte[] dn = new byte[dt];
		System.arraycopy(protocoldata.buf, protocoldata.curpos, dn, 0, dt);
		String genericDevName = new String(dn);
		protocoldata.curpos += dt;
		
		GenericDevInfo devinfo = genericmanager.getGenericDevice(genericDevName);
		if(devinfo==null){
			return null;
		}else{
			if(!hasBytes(protocoldata, 1 + 2)){
				return null;
			}
			byte status = protocoldata.buf[protocoldata.curpos++];
			int ltLen = ProtocolData.ntohs(protocoldata.buf, protocoldata.curpos) & 0xFFFF;
			protocoldata.curpos += 2;
			// The extra 2 bytes cover the status-length field read right after this text, so it
			// needs no check of its own.
			if(!hasBytes(protocoldata, ltLen + 2)){
				return null;
			}
			byte[] lt = new byte[ltLen];
			System.arraycopy(protocoldata.buf, protocoldata.curpos, lt, 0, ltLen);
			String instInfo = new String(lt);
			protocoldata.curpos += ltLen;
			
			int stLen = ProtocolData.ntohs(protocoldata.buf, protocoldata.curpos) & 0xFFFF;
			protocoldata.curpos += 2;
			// The extra 8 bytes cover the fixed-size polling id read below.
			if(!hasBytes(protocoldata, stLen + 8)){
				return null;
			}
			byte[] st = new byte[stLen];
			System.arraycopy(protocoldata.buf, protocoldata.curpos, st, 0, stLen);
			String sttsInfo = new String(st);
			protocoldata.curpos += stLen;
			
			byte[] vid = new byte[8];
			System.arraycopy(protocoldata.buf, protocoldata.curpos, vid, 0, 8);
			// The stored device is only changed after every bounds check has passed, so a
			// truncated packet leaves it untouched.
			devinfo.m_iStatus = status;
			devinfo.m_instInfo = instInfo;
			devinfo.m_sttsInfo = sttsInfo;
			devinfo.m_pollingSVID = new String(vid);
			
			// Any existing entry with this name is removed before adding, so a repeated report
			// replaces the entry instead of adding a second one.
			GenericDevInfo existingDev = genericmanager.getOnlineGenericDevice(genericDevName);
			if(existingDev==null){
				genericmanager.addOnlineGenericDevice(devinfo);
				devStatusMgr.InstChange(null, devinfo.m_instInfo.getBytes(), devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
				DebugCenter.putDebug("Online generic device("+devinfo.m_IP+") report from master", 3);
			}else{
				genericmanager.removeOnlineGenericDevice(existingDev.m_DID);
				genericmanager.addOnlineGenericDevice(devinfo);
				devStatusMgr.InstChange(null, devinfo.m_instInfo.getBytes(), devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
				DebugCenter.putDebug("Online generic device("+devinfo.m_IP+") report from master (Update)", 3);
			}
		}
		
		return devinfo;
	}

	/**
	 * The bound is written as curpos <= length - len rather than curpos + len <= length, so a huge
	 * len cannot overflow int. For example, with a 20-byte buffer, curpos 9 and len 11, the check
	 * 9 <= 9 passes and exactly the last 11 bytes are readable. A negative len or curpos always
	 * fails.
	 */
	private static boolean hasBytes(ProtocolData protocoldata, int len){
		return protocoldata.buf != null && len >= 0 && protocoldata.curpos >= 0
				&& protocoldata.curpos <= protocoldata.buf.length - len;
	}

	@Override
	public void clearOnlineGenericeDeviceInfo(){
		// Each online device is reported as going from its inst info to none before the list is
		// emptied, because the list can no longer be walked after clearing.
		Object[] objarrdev = genericmanager.getOnlineGenericDevices();
		if(objarrdev!=null){
			for(int i=0;i<objarrdev.length;i++){
				GenericDevInfo dev = (GenericDevInfo) objarrdev[i];
				devStatusMgr.InstChange(dev.m_instInfo.getBytes(), null , dev.m_DID , dev.m_IP, "", dev.m_pollingSVID);
			}
			DebugCenter.putDebug("Clear Online Generic Device Info("+objarrdev.length+") after build the connection with Master." , 2);
		}
		genericmanager.clearOnlineGenericDevices();
	}
	
	@Override
	public int updateDeviceMonitoringInfo(byte[] dDID, byte[] monitinfo, int tableflag, String devicetype){
		// tableflag 0 replaces the whole monitoring info, otherwise the items are merged by their ID line
		synchronized(devicemanager){
			DeviceInformation devinfo = devicemanager.getOnlineDevice(dDID);
			if(devinfo==null){
				DebugCenter.putDebug("Failed to update device monitoring info because of offline",0);
				return -1;
			}
			
			//Update device information for monitoring
			devinfo.bmonitInfoUpdate = false;

			if(devinfo.monitinfo==null || tableflag==0){
				devinfo.setMonitoringInfo(monitinfo);
			}else{
				byte[] oldmonit = devinfo.getMonitoringInfo();
				byte[] updatedmonit = devinfo.getUpdateMonitoringInfo();
				int oldlen = oldmonit==null ? 0 : oldmonit.length;
				int updatelen = updatedmonit==null ? 0 : updatedmonit.length;
				
				ArrayList newrec = new ArrayList();
				ArrayList oldrec = new ArrayList();
				ArrayList updatedrec = new ArrayList();

				// split the new info into items, each one starting at "ID="
				for(int i=0; i<monitinfo.length-3; i++){
					if(monitinfo[i]=='I' && monitinfo[i+1]=='D' && monitinfo[i+2]=='='){
						int j;
						for(j=i+3; j<monitinfo.length-3; j++){
							if(monitinfo[j]=='I' && monitinfo[j+1]=='D' && monitinfo[j+2]=='='){
								byte[] transdata = new byte[j-i];
								System.arraycopy(monitinfo, i, transdata, 0, j-i);
								newrec.add(transdata);
								break;
							}
						}
						if(j==monitinfo.length-3){
							byte[] transdata = new byte[monitinfo.length-i];
							System.arraycopy(monitinfo, i, transdata, 0, monitinfo.length-i);
							newrec.add(transdata);
							break;
						}
					}
				}

				// split the old monitoring info into items
				for(int i=0; i<oldmonit.length-3; i++){
					if(oldmonit[i]=='I' && oldmonit[i+1]=='D' && oldmonit[i+2]=='='){
						int j;
						for(j=i+3; j<oldmonit.length-3; j++){
							if(oldmonit[j]=='I' && oldmonit[j+1]=='D' && oldmonit[j+2]=='='){
								byte[] transdata = new byte[j-i];
								System.arraycopy(oldmonit, i, transdata, 0, j-i);
								oldrec.add(transdata);
								break;
							}
						}
						if(j==oldmonit.length-3){
							byte[] transdata = new byte[oldmonit.length-i];
							System.arraycopy(oldmonit, i, transdata, 0, oldmonit.length-i);
							oldrec.add(transdata);
							break;
						}
					}
				}

				// split the updated monitoring info into items
				if(updatedmonit!=null){
					for(int i=0; i<updatedmonit.length-3; i++){
						if(updatedmonit[i]=='I' && updatedmonit[i+1]=='D' && updatedmonit[i+2]=='='){
							int j;
							for(j=i+3; j<updatedmonit.length-3; j++){
								if(updatedmonit[j]=='I' && updatedmonit[j+1]=='D' && updatedmonit[j+2]=='='){
									byte[] transdata = new byte[j-i];
									System.arraycopy(updatedmonit, i, transdata, 0, j-i);
									updatedrec.add(transdata);
									break;
								}
							}
							if(j==updatedmonit.length-3){
								byte[] transdata = new byte[updatedmonit.length-i];
								System.arraycopy(updatedmonit, i, transdata, 0, updatedmonit.length-i);
								updatedrec.add(transdata);
								break;
							}
						}
					}
				}

				// replace the old and updated items having the same ID by the new ones
				for(int k=0; k<newrec.size(); k++){
					byte[] newdata = (byte[]) newrec.get(k);
					String tempstr = new String(newdata);
					//compare to the ID number
					int idpos = tempstr.indexOf("ID=");
					int crpos = tempstr.indexOf("\n", idpos+3);
					if(idpos<0 || crpos<=0 || crpos <= idpos)continue;
					String IDstr = tempstr.substring(idpos, crpos);
					for(int j=0; j<oldrec.size(); j++){
						byte[] olddata = (byte[]) oldrec.get(j);
						if(new String(olddata).indexOf(IDstr)>=0){
							oldrec.remove(j);
							// oldlen and updatelen track the total item sizes, so the buffers
							// built below fit the lists exactly.
							oldlen -= olddata.length;
							oldrec.add(newdata);
							oldlen += newdata.length;
							for(int l=0; l<updatedrec.size(); l++){
								byte[] upddata = (byte[]) updatedrec.get(l);
								if(new String(upddata).indexOf(IDstr)>=0){
									updatedrec.remove(l);
									updatelen -= upddata.length;
									break;
								}
							}
							updatedrec.add(newdata);
							updatelen += newdata.length;
							break;
						}
					}
				}

				// set status info
				byte[] bufmonit = new byte[oldlen];
				byte[] bufupdated = new byte[updatelen];
				int buflen = 0;
				for(int i=0; i<oldrec.size(); i++){
					byte[] tempmonit = (byte[]) oldrec.get(i);
					System.arraycopy(tempmonit, 0, bufmonit, buflen, tempmonit.length);
					buflen += tempmonit.length;
				}
				devinfo.setMonitoringInfo(bufmonit);
				
				// devicetype must be non-null here. Unless it is "DEVICE" with merged items
				// present, the stored update info is left as it was.
				if(devicetype.equals("DEVICE") && updatelen>0){
					int updbuflen = 0;
					for(int i=0; i<updatedrec.size(); i++){
						byte[] tempmonit = (byte[]) updatedrec.get(i);
						System.arraycopy(tempmonit, 0, bufupdated, updbuflen, tempmonit.length);
						updbuflen += tempmonit.length;
					}
					devinfo.setUpdateMonitoringInfo(bufupdated);
				}
			}

			devinfo.bmonitInfoUpdate = true;
			
			return 0;
		}
	}

	private void deviceNamePull(DeviceInformation devinfo, byte[] olddevicename, int namelenptr, byte[] inputname, int inputnameptr, String serialkey){

		//Name Pull
		int dt = devinfo.dt;
		// Masking to 0..7 keeps the index inside pullSettings, which must have at least 8 entries.
		dt&=7;
		if(namePushPull.pullEnable&&namePushPull.pullSettings[dt]){
			DeviceInformation onlinedev = devicemanager.getOnlineDevice(devinfo.mac);
			if(onlinedev==null){
				return;
			}
			String inputnameString = MyUtils.multiLanguageDecoder(olddevicename, namelenptr);
			String devicenameString = MyUtils.multiLanguageDecoder(inputname, inputnameptr);
			// Only a changed name is pulled.
			if(devicenameString.equals(inputnameString))return;
			ArrayList serialkeylist = new ArrayList();
			ArrayList devicenamelist = new ArrayList();
			serialkeylist.add(serialkey);
			devicenamelist.add(devicenameString);
			AD4Manager.getInstance().DevNMPull(serialkeylist, devicenamelist);
		}
	}
	
	private void deviceNamePull4All(DeviceInformation devinfo, byte[] inputname){

		//Name Pull
		int dt = devinfo.dt;
		dt&=7;
		if(namePushPull.pullEnable&&namePushPull.pullSettings[dt]){
			DeviceInformation onlinedev = devicemanager.getOnlineDevice(devinfo.mac);
			if(onlinedev==null){
				return;
			}
			
			ArrayList serialkeylist = new ArrayList();
			ArrayList devicenamelist = new ArrayList();
			
			// split into items, each one starting at "ID="
			ArrayList tempArrayList = new ArrayList();
			byte[] bArrDevList = null;
			for(int i=0; i<inputname.length-3; i++){
				if(inputname[i]=='I' && inputname[i+1]=='D' && inputname[i+2]=='='){
					int pface;
					for(pface=i+3; pface<inputname.length-3; pface++){
						if(inputname[pface]=='I' && inputname[pface+1]=='D' && inputname[pface+2]=='='){
							bArrDevList = new byte[pface-i];
							System.arraycopy(inputname, i, bArrDevList, 0, pface-i);
							tempArrayList.add(bArrDevList);
							break;
						}
					}
					
					if(pface==inputname.length-3){
						bArrDevList = new byte[inputname.length-i];
						System.arraycopy(inputname, i, bArrDevList, 0, inputname.length-i);
						tempArrayList.add(bArrDevList);
						
						//no further search need
						break;
					}
				}
			}
			
			byte[] tempByte;
			for(int i=0; i<tempArrayList.size(); i++){
				tempByte = (byte[]) tempArrayList.get(i);
				String tempString = new String(tempByte);
				
				int pos1 = tempString.indexOf("ID=");
				int pos2 = tempString.indexOf("\n", pos1+3);
				// Items without a newline after "ID=" are skipped. The serial key is the text
				// between "ID=" and that newline, and the name is decoded from just after "NM=".
				if(pos1<0 || pos2<=0 || pos2 <= pos1)continue;
				
				String idString = tempString.substring(pos1, pos2);
				pos1 = tempString.indexOf("NM=");
				
				if(pos1>=0){
					idString = idString.substring(3);
					String devicenameString = MyUtils.multiLanguageDecoder(tempByte, pos1+3);
					serialkeylist.add(idString);
					devicenamelist.add(devicenameString);
				}
			}
			
			// Both lists are always non-null, so the pull runs even when no names were found.
			if(serialkeylist!=null && devicenamelist!=null){
				int nmPullResult = AD4Manager.getInstance().DevNMPull(serialkeylist, devicenamelist);
				int serialkeylistSize = devicenamelist.size();
				DebugCenter.putDebug("Total "+ serialkeylistSize + " names may update in database by name pull, " +
						"result: "+nmPullResult,2);
			}
		}
	}
	
	/**
	 * Pulls every name found in the device's status info. Returns the number of names sent, or -1
	 * if the device is offline.
	 */
	@Override 
	public int i2cSyncNameWithDevice(int sessionID, String dnOld, byte[] targetdDID, 
			ArrayList<String> kwd, ArrayList<String> v){
		
		DeviceInformation devinfo = devicemanager.getOnlineDevice(targetdDID);
		if(devinfo==null){
			return -1;
		}
		
		byte[] inputname = devinfo.getStatusInfo();
		
			//Name Pull
			ArrayList serialkeylist = new ArrayList();
			ArrayList devicenamelist = new ArrayList();
			
			// split into items, each one starting at "ID="
			ArrayList tempArrayList = new ArrayList();
			byte[] bArrDevList = null;
			for(int i=0; i<inputname.length-3; i++){
				if(inputname[i]=='I' && inputname[i+1]=='D' && inputname[i+2]=='='){
					int pface;
					for(pface=i+3; pface<inputname.length-3; pface++){
						if(inputname[pface]=='I' && inputname[pface+1]=='D' && inputname[pface+2]=='='){
							bArrDevList = new byte[pface-i];
							System.arraycopy(inputname, i, bArrDevList, 0, pface-i);
							tempArrayList.add(bArrDevList);
							break;
						}
					}
					
					if(pface==inputname.length-3){
						bArrDevList = new byte[inputname.length-i];
						System.arraycopy(inputname, i, bArrDevList, 0, inputname.length-i);
						tempArrayList.add(bArrDevList);
						
						//no further search need
						break;
					}
				}
			}
			
			byte[] tempByte;
			for(int i=0; i<tempArrayList.size(); i++){
				tempByte = (byte[]) tempArrayList.get(i);
				String tempString = new String(tempByte);
				
				int pos1 = tempString.indexOf("ID=");
				int pos2 = tempString.indexOf("\n", pos1+3);
				if(pos1<0 || pos2<=0 || pos2 <= pos1)continue;
				
				String idString = tempString.substring(pos1, pos2);
				pos1 = tempString.indexOf("NM=");
				
				if(pos1>=0){
					idString = idString.substring(3);
					String devicenameString = MyUtils.multiLanguageDecoder(tempByte, pos1+3);
					serialkeylist.add(idString);
					devicenamelist.add(devicenameString);
				}
			}
			
			if(serialkeylist!=null && devicenamelist!=null){
				int nmPullResult = AD4Manager.getInstance().DevNMPull(serialkeylist, devicenamelist);
				DebugCenter.putDebug("Total "+ devicenamelist.size() + " names may update in database by name pull, " +
						"result: "+nmPullResult,2);
				return devicenamelist.size();
			}

		return 0;
	}
	
	@Override 
	public void i2cPushDeviceName2DeviceNow(byte[] targetdDID, String devicename) {
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(targetdDID);
		if(onlinedev==null){
			DebugCenter.putDebug("Failed to push device names because of offline",0);
			return;
		}
		// The internal session is created once and reused for later pushes.
		if(internalsession==null){
			internalUserLogin("InternalUser", "password");
		}
		internalUserPushDeviceNames(internalsession.uid, targetdDID, devicename);
	}
	
	/**
	 * Returns the new uid, -1 if the loopback lookup fails or no licence is free, and -2 if the
	 * session manager rejects the session. The licence is taken before the session is added.
	 */
	private int internalUserLogin(String username, String password){
		
		
		internalsession = new Session();
		
		InetAddress inetaddress;
		try {
			inetaddress = InetAddress.getByName("127.0.0.1");
			
			// Both addresses are set to the 4-byte IPv4 loopback address.
			System.arraycopy(inetaddress.getAddress(), 0, internalsession.sip, 0, 4);
			System.arraycopy(inetaddress.getAddress(), 0, internalsession.uip, 0, 4);
	
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		}
		
		internalsession.ut = 0;
		internalsession.setTP(0);
		internalsession.setUnexpectedTP(0);
		
		internalsession.un = username.getBytes();
		internalsession.psw = password.getBytes();
		
		if( license.acquireLicenseNumber(internalsession.getUsername()) < 0 ){
			return -1;
		}

		if( sessionmanager.addSession(internalsession)==0 ){
			DebugCenter.putDebug("Session "+internalsession.toString()+" Logged in, uid="+internalsession.uid,3);
			internalsession.confirmSession();
			return internalsession.uid;
		}else{
			return -2;
		}
	}
	
	/**
	 * Returns -1 with no session, -3 or -6 if the device is offline, and -7 if the device is
	 * registered on a non-local exchange server. Returns -4 or -5 if its socket user is not a
	 * DeviceUser or the device login fails. Otherwise it returns the result of setting the status.
	 */
	private int internalUserPushDeviceNames(int uid, byte[] devid, String msg) {
		byte[] bArrmsg = new byte[msg.length()];
		System.arraycopy(msg.getBytes(), 0, bArrmsg, 0, msg.length());
		
		Session session = sessionmanager.getSession(uid);
		if(session==null)return -1;

		DeviceInformation devinfo = devicemanager.getOnlineDevice(devid);
		if(devinfo==null)return -3;
		
		String targetMainExID=devinfo.registeredServID;
		if(!exchangemanager.isLocalExchangeServer(targetMainExID)){
			return -7;
		}
		
		if(!devinfo.isOnline())return -6;

		//If the session owns the device
		DeviceInformation plcdev = session.getPLCDevice(devid);
		// A session that already holds the device reuses it; otherwise it logs in to the device
		// first. Either way, the current registration data is copied in before the status is sent.
		if(plcdev!=null)
		{
			//Copy the registration info from the online device
			plcdev.copyRegInformationFrom(devinfo);
			SocketUser socketuser = devinfo.getSocketUser();
			if(socketuser instanceof DeviceUser)
			{
				return taskuserSetDeviceStatus((DeviceUser)socketuser, plcdev, bArrmsg);
			}
			return -4;
		}
		else
		{
			//If the session not owns the device
			DeviceInformation info = taskuserLoginDevice(uid, devid);
			if(info!=null)
			{
				//Copy the registration info from the online device
				info.copyRegInformationFrom(devinfo);
				SocketUser socketuser = devinfo.getSocketUser();
				if(socketuser instanceof DeviceUser)
				{
					return taskuserSetDeviceStatus((DeviceUser)socketuser, info, bArrmsg);
				}
			}
		}
		return -5;
	}
	
}
