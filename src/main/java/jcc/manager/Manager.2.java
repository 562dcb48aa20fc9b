package jcc.manager;
import java.net.Socket;
import java.util.TimerTask;
import java.util.Vector;

import jcc.auth.AD4Manager;
import jcc.auth.Server_info;
import jcc.webapp.admin.common.devStatusMgr;

public class Manager extends TimerTask implements MainEventListener
{
	SocketManager sockmanager;
	DeviceManager devicemanager;
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	GenericManager genericmanager;
	LogCenter logcenter;
	LockManager lockmanager;
	String szLocalServerID ="";//local cc server ID in Exchange Mode.
	static boolean waitingSynchTaskFinish=false;  
	static boolean loadingPollingDevices=false;
	
	/**
	 * Sends queued monitoring info to the other CC servers, but only for online devices registered
	 * to this server. Locks this manager and then the device manager.
	 */
	synchronized void updateDeviceMonitoringInfo2CCServers()
	{
		synchronized(devicemanager)
		{
			Object []devs=devicemanager.getOnlineDevices();
			
			if(devs==null){return;}
					
				for (int i=0;i<devs.length;i++)
				{
					DeviceInformation tdev=(DeviceInformation)devs[i];
					
					byte moninfo[]= tdev.getUpdateMonitoringInfo();
					
					if (!(tdev.registeredServID.equals(szLocalServerID)) || moninfo==null)
						continue;
					
					// The pending snapshot is cleared before the broadcast, so each snapshot goes
					// out at most once and is not resent if the broadcast fails.
					tdev.setUpdateMonitoringInfo(null);
					
					exchangemanager.broadcastDeviceMonitoringInfo2CCServers(tdev.mac,moninfo);				
				}
		}
	}
	
	/**
	 * Has two modes. With removeFromCCServer true, only server svID is closed, and only devices
	 * and generic devices owned by svID are dropped. With false, every online exchange server is
	 * closed, and everything not owned by svID is dropped.
	 */
	void removeDeviceFromCCServer(String svID,boolean removeFromCCServer)
	{
		Object []remotesvs=exchangemanager.getOnlineExchangeServers();
		
		if (remotesvs!=null)
		{
			for (int i=0;i<remotesvs.length;i++)
			{
				ExchangeServerInfo rsinfo=(ExchangeServerInfo)remotesvs[i];
				
				if (removeFromCCServer==false)//close every online exchange server
				{								
					Object []rsions=rsinfo.getActiveSessions();
					
					if (rsions!=null)
					{
						for (int k=0;k<rsions.length;k++)
						{
							this.remoteKillSession((Session)rsions[k],rsinfo);
						}
					}	
					
					rsinfo.close();
				}
				else
				{
					if (rsinfo.m_ID.equals(svID))
					{
						Object []rsions=rsinfo.getActiveSessions();
						
						if (rsions!=null)
						{
							for (int k=0;k<rsions.length;k++)
							{
								this.remoteKillSession((Session)rsions[k],rsinfo);
							}
						}	
						
						rsinfo.close();
					}
				}
			}
		}

		synchronized(devicemanager)
		{
			Object []devs=devicemanager.getOnlineDevices();
			
			if (devs!=null)
			{
				for (int i=0;i<devs.length;i++)
				{
					DeviceInformation tdev=(DeviceInformation)devs[i];
					
					// Mode true skips devices registered elsewhere; mode false skips devices
					// registered to svID.
					if (removeFromCCServer==true && !(tdev.registeredServID.equals(svID)))
					{
						continue;
					}					
					
					if (removeFromCCServer==false && (tdev.registeredServID.equals(svID)))
					{
						continue;
					}

					sessionmanager.removeRemotePLCDevice(tdev);
					
					if (removeFromCCServer==true )
					{
						Object []remotesvs1=exchangemanager.getOnlineExchangeServers();
						
						if (remotesvs1!=null)
						{
							for (int k=0;k<remotesvs1.length;k++)
							{
								((ExchangeServerInfo)remotesvs1[k]).removeRemotePLCDevice(tdev);
							}
						}
					}	
					
					devicemanager.unRegisterDevice(tdev);
					
					devicemanager.removeOnlineDevice(tdev);
					
					// Passes null as the new install info, so the device is recorded as
					// uninstalled from its registered server.
					updateDeviceInstall4PLC(tdev.installinfo,null,tdev.getMAC(),tdev.getConnectIP(),tdev.registeredServID,tdev);				
				}				
			}
		}
		
	    synchronized(genericmanager)
	    {
		    Object []devs1=genericmanager.getOnlineGenericDevices();

			if(devs1!=null)
		    {
		   	     for(int i=0;i <devs1.length ;i++)
		   	     {
		   		     GenericDevInfo dev=(GenericDevInfo)devs1[i];
					// The generic-device filters mirror the PLC ones: mode true drops devices
					// polled by svID, and mode false drops the rest.
					if (removeFromCCServer==true && (dev.m_pollingSVID.equals(svID)))
					{
						devStatusMgr.InstChange(dev.m_instInfo.getBytes(),null,dev.m_DID,dev.m_IP,"",dev.m_pollingSVID);
				   		genericmanager.removeOnlineGenericDevice(dev.m_DID);
						continue;
					}

					if (removeFromCCServer==false && !(dev.m_pollingSVID.equals(svID)))
					{
						devStatusMgr.InstChange(dev.m_instInfo.getBytes(),null,dev.m_DID,dev.m_IP,"",dev.m_pollingSVID);
				   		genericmanager.removeOnlineGenericDevice(dev.m_DID);
						continue;
					}
		   	     }
		    }
		 }							
	}

