package jcc.manager;
import java.util.TimerTask;
import java.util.Vector;

import jcc.auth.AD4Manager;
import jcc.auth.CC1KDevList;
import jcc.auth.Server_info;

public class Manager extends TimerTask implements MainEventListener{
	DeviceManager devicemanager;
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	GenericManager genericmanager;	
	LogCenter logcenter;
	
	String szLocalServerID = "";
	
	@Override
	public int e2cUpdateServerInfo(ExchangeServerInfo srvinfo, boolean bSync2CC){
		String szServerID = new String(srvinfo.serverid);
		// The local server's own update is ignored, so nothing below ever removes, re-registers or
		// re-logs this server from its own broadcast.
		if (this.exchangemanager.isLocalExchangeServer(szServerID))
			return 0;
		
		ExchangeServerInfo tmpInfo;
		boolean bExist = false;
		
		int iLocalRunningRole = exchangemanager.getLocalServerRunningRole();
		
		tmpInfo = exchangemanager.getExchangeServer(szServerID);
		bExist = (tmpInfo != null);

		switch(srvinfo.serverstatus) {
			case 0:
				DebugCenter.putDebug("Update Server Info - Received exchange server update - " + szServerID + " offline", 3);
				
				removeDeviceFromCCServer(szServerID, true);
				this.exchangemanager.removeOnlineExchangeServer(szServerID);

				break;
			case 1:
			{
				DebugCenter.putDebug("Update Server Info - Received exchange server info update from " + srvinfo.m_IP + "[" + szServerID + "]" + " online", 3);
				if (!bExist)
				{
					switch(iLocalRunningRole)
					{
					// A master never adopts an unknown server from a status update. Both branches
					// refuse: 2 when the pre-registration check fails, 255 when the server is
					// pre-registered.
					case 0:		// Master Server
						{
							if (AD4Manager.getInstance().PreRegSrvAuth(szServerID) < 0)
							{
								DebugCenter.putDebug("Master: Refuse slave server's connection request(" + szServerID + ") - not a registered server!", 1);
								return 2;
							}
							else {	
								DebugCenter.putDebug("Master: Refuse slave server's connection request(" + szServerID + ") - it's a pre-registered server", 1);
								return 255;
							}
						}
					case 2:		// Substitute master
						DebugCenter.putDebug("Substitute Master: Refuse slave server's connection request(" + szServerID + ") - not a registered server!", 1);						
						return 2;
					case 1:		// Slave Server
						// A remote server reporting role 2 is not added to the database or the
						// known list here. Only the online-list handling below still applies to
						// it.
						if (srvinfo.m_ServerRole == 2)
							break;
									
						Server_info dbSvrInfo = new Server_info(szServerID);
						dbSvrInfo.setIP(srvinfo.m_IP);
						dbSvrInfo.setHttpsPort(srvinfo.m_httpsport);
						dbSvrInfo.setManagerPort(srvinfo.m_managerport);
						dbSvrInfo.setProxyPort(srvinfo.m_proxyport);
						dbSvrInfo.setDevicePort(srvinfo.m_deviceport);
						dbSvrInfo.setProxyPort_flag(srvinfo.m_proxyflag);
						dbSvrInfo.setName(srvinfo.m_Name);
						dbSvrInfo.setDesp(srvinfo.m_description);
						dbSvrInfo.setMappara(srvinfo.m_maptype, srvinfo.m_address, srvinfo.m_longitude, srvinfo.m_latitude);
						dbSvrInfo.setType(srvinfo.m_ServerType);
						int iRet = dbSvrInfo.setRole(srvinfo.m_ServerRole);
						// A role event is logged only when setRole reports a change. Event role 1
						// is used for a type-0 server with a role above 0, otherwise 0.
						if (iRet > 0)
						{
							int m_eventRole = 0;
							if (dbSvrInfo.getType() == 0) {
								if (dbSvrInfo.getRole() > 0)
									m_eventRole = 1;
							}
							this.logcenter.putServerRoleLog(dbSvrInfo.getName(), m_eventRole);
						}
						dbSvrInfo.setPriority(srvinfo.m_priority);
						AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, dbSvrInfo);
					
						this.exchangemanager.addExchangeServer(srvinfo);
						// The entry is looked up again after adding and then filled from the
						// database record, so database values, not the raw report, end up in the
						// known list.
						tmpInfo = this.exchangemanager.getExchangeServer(szServerID);
						Server_info hasSvrInfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID);
							
						if (hasSvrInfo != null)
						{
							tmpInfo.copyDBServerInfo(hasSvrInfo);
							DebugCenter.putDebug("Create a cc server (" + szServerID + ") in my database.", 3);
						}
						else {
							DebugCenter.putDebug("Failed to create a cc server (" + szServerID + ") in my database.", 0);
						}
						break;
					}
				}
				else {
					// Update Server Information from the Server.
					if (srvinfo.m_ServerRole != 2)
					{
						Server_info dbSvrInfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID);
						// A known server must still have a database record, otherwise it is
						// refused with 2 and its online state is left untouched.
						if (dbSvrInfo == null)
						{
							DebugCenter.putDebug("Refuse slave server's connection request(" + szServerID + ") - can't find in database !!!!!!!!!!!!!!!!", 1);
							return 2;
						}
						
						dbSvrInfo.setIP(srvinfo.m_IP);
						dbSvrInfo.setHttpsPort(srvinfo.m_httpsport);
						dbSvrInfo.setManagerPort(srvinfo.m_managerport);
						dbSvrInfo.setProxyPort(srvinfo.m_proxyport);
						dbSvrInfo.setDevicePort(srvinfo.m_deviceport);
						dbSvrInfo.setProxyPort_flag(srvinfo.m_proxyflag);
						dbSvrInfo.setName(srvinfo.m_Name);
						dbSvrInfo.setDesp(srvinfo.m_description);
						dbSvrInfo.setMappara(srvinfo.m_maptype, srvinfo.m_address, srvinfo.m_longitude, srvinfo.m_latitude);
						dbSvrInfo.setType(srvinfo.m_ServerType);
						int iRet = dbSvrInfo.setRole(srvinfo.m_ServerRole);
						if (iRet > 0)
						{
							int m_eventRole = 0;
							if (dbSvrInfo.getType() == 0) {
								if (dbSvrInfo.getRole() > 0)
									m_eventRole = 1;
							}
							this.logcenter.putServerRoleLog(dbSvrInfo.getName(), m_eventRole);
						}
						dbSvrInfo.setPriority(srvinfo.m_priority);
						AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, dbSvrInfo);
					
						tmpInfo.copyDBServerInfo(AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID));
						
