package jcc.manager;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.auth.Device_Status;
import jcc.auth.Macro_info;
import jcc.loglib.LogInfo;
import jcc.webapp.admin.common.devCommon;
import jcc.webapp.admin.common.devStatusMgr;

public class Manager extends TimerTask implements MainEventListener
{	
	/**
	 * Workers
	 */
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	GenericManager genericmanager;
	MacroManager macromanager;
	NetworkManager network;
	
	/**
	 * definitions
	 */	
	String szLocalServerID = "";

	/* 
	 * Set user macro based on sessionID, viewerID and macro content;
	 * Returns:		>= 0: result of storing the macro, the new macro ID for a new macro;
	 *				-1: failed to get session by SID;
	 *				-2: failed to get viewer by VID;
	 */
	@Override
	public int v2cSetUserMacro(int SID, int VID, int MID, Macro macro){	
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}	
		String username = session.getUsername();
		
		int ret_mid = macromanager.setUserMacro(MID, username, macro);
		if(	ret_mid >= 0){			
			ArrayList<Macro_info> macroinfo_list = new ArrayList<Macro_info>();
			Object[] macros = macromanager.getUserMacros(username);
			if(macros != null){
				for(int i=0; i<macros.length; i++){
					Macro m = (Macro)macros[i];
					Macro_info macro_info = new Macro_info();
					macro_info.setMacroContent(m.content);
					macro_info.setMacroDescript(m.szDescript);
					macro_info.setMacroName(m.szName);
					macro_info.setMacroType(m.type);
					
					macroinfo_list.add(macro_info);
				}
			}			
			
			// Update to AD4 server;
			AD4Manager.getInstance().UserMacro_set(username, macroinfo_list);
			
			// Change macro ID if it is a new user macro;
			if(MID == 0){
				macro.mid = ret_mid;
			}else if(ret_mid != macro.mid){
				DebugCenter.putDebug("Viewer delete/update wrong user macro, name: " + macro.szName, 0);
			}
			
			// inform all viewers of this user to update user macro;						
			Object[] active_sessions = sessionmanager.getActiveSessions();
			if(active_sessions != null){
				for(int i=0; i<active_sessions.length; i++){	
					Session current_session = (Session)active_sessions[i];
					if(current_session.getUsername().equalsIgnoreCase(username)){
						Object[] active_viewers = current_session.getActiveViewers();
						if(active_viewers != null){
							for(int j=0; j<active_viewers.length; j++){
								Viewer current_viewer = (Viewer)active_viewers[j];
								ViewerUser socketuser = (ViewerUser)current_viewer.getSocketUser();
								if(socketuser != null){
									socketuser.informViewerUserMacroUpdate(viewer, MID, macro);
								}
							}
						}
					}
				}
			}
		}
		return ret_mid;		
	}
	
	/**
	 * MAC filtering check; returns 0 when allowed, 1 when rejected;
	 * Parameters:
	 *		SID		- session ID;
	 * 		VID		- Viewer ID;
	 * 		mac		- mac address;
	 * 		ip		- ip addresss
	 */
	@Override
	public int v2cMacFiltering(int SID, int VID, String mac, String ip){
		try{
			InetAddress addr = InetAddress.getByName(ip);
			int length = addr.getAddress().length;
			if(length != 4 || network.isLocalHost(ip) || ip.equals("127.0.0.1") || mac.equals("000000000000")){
				return 0;
			}
		}catch(Exception e){
			e.printStackTrace();
			return 1;
		}

		if(devCommon.CheckMacFilter(mac, ip) < 0){
			return 1;
		}else{
			return 0;
		}
	}
	
	/**
	 * Get power port info from memory for specified Viewer;
	 */
	@Override
	public PowerportInfo v2cGetPowerportInfo(int SID, int VID){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return null;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return null;
		}
		return viewer.pportInfo;
	}
		
	/**
	 * Power port operation for the viewer's node;
	 * Parameters:
	 *		SID		- session ID;
	 * 		VID		- Viewer ID;
	 * 		OP		- Power operation;
	 * 		PI		- PortIDs;
	 */
	@Override
	public int v2cPowerportOperation(int SID, int VID, int OP, String PI){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}
		if(viewer.pportInfo == null){
			return -3;
		}		
		
		int delayEnable = viewer.pportInfo.delayEnable;
		int offDelay = viewer.pportInfo.offDelay;
		int onDelay = viewer.pportInfo.onDelay;
		
		ExchangeServerInfo esInfo = (ExchangeServerInfo)exchangemanager.getLocalServerInfo(); 
		if(postRedundantPowerOPtoLocalSvr(esInfo, SID, esInfo.m_ID, OP+"", PI, delayEnable, offDelay, onDelay) == false){
			DebugCenter.putDebug("Failed to post to local server for redundant power operation by CC Viewer, IDs: " + PI, 0);
			return -3;
		}		
		LogInfo logInfo = new LogInfo();
		logInfo.setHttpServerIP(esInfo.getServerIP());
		logInfo.addParameters(viewer.getNodeName(), 0);
		logInfo.addParameters(PI, 0);
		if(OP == 0){	
			logInfo.putlog(LogInfo.EVENT_DEVICE_POWEROFF, session.getUsername() + " (CC-Viewer)", session.getClientIP(), "", "", "", "", logInfo.mParameters);		
		}else if(OP == 1){
			logInfo.putlog(LogInfo.EVENT_DEVICE_POWERON, session.getUsername() + " (CC-Viewer)", session.getClientIP(), "", "", "", "", logInfo.mParameters);		
		}else if(OP == 2){
			logInfo.putlog(LogInfo.EVENT_DEVICE_POWERRST, session.getUsername() + " (CC-Viewer)", session.getClientIP(), "", "", "", "", logInfo.mParameters);				
		}
		return 0;
	}
	
	/**
	 * Get the combined status of power ports;
	 * Parameters:
	 *		SID			- session ID;
	 *		PI			- PortIDs, multiple IDs should be separated by ",";
	 * Return:			0: all off; 1: all on; 3: any rebooting; 2: otherwise;
	 *					-1: session not found or no PortIDs;
	 */
	@Override
	public int v2cGetPowerportStatus(int SID, String PI){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}											
		if(PI == null){
			return -1;
		}
		
		int on = 0;
		int off = 0;
		int other = 0;
		int rebooting = 0;
		
		String[] portIDs = PI.split(",");
		if(portIDs != null && portIDs.length > 0){
			int[] devStatus = new int[portIDs.length];
			for(int i=0; i < portIDs.length; i++){
				Device_Status status = devStatusMgr.getDevObject(portIDs[i]);
				if(status == null){
					DebugCenter.putDebug("No power port status for portID: " + portIDs[i], 0);
				}else{
					devStatus[i] = status.getStatus()&0x38;
				
					if(devStatus[i] == 0){
						off ++;
					}else if(devStatus[i] == 8){
						on ++;
					}else if(devStatus[i] == 16){
						rebooting ++;
					}else{
						other ++;
					}				
				}
			}
		}
		
		int ret = 0;
		if(off == portIDs.length){
			ret = 0;
		}else if(on == portIDs.length){
			ret = 1;
		}else{
			if(rebooting > 0){
				ret = 3;
			}else{
				ret = 2;
			}
		}
		return ret;
	}
	
	
	/**
	 * Push the viewer to top
	 * Parameters:
	 *		SID	- session ID;
	 * 		VID		- Viewer ID;
	 */
	@Override
	public int i2cViewerPush2Top(int SID, int VID){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}
				
		ViewerUser socketuser = (ViewerUser)viewer.getSocketUser();
		if(socketuser != null){
			socketuser.pushViewer2Top(SID, VID);
		}else{
			// To remove dummy connections;
			session.removeViewer(VID);
		}
		return 0;		
	}
	
	/**
	 * End viewer connection
	 * Parameters:
	 *		SID	- session ID;
	 * 		VID		- Viewer ID;
	 *		reason	- API called from;  
	 */
	@Override
	public int i2cEndViewerConnection(int SID, int VID, String reason){
		Session session = sessionmanager.getSession(SID);
		if(session == null){
			return -1;
		}
		Viewer viewer = session.getViewer(VID);
		if(viewer == null){
			return -2;
		}
				
		ViewerUser socketuser = (ViewerUser)viewer.getSocketUser();
		if(socketuser != null){
			socketuser.endViewerConnection(SID, VID, reason);
			viewer.setViewerStatus(1);
		}else{
			// To remove dummy connections;
			session.removeViewer(VID);
		}
		return 0;	
	}
	
	/**
	 * New viewer connection on specified exchange server;
	 * Return:		0, valid;
	 *				1, exchange server not online;
	 *				2, session not found on that server;
	 */
	@Override
	public int e2cViewerConnect(Viewer viewer, String GroupID){
		ExchangeServerInfo serverInfo = (ExchangeServerInfo)exchangemanager.getOnlineExchangeServer(GroupID);
		if(serverInfo == null){
			return 1;
		}
		Session session = serverInfo.getSession(viewer.uid);
		if(session == null){
			return 2;
		}
		
		// User IP;
		if(session.uip_v6 != null && session.uip_v6.length != 4){
			viewer.uip = (byte[])session.uip_v6.clone();
			viewer.szUIP = session.szUserIPv6;
		}else{
			viewer.uip = (byte[])session.uip.clone();
			viewer.szUIP = session.szUserIP;
		}
		
		session.addViewer(viewer.vid, viewer);
		
		// Inform all connected CC Viewers;
		Object[] active_sessions = sessionmanager.getActiveSessions();
		if(active_sessions != null){
			for(int i=0; i<active_sessions.length; i++){	
				Session current_session = (Session)active_sessions[i];
				Object[] active_viewers = current_session.getActiveViewers();
				if(active_viewers != null){
					for(int j=0; j<active_viewers.length; j++){
						Viewer current_viewer = (Viewer)active_viewers[j];								
						ViewerUser socketuser = (ViewerUser)current_viewer.getSocketUser();
						if(socketuser != null){
							socketuser.informViewerConnect(viewer, GroupID);
						}
					}
				}
			}
		}			
		return 0;
	}
	
	/**
	 * Viewer disconnected on specified exchange server;
	 * Return:		0, valid;
	 *				1, exchange server not online;
	 *				2, session not found;
	 */
	@Override
	public int e2cViewerDisconnect(Viewer viewer, String GroupID){
		int UID = viewer.uid;
		int VID = viewer.vid;
		
		ExchangeServerInfo serverInfo = (ExchangeServerInfo)exchangemanager.getOnlineExchangeServer(GroupID);
		if(serverInfo == null){			
			return 1;
		}
		Session session = serverInfo.getSession(UID);
		if(session == null){
			return 2;
		}
		
		killConnectionIDbyViewer(session, viewer);
		session.removeViewer(VID);
		
		// Inform all connected CC Viewers;
		Object[] active_sessions = sessionmanager.getActiveSessions();
		if(active_sessions != null){
			for(int i=0; i<active_sessions.length; i++){	
				Session current_session = (Session)active_sessions[i];
				Object[] active_viewers = current_session.getActiveViewers();
				if(active_viewers != null){
					for(int j=0; j<active_viewers.length; j++){
						Viewer current_viewer = (Viewer)active_viewers[j];
						ViewerUser socketuser = (ViewerUser)current_viewer.getSocketUser();
						if(socketuser != null){
							socketuser.informViewerDisconnect(UID, VID, GroupID);				
						}
					}
				}
			}
		}			
		return 0;
	}
	
	/**
	 * add generic-monit device,
	 * for a new generic device setting with monitoring enabled
	 */
	@Override
	public int i2cAddMonitorGenericDevice(GenericDevInfo gdev){
		if(exchangemanager.isLocalDoingMasterJobs() == false){
			return -1;
		}
		// Add device to real time sync queue;
		ExchangeServerInfo esInfo = (ExchangeServerInfo)exchangemanager.getLocalServerInfo();

		int DL = gdev.m_DID.getBytes().length;
		int IPL = gdev.m_IP.getBytes().length;
		int SBTL = gdev.m_subType.getBytes().length;
		int ADNL = gdev.m_adminName.getBytes().length;
		int ADPL = gdev.m_adminPSW.getBytes().length;
		int UL = gdev.m_UUID.getBytes().length;
		int UNL = gdev.m_unField.getBytes().length;
		int PSWL = gdev.m_pswField.getBytes().length;			
		int PDL = gdev.m_Pdevinfo.encode().length;
		int dataLen = 4 + 8 + 1 + DL + 1 + IPL + 2 + 1 + SBTL + 1 + ADNL +
					  1 + ADPL + 2 + 2 + UL + 2 + 1 + UNL + 1 + PSWL + 2 + 2 + 2 + 2 + PDL;
		
		byte[] data = new byte[dataLen];
		int offset = 0;			//Buf offset;
		ProtocolData.htoni(gdev.m_iType, data, offset);
		offset += 4;
		
		// Monitoring server ID;
		System.arraycopy(gdev.m_SVID.getBytes(), 0, data, offset, 8);
		offset += 8;
		
		data[offset++] = (byte)DL;
		System.arraycopy(gdev.m_DID.getBytes(), 0, data, offset, DL);
		offset += DL;
		
		data[offset++] = (byte)IPL;
		System.arraycopy(gdev.m_IP.getBytes(), 0, data, offset, IPL);
		offset += IPL;
		data[offset++] = (byte)((gdev.m_iPort >> 8) & 0xFF);	// Port;
		data[offset++] = (byte)(gdev.m_iPort & 0xFF);
		
		// type, admin name and admin psw;
		data[offset++] = (byte)SBTL;
		System.arraycopy(gdev.m_subType.getBytes(), 0, data, offset, SBTL);
		offset += SBTL;
		data[offset++] = (byte)ADNL;
		System.arraycopy(gdev.m_adminName.getBytes(), 0, data, offset, ADNL);
		offset += ADNL;
		data[offset++] = (byte)ADPL;
		System.arraycopy(gdev.m_adminPSW.getBytes(), 0, data, offset, ADPL);
		offset += ADPL;
		
		// timeout value; uuid
		data[offset++] = (byte)((gdev.m_iTimeout >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iTimeout & 0xFF);
		data[offset++] = (byte)((UL >> 8) & 0xFF);
		data[offset++] = (byte)(UL & 0xFF);
		System.arraycopy(gdev.m_UUID.getBytes(), 0, data, offset, UL);
		offset += UL;
		
		// Connection type and username and password field
		data[offset++] = (byte)((gdev.m_iConnType >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iConnType & 0xFF);
		data[offset++] = (byte)UNL;
		System.arraycopy(gdev.m_unField.getBytes(), 0, data, offset, UNL);
		offset += UNL;
		data[offset++] = (byte)PSWL;
		System.arraycopy(gdev.m_pswField.getBytes(), 0, data, offset, PSWL);
		offset += PSWL;
		
		// Port for further secure connection;
		data[offset++] = (byte)((gdev.m_iPort2>> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iPort2 & 0xFF);
		// monitor flag & interval;
		data[offset++] = (byte)((gdev.m_iMonitFlag >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitFlag & 0xFF);
		data[offset++] = (byte)((gdev.m_iMonitInterval >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitInterval & 0xFF);
		// power devices;
		data[offset++] = (byte)((PDL>> 8) & 0xFF);
		data[offset++] = (byte)(PDL & 0xFF);
		if(PDL > 0){
			byte[] payload = gdev.m_Pdevinfo.encode();
			System.arraycopy(payload, 0, data, offset, PDL);
			offset += PDL;
		}
													
		exchangemanager.updateRealtimeData2CCServers(esInfo, 2, dataLen, data);
			
		// add to generic device list;
		genericmanager.addGenericDevice(gdev);
		// check if it is monitored by current server;
		if(gdev.m_SVID.equals(szLocalServerID) || gdev.m_SVID.equals("00000000")){
			genericmanager.addMonitGenericDevice(gdev);
		}else{
			// check if the monitoring server is offline;
			ExchangeServerInfo e_s_info = (ExchangeServerInfo)exchangemanager.getOnlineExchangeServer(gdev.m_SVID);
			if(e_s_info == null){
				DebugCenter.putDebug("The generic device monitoring server (" + gdev.m_SVID + ") is offline, I will handle it.", 3);
				genericmanager.addMonitGenericDevice(gdev);
			}
		}		
		return 0;
	}
			
	
	/**
	 * update monitor generic device, handing the monitoring over when the monitoring server changed;
	 * for an updated generic device setting with monitoring enabled
	 */
	@Override
	public int i2cUpdateMonitorGenericDevice(GenericDevInfo gdev){	
		if(exchangemanager.isLocalDoingMasterJobs() == false){
			return -1;
		}
		
		GenericDevInfo oldInfo = (GenericDevInfo)genericmanager.getGenericDevice(gdev.m_DID);
		if(oldInfo == null){
			return -2;
		}
		String oldSVID = oldInfo.m_SVID;
		String newSVID = gdev.m_SVID;
		
		// Add device to real time sync queue;
		ExchangeServerInfo esInfo = (ExchangeServerInfo)exchangemanager.getLocalServerInfo();
							
		// update device settings;	
		int ret = genericmanager.updateGenericDevice(gdev);
		if(ret == 0){			// No update occurred; 
			return 0;
		}	
		
		// Hand the monitoring over according to old and new monitoring server;
		if((oldSVID.equals(szLocalServerID) || oldSVID.equals("00000000")) 
			&& (newSVID.equals(szLocalServerID) == false && newSVID.equals("00000000") == false)){		// Changed from local to remote server;
			DebugCenter.putDebug("Local generic device monitoring server changed from me to slave(" + newSVID + ").", 2);
			genericmanager.removeMonitGenericDevice(gdev.m_DID);
			
			// Take over if the new monitoring server is offline;			
			ExchangeServerInfo e_s_info = (ExchangeServerInfo)exchangemanager.getOnlineExchangeServer(newSVID);
			if(e_s_info == null){
				DebugCenter.putDebug("The monitoring server (" + newSVID + ") is offline, I will handle it.", 3);
				genericmanager.addMonitGenericDevice(gdev);
			}
		}else if((oldSVID.equals(szLocalServerID) == false && oldSVID.equals("00000000") == false) 
				 && (newSVID.equals(szLocalServerID) || newSVID.equals("00000000"))){		// Changed from remote to local server;
			DebugCenter.putDebug("Local generic device monitoring server changed from slave to me(" + newSVID + ").", 2);
			genericmanager.addMonitGenericDevice(gdev);			
		}else if(oldSVID.equals(newSVID) == false){		// Changed between remote servers;
			DebugCenter.putDebug("Local generic device monitoring server changed from slave(" + oldSVID + ") to slave(" + newSVID + ").", 2);
			genericmanager.removeMonitGenericDevice(gdev.m_DID);
			
			// Take over if the new monitoring server is offline;			
			ExchangeServerInfo e_s_info = (ExchangeServerInfo)exchangemanager.getOnlineExchangeServer(newSVID);
			if(e_s_info == null){
				genericmanager.addMonitGenericDevice(gdev);
				DebugCenter.putDebug("The monitoring server (" + newSVID + ") is offline, I will handle it.", 3);
			}
		}else{
			DebugCenter.putDebug("Local generic device settings changed, but monitoring server not changed(" + newSVID + ").", 2);
			genericmanager.updateMonitGenericDevice(gdev);
		}
	
		// Add device to real time sync queue;		
		int DL = gdev.m_DID.getBytes().length;
		int IPL = gdev.m_IP.getBytes().length;
		int SBTL = gdev.m_subType.getBytes().length;
		int ADNL = gdev.m_adminName.getBytes().length;
		int ADPL = gdev.m_adminPSW.getBytes().length;
		int UL = gdev.m_UUID.getBytes().length;
		int UNL = gdev.m_unField.getBytes().length;
		int PSWL = gdev.m_pswField.getBytes().length;			
		int PDL = gdev.m_Pdevinfo.encode().length;
		int dataLen = 4 + 8 + 1 + DL + 1 + IPL + 2 + 1 + SBTL + 1 + ADNL +
					  1 + ADPL + 2 + 2 + UL + 2 + 1 + UNL + 1 + PSWL + 2 + 2 + 2 + 2 + PDL;
		
		byte[] data = new byte[dataLen];
		int offset = 0;			//Buf offset;
		ProtocolData.htoni(gdev.m_iType, data, offset);
		offset += 4;
		
		// Monitoring server ID;
		System.arraycopy(gdev.m_SVID.getBytes(), 0, data, offset, 8);
		offset += 8;
		
		data[offset++] = (byte)DL;
		System.arraycopy(gdev.m_DID.getBytes(), 0, data, offset, DL);
		offset += DL;
		
		data[offset++] = (byte)IPL;
		System.arraycopy(gdev.m_IP.getBytes(), 0, data, offset, IPL);
		offset += IPL;
		data[offset++] = (byte)((gdev.m_iPort >> 8) & 0xFF);	// Port;
		data[offset++] = (byte)(gdev.m_iPort & 0xFF);
		
		// type, admin name and admin psw;
		data[offset++] = (byte)SBTL;
		System.arraycopy(gdev.m_subType.getBytes(), 0, data, offset, SBTL);
		offset += SBTL;
		data[offset++] = (byte)ADNL;
		System.arraycopy(gdev.m_adminName.getBytes(), 0, data, offset, ADNL);
		offset += ADNL;
		data[offset++] = (byte)ADPL;
		System.arraycopy(gdev.m_adminPSW.getBytes(), 0, data, offset, ADPL);
		offset += ADPL;
		
		// timeout value; uuid
		data[offset++] = (byte)((gdev.m_iTimeout >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iTimeout & 0xFF);
		data[offset++] = (byte)((UL >> 8) & 0xFF);
		data[offset++] = (byte)(UL & 0xFF);
		System.arraycopy(gdev.m_UUID.getBytes(), 0, data, offset, UL);
		offset += UL;
		
		// Connection type and username and password field
		data[offset++] = (byte)((gdev.m_iConnType >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iConnType & 0xFF);
		data[offset++] = (byte)UNL;
		System.arraycopy(gdev.m_unField.getBytes(), 0, data, offset, UNL);
		offset += UNL;
		data[offset++] = (byte)PSWL;
		System.arraycopy(gdev.m_pswField.getBytes(), 0, data, offset, PSWL);
		offset += PSWL;
		
		// Port for further secure connection;
		data[offset++] = (byte)((gdev.m_iPort2>> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iPort2 & 0xFF);
		// monitor flag & interval;
		data[offset++] = (byte)((gdev.m_iMonitFlag >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitFlag & 0xFF);
		data[offset++] = (byte)((gdev.m_iMonitInterval >> 8) & 0xFF);
		data[offset++] = (byte)(gdev.m_iMonitInterval & 0xFF);
		// power devices;
		data[offset++] = (byte)((PDL>> 8) & 0xFF);
		data[offset++] = (byte)(PDL & 0xFF);
		if(PDL > 0){
			byte[] payload = oldInfo.m_Pdevinfo.encode();
			System.arraycopy(payload, 0, data, offset, PDL);
			offset += PDL;
		}
										
		exchangemanager.updateRealtimeData2CCServers(esInfo, 2, dataLen, data);
		
		// Need to go offline immediately;
		GenericDevInfo tmpInfo = genericmanager.getOnlineGenericDevice(gdev.m_DID);
		if(tmpInfo != null){
			int DL1 = tmpInfo.m_DID.getBytes().length;
			int IL1 = tmpInfo.m_instInfo.getBytes().length;
			int SL1 = tmpInfo.m_sttsInfo.getBytes().length;
			
			dataLen = 10 + DL1 + 2 + IL1 + 2 + SL1 + 8;
			data = new byte[dataLen];
			offset = 0;
			
			// Generic device ID;
			data[offset++] = (byte)DL1;
			System.arraycopy(tmpInfo.m_DID.getBytes(), 0, data, offset, DL);
			offset += DL;
			
			data[offset++] = (byte)0xFF;
			data[offset++] = (byte)((IL1 >> 8) & 0xFF);
			data[offset++] = (byte)(IL1 & 0xFF);
			System.arraycopy(tmpInfo.m_instInfo.getBytes(), 0, data, offset, IL1);
			offset += IL1;
			data[offset++] = (byte)((SL1 >> 8) & 0xFF);
			data[offset++] = (byte)(SL1 & 0xFF);
			System.arraycopy(tmpInfo.m_sttsInfo.getBytes(), 0, data, offset, SL1);
			offset += SL1;
			
			System.arraycopy(tmpInfo.m_pollingSVID.getBytes(), 0, data, offset, 8);
			offset += 8;
			
			exchangemanager.updateRealtimeData2CCServers(esInfo, 3, dataLen, data);
			genericmanager.removeOnlineGenericDevice(gdev.m_DID);
			
			// update the device status change event detection;
			DebugCenter.putDebug("Local generic device offline becasue of monitoring device info changed.", 2);	
			devStatusMgr.InstChange(tmpInfo.m_instInfo.getBytes(), null, tmpInfo.m_DID, tmpInfo.m_IP, "", tmpInfo.m_pollingSVID);	
		}
		return 1;		
	}

}