	/**
	 * Order matters: devices not owned by serverID are dropped and the exchange servers are closed
	 * before the master link is cut. The generic monitor list is then reloaded with no server
	 * filter.
	 */
	public void masterDisconnect(String serverID)
	{
		removeDeviceFromCCServer(serverID,false);
		exchangemanager.disconnect2ExchangeMaster();
		reLoadGenericDeviceMonitorList(null);
	}

	public void promoteRole2Master(String serverID,boolean shouldnotify)
	{
		// Holds the change-role lock while the exchange manager is stopped and rebuilt; it is
		// released only at the end of this method.
		lockmanager.LocalLockService(LockManager.Lock_S_ChangeRole,90);
		if (shouldnotify==true && !exchangemanager.isLocalExchangeServer(serverID))
		{
			// Other servers are told serverID is offline (code 2) only when serverID is remote,
			// followed by a 5000 pause before the rebuild.
			exchangemanager.updateServerOffline2CCServers(serverID,2);
			MyUtils.sleep(5000);
		}			
		
		ExchangeServerInfo mysvinf=exchangemanager.getLocalServerInfo();	
		// The role is read before promptMaster so that a role log is written only when the role
		// actually changes.
		int oldrole=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig,mysvinf.m_ID).getRole();

		AD4Manager.getInstance().promptMaster(serverID);
		exchangemanager.stop();

		Vector licsvrs=AD4Manager.getInstance().GetServerList(Main.getInternalConfig().m_AuthSvrConfig);
		for(int i=0;i<licsvrs.size();i++)
		{
			Server_info sinfo=(Server_info)licsvrs.get(i);
			ExchangeServerInfo einfo=new ExchangeServerInfo();
			einfo.copyDBServerInfo(sinfo);
				// In the auth server list, type 0 marks the local server and role 0 marks the
				// master. A local master is both set as local and set as master.
				if(sinfo.getType()==0)
				{
					exchangemanager.setLocalServerInfo(einfo);
					szLocalServerID=einfo.m_ID;					
				}
				else
				{
					exchangemanager.addExchangeServer(einfo);
				}

				if(sinfo.getRole()==0)//master
				{
		 	        exchangemanager.setMasterServerInfo(einfo);
				}
		}