						DebugCenter.putDebug("Update a cc server (" + szServerID + ") in my database.", 3);
					}
				}
				
				ExchangeServerInfo onlineInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
				if (onlineInfo != null)
				{
					onlineInfo.updateServerInformation(srvinfo);
					DebugCenter.putDebug("The exchange server already in the online server list, so update online server info", 
												3);
				}
				else {
					this.exchangemanager.addOnlineExchangeServer(srvinfo);
					DebugCenter.putDebug("The exchange server is not in the online server list, so add to online server list", 
												3);
					// When a server comes back online, sessions held by its previous online entry
					// are moved onto the new entry and dropped from the previous one.
					onlineInfo = this.exchangemanager.getPreviousOnlineExchangeServer(srvinfo.m_ID);
					if (onlineInfo != null)
					{
						Session tmpSession;
						Object[] allPreSession = onlineInfo.getPreActiveSessions();
						if (allPreSession != null)
						{
							for (int i = 0; i < allPreSession.length; i++)
							{
								tmpSession = (Session)allPreSession[i];
								srvinfo.addSession(tmpSession);
								onlineInfo.removePreSession(tmpSession.uid);
							}
						}
					}
				}
				
				if (bSync2CC == true)
				{
					// update the online status to exchange servers
					this.exchangemanager.updateServerOnline2CCServers(srvinfo, 1);
				}
				
				ExchangeServerInfo masterServerInfo = this.exchangemanager.getMasterServerInfo();
				if (srvinfo.m_ID.equals(masterServerInfo.m_ID))
				{
					// my master setting is updated
					if (masterServerInfo.m_managerport != tmpInfo.m_managerport)
					{
						DebugCenter.putDebug("My master settings were updated, ManagerPort was changed to " + srvinfo.m_managerport, 3);
						this.exchangemanager.updateMasterServerInfo(srvinfo);
						this.exchangemanager.restart(0);
					}
					else if (masterServerInfo.m_httpsport != tmpInfo.m_httpsport)
					{
						DebugCenter.putDebug("My master settings were updated, HpptsPort was changed to " + srvinfo.m_httpsport, 3);
						this.exchangemanager.updateMasterServerInfo(srvinfo);
					}
					else if (masterServerInfo.m_proxyport != tmpInfo.m_proxyport)
					{
						DebugCenter.putDebug("My master settings were updated, ProxyPort was changed to " + srvinfo.m_proxyport, 3);
						this.exchangemanager.updateMasterServerInfo(srvinfo);
					}
					else 
						this.exchangemanager.updateMasterServerInfo(srvinfo);
				}
			}
				break;
			case 3:
				if (this.exchangemanager.isLocalExchangeServer(szServerID))
				{
					// I was deleted by master, so I should be the master by automatically
					DebugCenter.putDebug("Myself was deleted by master, so i will be promoted as master by automatically", 3);
					promoteMyself2Master(szServerID);
				}
				else {
					DebugCenter.putDebug("Received exchange server report - " + szServerID + " was deleted", 3);
					removeDeviceFromCCServer(szServerID, true);
					this.exchangemanager.removeExchangeServer(szServerID);
					this.exchangemanager.removeOnlineExchangeServer(szServerID);
					AD4Manager.getInstance().deleteAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szServerID);
						
					break;
				}
		}
		
		// Runs for offline, online and deleted reports alike, unless one of the refusals above
		// returned early.
		this.i2cSetRedundantCCServers(0);
		return 0;
	}
	
	@Override
	public void promoteMyself2Master(String szServerID)
	{
		AD4Manager.getInstance().promptThis();
		
		ExchangeServerInfo selfSrvInfo = exchangemanager.getLocalServerInfo();
		this.logcenter.putServerRoleLog(selfSrvInfo.m_Name, 0);
		
		// The exchange manager is stopped before the server and device lists are rebuilt from the
		// database. It is started again only at the end.
		this.exchangemanager.stop();

		// create all the exchange servers
		ExchangeServerInfo tmpSvrInfo;
		Vector ccsvrs = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);		
		for (int i = 0; i < ccsvrs.size(); i++)
		{
			Server_info serverinfo = (Server_info)ccsvrs.get(i);
			tmpSvrInfo = new ExchangeServerInfo();
			tmpSvrInfo.copyDBServerInfo(serverinfo);
			
			// Type 0 marks the local server, role 0 marks the master. A single record may set
			// both.
			if (serverinfo.getType() == 0)
			{
				// local server
				this.exchangemanager.setLocalServerInfo(tmpSvrInfo);
				szLocalServerID = tmpSvrInfo.m_ID;
			}
			else {
				this.exchangemanager.addExchangeServer(tmpSvrInfo);
			}	
			
			if (serverinfo.getRole() == 0)
				this.exchangemanager.setMasterServerInfo(tmpSvrInfo);
		}
		
		DeviceInformation tmpDevInfo;
		DeviceInformation dbDevInfo;
		Vector allDevices = AD4Manager.getInstance().GetRegisterDevList(Main.getInternalConfig().m_AuthSvrConfig);
		for (int i = 0; i < allDevices.size(); i++)
		{
			CC1KDevList dev = (CC1KDevList)allDevices.get(i);
			tmpDevInfo = this.devicemanager.getDevice(dev.m_MAC);
			if (tmpDevInfo == null)
			{
				tmpDevInfo = new DeviceInformation();
				// Only the first 6 bytes of the database MAC are copied.
				System.arraycopy(dev.m_MAC, 0, tmpDevInfo.mac, 0, 6);
				tmpDevInfo.dsr = dev.m_devopt;
				this.devicemanager.addRegisteredDevice(tmpDevInfo);
				
				dbDevInfo = this.devicemanager.getOnlineDevice(tmpDevInfo.mac);
				// A device already online keeps its online entry and only takes the DSR value from
				// the database.
				if (dbDevInfo != null)
				{
					// online, just update DSR information
					dbDevInfo.dsr = tmpDevInfo.dsr;
				}
			}
		}
		

		// remove the devices in the device list which were deleted from the database
		int k;
		Object[] devices = this.devicemanager.getRegisteredDevices();
		if (devices != null)
		{
			for (k = 0; k < devices.length; k++)
			{
				dbDevInfo = (DeviceInformation)devices[k];
				// Registered devices missing from the database list are dropped, so the registered
				// list mirrors the database.
				if (isDeviceDeletedfromDB(dbDevInfo, allDevices))
					this.devicemanager.removeDevice(dbDevInfo);
			}
		}
		
		// if device is online now, auto to register it.
		devices = this.devicemanager.getOnlineDevices();
		if (devices != null) 
		{
			// Online devices become registered when they are not yet registered. Already
			// registered ones are taken off the unregistered list.
			for (k = 0; k < devices.length; k++)
			{
				dbDevInfo = (DeviceInformation)devices[k];
				DeviceInformation registerDev = this.devicemanager.getDevice(dbDevInfo.mac);
				if (registerDev == null)
					this.devicemanager.registerDevice(dbDevInfo);
				else {
					// has been registered
					this.devicemanager.removeUnregisteredDevice(dbDevInfo);
				}
			}
		}
		
		// remove non-existed devices in the unregister device list
		devices = this.devicemanager.getUnRegisteredDevices();
		if(devices != null) 
		{
			for (k = 0; k < devices.length; k++)
			{
				dbDevInfo = (DeviceInformation)devices[k];				
				
				// An unregistered entry is kept only while it is still unregistered and still
				// online.
				if ((this.devicemanager.getDevice(dbDevInfo.mac) != null) || (this.devicemanager.getOnlineDevice(dbDevInfo.mac) == null)) {					
					this.devicemanager.removeUnregisteredDevice(dbDevInfo);
				}
			}
		}
		
		// start generic devices
		this.genericmanager.reset();
		LoadGenericDeviceFromDB(2, 2, 2);
		
		// start the exchange manager
		this.exchangemanager.start();		
	}
	
	@Override
	public void e2cRebuildCCNetwork(int iType, int waitTime)
	{
		// Sleeps on the calling thread before the restart.
		MyUtils.sleep(waitTime);
		this.exchangemanager.restart(iType);
	}
	
	@Override
	public int e2cReportDeviceInformation(ProtocolData protocolData, DeviceInformation devInfo)
	{
		DeviceInformation devTmp = null;
		int iRet = 0;
		
		// Only command 137 with subcommand 0 is a registration report. Anything else returns 2 and
		// is logged as a command error.
		if (protocolData.cmdtype != 137)
			iRet = 2;
		else {
			if (protocolData.subcmd != 0)
				iRet = 2;
			else {
				// Report Device Registration
				devTmp = this.devicemanager.getOnlineDevice(devInfo.mac);
				// A report for a device that is already online is treated as arriving before the
				// old connection closed. It returns 3 and nothing changes.
				if (devTmp != null)
				{
					DebugCenter.putDebug("Device info report before closed from cc server: " + devTmp.toString(), 3);
					return 3;
				}
				else {
					iRet = this.devicemanager.registerDevice(devInfo);
					// Session information on the reported device is cleared before it enters the
					// online list.
					devInfo.sis.clear();			
					this.devicemanager.addOnlineDevice(devInfo);
					DebugCenter.putDebug("Device info " + devInfo.toString() + " report from cc server: " + devInfo.registeredServID, 3);
					return iRet;
				}
			}
		}
		
		if (iRet != 0)
		{
			DebugCenter.putDebug("Device info report from cc server: " + devInfo.registeredServID + " but command error - " + protocolData.cmdtype + " " + protocolData.subcmd, 0);
		}
		
		return iRet;
	}
	
	@Override
	public int e2cUpdateDeviceInformation(ProtocolData protocolData, DeviceInformation devInfo)
	{
		int iRet = 0;
		DeviceInformation onlineDev = null;
		
		if (protocolData.cmdtype != 137)
			iRet = 2;
		else {
			// Only subcommand 1 updates a device. An update for a device that is not online
			// returns 3.
			if (protocolData.subcmd == 1)
			{
				onlineDev = this.devicemanager.getOnlineDevice(devInfo.mac);
				if (onlineDev != null)
				{
					onlineDev.copyUpdateInfoFrom(devInfo);
					DebugCenter.putDebug("Device(online) info " + devInfo.toString() + " update from cc server: " + devInfo.registeredServID, 3);
				}
				else {
					DebugCenter.putDebug("Device(offline) info update from cc server: " + devInfo.toString(), 3);
					return 3;
				}			
			}
			else 
				iRet = 2;
		}
		
		if (iRet != 0)
		{
			DebugCenter.putDebug("Device info report from cc server: " + devInfo.registeredServID + " but command error - " + protocolData.cmdtype + " " + protocolData.subcmd, 0);
		}
		
		return iRet;
	}

	@Override
	public DeviceInformation e2cGetOnlineDevice4PLC(byte[] mac, String szServerID) {
		if (this.exchangemanager.getOnlineExchangeServer(szServerID) == null)
		{
			DebugCenter.putDebug("e2cGetOnlineDevice4PLC(), remote server is offline: " + szServerID, 2);
			return null;
		}
		
		return this.devicemanager.getOnlineDevice(mac);
	}
	
	@Override
	public void e2cUpdateDevInstallInfo4PLC(byte[] info, String szServerID)
	{
		// Requests from a server that is not online are ignored.
		if (this.exchangemanager.getOnlineExchangeServer(szServerID) == null)
			return;
		
		Object[] av = sessionmanager.getActiveSessions();
		if (av != null)
		{
			for (int i=0; i< av.length; i++) {
				Session session = (Session)av[i];
				Object[] remotePLC = session.getRemotePLCDevices();
				if (remotePLC != null)
				{
					for(int j=0; j<remotePLC.length; j++) {						
						DeviceInformation devInfo = (DeviceInformation)remotePLC[j];
						if (MyUtils.memcmp(devInfo.mac, 0, info, 0, info.length) == 0)
						{
							// nothing is done for a matching device
						}
					}
				}
			}
		}
	}
	
	@Override
	public int e2cUserLogin(Session session, String szServerID)
	{
		ExchangeServerInfo remoteSrvInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
		// Returns 3 when the server is not online and 2 when the session cannot be added,
		// otherwise 0.
		if (remoteSrvInfo == null)
			return 3;
		
		if (remoteSrvInfo.addSession(session) < 0)
			return 2;
		else
			return 0;
	}

	@Override
	public int e2cKillSession(int iType, int iSessionID, String szServerID, String szServerSID)
	{
		Session session = null;
		
		// A local session ID is looked up in the session manager. A remote one must belong to an
		// online server. Both paths return 2 when not found.
		if (this.exchangemanager.isLocalExchangeServer(szServerID))
		{
			session = this.sessionmanager.getSession(iSessionID);
			if (session == null)
				return 2;
			
			this.internalKillSession(session);
		}
		else {
			ExchangeServerInfo remoteSrvInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
			if (remoteSrvInfo == null)
				return 2;
			
			session = remoteSrvInfo.getSession(iSessionID);
			if (session == null)
				return 2;
			
			remoteKillSession(session, remoteSrvInfo);
		}
		
		return 0;
	}
	
	@Override
	public int e2cLogoutSession(int iSessionID, int reserved, String szServerID)
	{
		ExchangeServerInfo remoteSrvInfo = this.exchangemanager.getOnlineExchangeServer(szServerID);
		if (remoteSrvInfo != null)
		{
			Session session = remoteSrvInfo.getSession(iSessionID);
			// A session that is already gone counts as logged out (0). An offline server returns
			// 1.
			if (session == null)
				return 0;
			
			Object[] pd = session.getPLCDevices();
			if (pd != null)
			{
				DeviceInformation devOnline;					
				// PLC logins are ended before the session is post-processed, closed and removed.
				for(int i=0; i<pd.length; i++)
				{
					devOnline = (DeviceInformation)pd[i];					
					
					killUserPLCLogin(devOnline, devOnline.pi);
					devicemanager.logoutPLCDevice(devOnline);
				}
			}
			
			postProcessSessionOut(session);
			session.close();
			remoteSrvInfo.removeSession(session.uid);			
		}
		else
		{
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public DeviceInformation e2cLogoutDevice(byte[] mac, String szServerID)
	{
		if (this.exchangemanager.getOnlineExchangeServer(szServerID) == null)
			return null;
		
		DeviceInformation devOnline;
		DeviceInformation devInfo = this.devicemanager.getOnlineDevice(mac);
		// The device is looked up as online, then registered, then unregistered. Null is returned
		// when none of these match.
		if (devInfo == null) {
			devOnline = null;
			devInfo = this.devicemanager.getDevice(mac);
			if (devInfo == null) {
				if ( ( devInfo = this.devicemanager.getUnRegisteredDevice(mac) ) == null) {
					return null;
				}			
			}				
		}
		else
		{					
			// found the device, maybe its a PLC device
			if ((devOnline = this.devicemanager.getPLCLoginDevice(devInfo.pi)) != null)
			{		
				// its a PLC device, delete from session
				Object[] av = sessionmanager.getActiveSessions();
				if (av != null)
				{
					for (int i=0; i< av.length; i++) {
						Session session = (Session)av[i];
						Object o[] = session.getPLCDevices();
						if (o != null)
						{
							for (int j=0; j<o.length; j++) {
								DeviceInformation plcDev = (DeviceInformation)o[j];
								if (MyUtils.memcmp(plcDev.mac, 0, mac, 0, mac.length) == 0)
								{
									this.devicemanager.logoutPLCDevice(plcDev);
									session.removePLCDevice(plcDev.mac);
								}
							}
						}
						
						o = session.getRemotePLCDevices();
						if (o != null)
						{
							for (int j=0; j<o.length; j++) {
								DeviceInformation plcDev = (DeviceInformation)o[j];
								if (MyUtils.memcmp(plcDev.mac, 0, mac, 0, mac.length) == 0)
								{
									this.devicemanager.logoutPLCDevice(plcDev);
									session.removeRemotePLCDevice(plcDev.mac);
								}
							}
						}
					}
				}
			}
		}			
			
		this.devicemanager.unRegisterDevice(devInfo);
		this.sessionmanager.removeDevice(devInfo);
		this.sessionmanager.removePLCDevice(devInfo);
		
		// The online entry is read again after unregistering, since it may already have been
		// removed while the session was cleaned up.
		devOnline = this.devicemanager.getOnlineDevice(devInfo.mac);
		if (devOnline != null)
		{
			if (devOnline.installinfo != null)
			{
				this.devicemanager.removeOnlineDevice(devOnline);
				DebugCenter.putDebug("device offline(e2cLogoutDevice) - : " + devOnline.toString(), 3);
			
				// update auth server installation information directly
				updateDeviceInstall4PLC(devOnline.installinfo, null, devOnline.getMAC(), devOnline.getConnectIP(), devOnline.registeredServID, devOnline);
			
				// Only a device registered to this server with an open socket is disconnected and
				// logged offline here.
				if (devOnline.registeredServID.equals(this.szLocalServerID) && (devOnline.getSocketUser() != null))
				{
					DebugCenter.putDebug("device offline(e2cLogoutDevice), it was online from me before, so disconnect the connecton and log it offline here - : " + devOnline.toString() + " RemotePort=" + devOnline.getSocketUser().getRemotePort(),
										 3);
					devOnline.getSocketUser().exceptionclose();
					logcenter.putDeviceLog(ManagerConstants.DEV_OFFLINE, devOnline.getModelName(), devOnline.getMAC(), devOnline.getDisplayIP());
				}
			}
			else {
				this.devicemanager.removeOnlineDevice(devOnline);
				DebugCenter.putDebug("device offline, no installation info yet!(e2cLogoutDevice) - : " + devOnline.toString(), 3);
			}
		}
		else {
			DebugCenter.putDebug("device offline after closed!(e2cLogoutDevice) - : " + devInfo.toString(), 3);
		}
		
		return devInfo;
	}
	
	@Override
	public void e2cAutoRegisteration(ExchangeServerInfo remoteServer)
	{
		ExchangeServerInfo localSrvInfo = this.exchangemanager.getLocalServerInfo();
		
		int iReplyCode = postAutoRegisterRequest2Master(remoteServer, localSrvInfo);
		// -1 is an error and changes nothing. 0 means the master rejected the request, so this
		// server promotes itself. Other codes do nothing.
		if (iReplyCode == -1)
		{
			DebugCenter.putDebug("Other errors, failed to register to master by automatically.", 0);
		}
		else if (iReplyCode == 0)
		{
			// master reject my request, becase of the limitation
			// I will declare it self as the master
			
			DebugCenter.putDebug("License limited, failed to register to master by automatically. Promote myself to master.", 1);
			promoteMyself2Master(localSrvInfo.m_ID);
		}
	}
	
	@Override
	public void e2cCCServersSynchronization(String syncList, int listCount)
	{
		int nBegin = 0;
		int nEnd = 0;
		boolean bIsExist = false;
		
		// the list holds fixed-length 8-character server IDs
		if (syncList == null || listCount < 0 || listCount > syncList.length() / 8)
		{
			DebugCenter.putDebug("CC Server synchronization list does not match the reported count - " + listCount, 1);
			return;
		}
		String[] localServerIDs = new String[listCount];
		for (int i = 0; i < localServerIDs.length; i++)
		{
			nEnd += 8;
			localServerIDs[i] = syncList.substring(nBegin, nEnd);
			nBegin += 8;
		}

		String[] dbServerIDs = getAllExchangeServersFromDB();
		
		// Any server in the database whose ID is not in the list, compared without case, loses its
		// devices and is removed from both server lists and the database. The flag is reset after
		// every database entry.
		for (int j = 0; j < dbServerIDs.length; j++) 
		{
			for (int i = 0; i < localServerIDs.length; i++)
			{
				if (dbServerIDs[j].equalsIgnoreCase(localServerIDs[i])) 
				{
					bIsExist = true;
					break;
				}
					
			}
			if (bIsExist == false) 
			{
				DebugCenter.putDebug("CC Server mismatch at slave, delete the offline server - " + dbServerIDs[j], 3);
				
				removeDeviceFromCCServer(dbServerIDs[j], true);
				this.exchangemanager.removeExchangeServer(dbServerIDs[j]);
				this.exchangemanager.removeOnlineExchangeServer(dbServerIDs[j]);
				AD4Manager.getInstance().deleteAServinfo(Main.getInternalConfig().m_AuthSvrConfig, dbServerIDs[j]);
			}
			bIsExist = false;
		}
	}
	
	@Override
	public Object[] getRemoteExchangeServers()
	{
		return exchangemanager.getOnlineExchangeServers();
	}
	
	@Override
	public String[] getAllExchangeServersFromDB()
	{
		Vector db_ExchangeServers = AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
		int svrCount = db_ExchangeServers.size();
		// Holds every server record from the database, including the local type-0 one. The array
		// is empty when the database has none.
		String[] dbSvrIDs = new String[svrCount];
		for (int i = 0; i < svrCount; i++) 
		{
			Server_info dbSrv = (Server_info) db_ExchangeServers.get(i);
			dbSvrIDs[i] = dbSrv.getID();
		}
		return dbSvrIDs;
	}
}