		exchangemanager.start();
		int newrole=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig,mysvinf.m_ID).getRole();
		if(oldrole!=newrole)
			logcenter.putServerRoleLog(mysvinf.m_Name,newrole);

		lockmanager.UnlockService(LockManager.Lock_S_ChangeRole);
	}

	public void acceptConnection(int socketID,Socket sock)
	{
		// Each accepted socket runs on its own thread. On failure only a debug line is written.
		SocketUser sockuser=sockmanager.createSocketUser(socketID,sock);
		
		if (sockuser!=null)
		{
			Thread thr=new Thread(sockuser);
			thr.start();
		}
		else
		{
			DebugCenter.putDebug("Failed to accept connection, id="+socketID,0);
		}
	}
	
	/**
	 * Type-specific cleanup runs first, and the socket user is always removed afterwards.
	 */
	public void closedConnection(SocketUser sockuser)
	{
		if (sockuser instanceof DeviceUser)
		{
			deviceLogout((DeviceUser)sockuser);
		}
		else
		if (sockuser instanceof ExchangeUser)
		{
			exchangeDisconnect((ExchangeUser)sockuser);
		}
		else//viewers and launchers.
		if (sockuser instanceof ViewerUser)
		{
			viewerDisconnect((ViewerUser)sockuser);
		}
		
		sockmanager.removeSocketUser(sockuser);		
	}
	
	/**
	 * Only device connections are handled; other socket types are ignored.
	 */
	void deviceOfflineProcess(SocketUser sockuser)
	{
		if (sockuser instanceof DeviceUser)//when disconnect with a device, the device must be offline.
		{
			deviceLogout((DeviceUser)sockuser);
			
			sockmanager.removeSocketUser(sockuser);
		}
	}
	
	/**
	 * connectedFlag 1 marks a CC Viewer; anything else is treated as a Launcher.
	 */
	void viewerDisconnect(ViewerUser viewerUser)
	{
		//a connected viewer is a CC Viewer
		Viewer exviewer=viewerUser.getViewerInformation();
		
		
		if (exviewer.connectedFlag==1)
		{
			Session exsession=sessionmanager.getSession(exviewer.uid);
			
	    	if (exsession!=null)
	    	{	    	
	    		// Billing happens before the viewer is removed from its session, while its data is
	    		// still attached.
	    		if (exsession.getBillingType() >0)
	    		{
       			 	BillingCenter.putCCViewerBill(exviewer);
	    		}
			      	
	    		killConnectionIDbyViewer(exsession,exviewer);
	    		
	    		exsession.removeViewer(exviewer.vid);	    		
	    	}
	    		    	
	    	//inform all local viewers of the disconnection
	    	
	    	Object []isions=sessionmanager.getActiveSessions();
	    	
	    	if (isions!=null)
	    	{
	    		// Every local viewer in every session is told, not just viewers of the same
	    		// session.
	    		for (int i=0;i<isions.length;i++)
	    		{
	    			Object []sions=((Session)isions[i]).getActiveViewers();
	    			
	    			if (sions!=null)
	    			{
	    				for (int k=0;k<sions.length;k++)
	    				{
	    					ViewerUser vsuser=(ViewerUser)((Viewer)sions[k]).getSocketUser();
	    					
	    					if (vsuser!=null)
	    					{
	    						vsuser.informViewerDisconnect(exviewer.uid,exviewer.vid,szLocalServerID);
	    					}
	    				}
	    			}
	    		}
	    	}

			exchangemanager.broadcastViewerDisconnect2CCServers(exviewer);
	    	
	    	DebugCenter.putDebug("A CCViewer disconnected, uid="+exviewer.uid+" vid="+exviewer.vid+", (Username: "+exviewer.szName+", IP: "+exviewer.szUIP+")",3);
		}
		else//it is a Launcher
		{
			Launcher launcher=viewerUser.getMylancherinfo();
			
			// Launchers with no uid, or uid 0, are ignored.
			if (launcher!=null && launcher.uid>0)
			{
				Session sion=sessionmanager.getSession(launcher.uid);
				
				if (sion!=null)
				{
					sion.removeLauncher(launcher.uid,viewerUser.getRemotePort());					
				}
								
				DebugCenter.putDebug("A CCLauncher Agent disconnected, uid="+launcher.uid+" ("+launcher.remoteIP+" / "+launcher.remotePort+")",3);
			}
			
		}
	}
	
	/**
	 * Returns early unless the peer is both registered and online, so a repeated disconnect does
	 * no cleanup twice.
	 */
	void exchangeDisconnect(ExchangeUser exchangeUser)
	{
		String csvID=exchangeUser.getServerID();
		
		if (csvID==null || exchangemanager.getExchangeServer(csvID)==null || exchangemanager.getOnlineExchangeServer(csvID)==null)
		{
			DebugCenter.putDebug("\t\tIt is not a registered or online server when disconnect with me (master).",3);
			return;
		}
		
		removeDeviceFromCCServer(csvID,true);
		
		exchangemanager.disconnectExchangeServer(csvID);
		
		// Code 0 marks an ordinary peer disconnect, unlike code 2 used when a master is replaced.
		exchangemanager.updateServerOffline2CCServers(csvID,0);//tell the other servers that csvID went offline

		reLoadGenericDeviceMonitorList(csvID);
	}
	
	/**
	 * The record is looked up as online, then registered, then unregistered. Only an online device
	 * has its PLC entries cleared from local and remote sessions.
	 */
	void deviceLogout(DeviceUser devuser)
	{
		byte[] usmac=devuser.getMac();
		
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
		{
			onlineDevice= devicemanager.getDevice(usmac);
			
			if (onlineDevice==null)
			{
				onlineDevice= devicemanager.getUnRegisteredDevice(usmac);
				
				if (onlineDevice==null)
					return;
			}
		}
		else
		{
			// This repeats the lookup that was just found non-null, so plchostdev is never null
			// here.
			DeviceInformation  plchostdev = devicemanager.getOnlineDevice(usmac);
			
			DeviceInformation  atDev = plchostdev==null?null:devicemanager.getPLCLoginDevice(plchostdev.pi); 
			
			if (atDev!=null)
			{
				Object []sions=sessionmanager.getActiveSessions();
		    	
		    	if (sions!=null)
		    	{		    	
		    		for (int i=0;i<sions.length;i++)
		    		{
		    			Session tsion=(Session)sions[i];
		    			
		    			Object []devs=tsion.getPLCDevices();
		    			
		    			if (devs==null)
		    				continue;
		    			
		    			for (int k=0;k<devs.length;k++)
		    			{
		    				DeviceInformation tdev=(DeviceInformation)devs[k];
		    				
		    				if (MyUtils.memcmp(tdev.mac, 0, usmac, 0, usmac.length)==0)
		    				{
		    					devicemanager.logoutPLCDevice(tdev);
		    					
		    					tsion.removePLCDevice(tdev.mac);
		    				}
		    			}    			    			
		    		}
		    	}    	
		    	
		    	// The condition is constant, so remote sessions are always scanned.
		    	if (true )
		    	{
		    		Object []rssion=exchangemanager.getOnlineExchangeServers();
		    		
		    		if (rssion!=null)
		    		{
		    			for (int i=0;i<rssion.length;i++)
		    			{
		    				ExchangeServerInfo exinfo=(ExchangeServerInfo)rssion[i];
		    				
		    				if (exinfo!=null)
		    				{
		    					Object []siont=exinfo.getActiveSessions();
		    					
		    					if (siont!=null)
		    					{
		    						for (int j=0;j<siont.length;j++)
		    						{
		    							Session tsion=(Session)siont[j];
		    							
		    							Object []pdevs=tsion.getPLCDevices();
		    							
		    							if (pdevs==null)
		    								continue;
		    							
		    							for (int k=0;k<pdevs.length;k++)
		    							{
		    								DeviceInformation tdev=(DeviceInformation)pdevs[k];
		    								
		    								if (MyUtils.memcmp(tdev.mac, 0, usmac, 0, usmac.length)==0)
		    								{
		    									devicemanager.logoutPLCDevice(tdev);
		    									
		    									tsion.removePLCDevice(tdev.mac);
		    								}
		    							}
		    						}
		    					}
		    				}
		    			}
		    		}
		    	}
			}
		}
		
			
		devicemanager.unRegisterDevice(onlineDevice);
		
		sessionmanager.removeDevice(onlineDevice);
		
		sessionmanager.removePLCDevice(onlineDevice);
		
		// The online entry is re-read after unregistering. The offline log and broadcast happen
		// only when install info exists and the CC version is supported.
		DeviceInformation inf=devicemanager.getOnlineDevice(onlineDevice.mac);

    	if (inf!=null)
    	{
    		if (inf.installinfo!=null)
    		{
    			devicemanager.removeOnlineDevice(inf);			
    		
	    		DebugCenter.putDebug("device offline(deviceLogout) - : "+inf.toString(),3);
	    		
	    		updateDeviceInstall4PLC(inf.installinfo,null,inf.getMAC(),inf.getConnectIP(),inf.registeredServID,inf);

		    	if (isSupportDevice(inf.szCCVersion))
		    	{
		    		DebugCenter.putDebug("Device "+inf.toString()+" is offline",3);		    		
		    		logcenter.putDeviceLog(ManagerConstants.DEV_OFFLINE,inf.getModelName(),inf.getMAC(),inf.getDisplayIP());
		    		exchangemanager.broadcastDeviceOffline2CCServers(inf.mac);
	    		}
    		}
    		else
    		{
    			devicemanager.removeOnlineDevice(inf);
    			DebugCenter.putDebug("device offline, no installation info yet!(deviceLogout) - : "+inf.toString(),3);
    		}		    	
    	}
    	else
    	{
    		DebugCenter.putDebug("device offline after closed!(deviceLogout) - : "+onlineDevice.toString(),3);
    	}    	
	}
	
	/**
	 * Returns 1 when the online device was refreshed, and 0 when udev is null or not online.
	 */
	public int d2cOnlineRefresh(DeviceInformation udev)
	{
		if (udev!=null)
    	{
    		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(udev.mac);
    		
    		if (onlineDevice!=null)
    		{
    			onlineDevice.refreshDevice();
                return 1;
    		}
    	}
		
		return 0;
	}
	
	/**
	 * Handles cmd 137/0 only. Returns 0 when the device is newly online, 3 when it was already
	 * online, 4 while a synch or polling load is running, and 2 for any other command.
	 */
	public int d2cReportDeviceInformation(ProtocolData proData,DeviceInformation udev,DeviceUser sockuser)
	{
		if (proData.cmdtype==137 && proData.subcmd==0)
        {	
			if(waitingSynchTaskFinish==true || loadingPollingDevices==true)
			{
				return 4; //need finish exchange server synch task first.
			}
			
			DeviceInformation onlineDevice= devicemanager.getOnlineDevice(udev.mac);
			
			if (onlineDevice==null)
			{
				udev.setSocketUser(sockuser);
				
				devicemanager.registerDevice(udev);
				
				udev.sis.clear();

				devicemanager.addOnlineDevice(udev);
				
				DebugCenter.putDebug("Device info report: "+udev.toString()
						+" RemotePort="+udev.getSocketUser().getRemotePort(),3);
				
				udev.refreshDevice();

			    return 0;
			}
			else
			{
				// A local duplicate gets its old socket closed, and the new socket user is
				// attached to udev. A device with no socket user was online through a remote
				// server, so it is logged out instead. In both cases udev is not added online
				// here.
				if (onlineDevice.getSocketUser()!=null)
				{
					DebugCenter.putDebug("Device info report before closed, local device: "+
							onlineDevice.toString()+" RemotePort="+onlineDevice.getSocketUser().getRemotePort(),3);
					
					onlineDevice.getSocketUser().exceptionclose();//1.close old
					
					udev.setSocketUser(sockuser);
				}
				else
				{
					DebugCenter.putDebug("Device info report before closed, remote device: "+
							onlineDevice.toString(),3);
					
					remoteLogoutDevice(onlineDevice.mac);
				}
				
				return 3;
			}
        }
		return 2;
	}
	
	/**
	 * Does the same as deviceLogout, except that only local sessions are scanned and no device log
	 * is written. Returns the record that was cleaned up, or null when the MAC is unknown.
	 */
	private DeviceInformation remoteLogoutDevice(byte[] usmac)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
			
		if (onlineDevice==null)
		{
			onlineDevice= devicemanager.getDevice(usmac);
			
			if (onlineDevice==null)
			{
				onlineDevice= devicemanager.getUnRegisteredDevice(usmac);
				
				if (onlineDevice==null)
					return null;
			}
		}
		else
		{
			DeviceInformation  atDev = devicemanager.getPLCLoginDevice(onlineDevice.pi);
			
			if (atDev!=null)
			{
				Object []sions=sessionmanager.getActiveSessions();
		    	
		    	if (sions!=null)
		    	{		    	
		    		for (int i=0;i<sions.length;i++)
		    		{
		    			Session tsion=(Session)sions[i];
		    			
		    			Object []devs=tsion.getPLCDevices();
		    			
		    			if (devs==null)
		    				continue;
		    			
		    			for (int k=0;k<devs.length;k++)
		    			{
		    				DeviceInformation tdev=(DeviceInformation)devs[k];
		    				
		    				if (MyUtils.memcmp(tdev.mac, 0, usmac, 0, usmac.length)==0)
		    				{
		    					devicemanager.logoutPLCDevice(tdev);
		    					
		    					tsion.removePLCDevice(tdev.mac);
		    				}
		    			}    			    			
		    		}
		    	}
			}
		}
		
			
		devicemanager.unRegisterDevice(onlineDevice);
		
		sessionmanager.removeDevice(onlineDevice);
		
		sessionmanager.removePLCDevice(onlineDevice);
		
		DeviceInformation inf=devicemanager.getOnlineDevice(onlineDevice.mac);

    	if (inf!=null)
    	{
    		if (inf.installinfo!=null)
    		{
    			devicemanager.removeOnlineDevice(inf);
    		
	    		DebugCenter.putDebug("device offline(remoteLogoutDevice) - : "+inf.toString(),3);
	    		
	    		updateDeviceInstall4PLC(inf.installinfo,null,inf.getMAC(),inf.getConnectIP(),inf.registeredServID,inf);
	    		
		    	if (isSupportDevice(inf.szCCVersion))
		    	{
		    		DebugCenter.putDebug("device offline(remoteLogoutDevice), online from remote cc server before, so broadcast offline to remote cc servers - : "
		    				+inf.toString(),3);
		    		exchangemanager.broadcastDeviceOffline2CCServers(inf.mac);
		    	}
    		}
    		else
    		{
    			devicemanager.removeOnlineDevice(inf);
    			DebugCenter.putDebug("device offline, no installation info yet!(remoteLogoutDevice) - : "+inf.toString(),3);
    		}			    	
    	}
    	else
    	{
    		DebugCenter.putDebug("device offline after closed!(remoteLogoutDevice) - : "+onlineDevice.toString(),3);
    	}
    	
    	return onlineDevice;
	}
	
	/**
	 * Handles cmd 137/1. Only the update fields are copied into the online record, and udev itself
	 * is not stored. Returns 0 when updated, 3 when the device is not online, and 2 for any other
	 * command.
	 */
	public int d2cUpdateDeviceInformation(ProtocolData proData,DeviceInformation udev,DeviceUser sockuser)
	{
		if (proData.cmdtype==137 && proData.subcmd==1)
		{
			DeviceInformation onlineDevice= devicemanager.getOnlineDevice(udev.mac);
			
			if (onlineDevice!=null)
			{
				udev.setSocketUser(sockuser);
				
				onlineDevice.copyUpdateInfoFrom(udev);
				
				DebugCenter.putDebug("Device info update from a online device: "+udev.toString(),3);
				
				onlineDevice.refreshDevice();
			}
			else
			{
				DebugCenter.putDebug("Device info update from a offline device!: "+ udev.toString(),3);
				
				return 3;
			}
			
            return 0;
		}
		return 2;
	}
	
	public DeviceInformation d2cGetOnlineDevice4PLC(byte[] udevmac)
	{
		return devicemanager.getOnlineDevice(udevmac);
	}
	
	public void d2cUpdateDevInstallInfo4PLC(byte[] udevmac,DeviceInformation udev,boolean dev_exist)
	{
		Object []sions=sessionmanager.getActiveSessions();
    	
    	if (sions!=null)
    	{
    		for (int i=0;i<sions.length;i++)
    		{
    			Object []tdevs=((Session)sions[i]).getPLCDevices();

    			if (tdevs==null)
    				continue;
    			
    			for (int k=0;k<tdevs.length;k++)
    			{
    				if (MyUtils.memcmp(((DeviceInformation)tdevs[k]).mac, 0, udevmac, 0, udevmac.length)==0)
    				{
    				}
    			}
    		}
    	}
    	
		// An existing device gets only a debug line; a new one also gets an online device log.
		if (dev_exist)
		{
			DebugCenter.putDebug("Device "+udev.toString()+" update installation info",3);
		}
		else
		{
			logcenter.putDeviceLog(ManagerConstants.DEV_ONLINE,udev.getModelName(),udev.getMAC(),udev.getDisplayIP());
			
			DebugCenter.putDebug("Device "+udev.toString()+" is online"+" - F/M Ver: "+udev.szFWVersion+", CC Ver: "+udev.szCCVersion,3);
		}
	}
	
	/**
	 * Returns null when the device is not online. A device that is online but not registered gets
	 * dsr reset to 0.
	 */
	public DeviceInformation d2cTimeSync(byte []usmac,int timezone)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
		{
			return null;
		}
		
		if (devicemanager.getDevice(usmac)==null)
		{
			onlineDevice.dsr=0;//unregistered device;
		}
		
		onlineDevice.refreshDevice();//refresh the online device
    	onlineDevice.syncTime(timezone);
    	
    	return onlineDevice;
	}
		
	/**
	 * Returns 2 when the device is not online and 0 otherwise. The log is stored under the root
	 * DID.
	 */
	public int d2cSendLog(byte []usmac,int sesslen,byte []sessid,byte []log,int attlen,int logsize)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
			return 2;
		
		onlineDevice.refreshDevice();//refresh the online device

		String did=onlineDevice.getRootDID();
		// Decodes with the platform default charset.
		String szlog=new String(log);
		String szip=onlineDevice.getDisplayIP();
		
		logcenter.putDeviceReportLog(did,szlog,sesslen, sessid,attlen, logsize,szip);		
		
		return 0;
	}
	
	public int d2cSendSessionHistory(byte []usmac,int sesslen,byte []sessid,byte []log,int attlen)
	{
		DeviceInformation onlineDevice= devicemanager.getOnlineDevice(usmac);
		
		if (onlineDevice==null)
			return 2;
		
		onlineDevice.refreshDevice();//refresh the online device

		String did=onlineDevice.getRootDID();
		String szlog=new String(log);
		
		logcenter.putDeviceSessionhistory(did,szlog,sesslen, sessid,attlen);		
		
		return 0;
	}

	}
