package jcc.manager;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.auth.Server_info;
import jcc.config.api.CC1KServerConfig;

public class Manager extends TimerTask implements MainEventListener
{		
	DeviceManager devicemanager;

	SessionManager sessionmanager;
	
	ExchangeManager exchangemanager;
	CC1KServerConfig serverconfig;
	NetworkManager network;
	int[] servicesStatus;
		
	@Override
	public String i2cGetDeviceViewerSettings(int sessionID)
	{
		int vct = 0;
		Session session = sessionmanager.getSession(sessionID);
		if(session == null)
		{
			return null;
		}
		
		String re = "";
		if(vct == 0)
		{
			re += serverconfig.m_wPort4Viewer;
		}
		else
		{
			re += serverconfig.m_wPort4Proxy;
			re += "\n127.0.0.1:" + serverconfig.m_wPort4Viewer;
		}

		return re;
	}	

	@Override
	public ProxyParameter i2cGetServerLoginParameters(int sessionID, String remoteServID) 
	{
		Session session = null;
		ExchangeServerInfo remotesvrinfo = null;
		ProxyParameter proxyparam = null;
		/*
		 * check session first
		 */
		session = sessionmanager.getSession(sessionID);
		if(session == null)
		{
			return null;
		}
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			return null;
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				return null;
			}			
		}
		
		String szCIP = MyUtils.getIPString(session.sip);
		String szServerIPv6 = session.szServerIPv6;

		proxyparam = network.needProxy(session.sip, remotesvrinfo.serverip, 
				session.sip_v6, remotesvrinfo.serverip_v6, 0);
		proxyparam.dpt = remotesvrinfo.m_httpsport;
		proxyparam.szDIP = remotesvrinfo.m_IP;

		switch(proxyparam.proxytype)
		{
		case 0:
			proxyparam.vct = 0;
			break;
		case 1:
		case 2:
			ExchangeServerInfo localexchangeinfo = exchangemanager.getLocalServerInfo();
			if(localexchangeinfo.m_proxyport != 0)
			{
				proxyparam.szFSIP = session.szServerIP;
				proxyparam.fspt = localexchangeinfo.m_proxyport;
				proxyparam.vct = 1;
				break;
			}
			
			int[] ips = network.getMyIPs();
			if(ips != null)	{
				int i = 0;
			    /* if it's not a proxy connection,
			     * return the address and port of the actual server
			     */
				for (i = 0; i < ips.length; i ++)
				{
					if (szCIP.equals(MyUtils.getIPString(MyUtils.int2bytearray(ips[i]))))
					{
				        break;
					}
				}
				if (i != ips.length)
				{
					proxyparam.vct = 0;
					break;
				}
				
				//do we need a relay?
				for(i = 0; i < ips.length; i++)	{
					byte[] bip = MyUtils.int2bytearray(ips[i]);
					if(!network.needProxyV4(bip, remotesvrinfo.serverip))	{
						//one of our addresses reaches the server without proxy
						proxyparam.szTempIP = MyUtils.getIPString(session.sip);
						proxyparam.szFSIP = proxyparam.szTempIP;
						proxyparam.vct = 4;
						break;
					}
				}

				//with ipv4 address, did not find vector
				if(i == ips.length)	{
					proxyparam.vct = 0;
					break;
				}
			}	            
			break;
		case 3:
			proxyparam.vct = 0;
			break;
		case 4:
		case 5:
			ExchangeServerInfo localinfo = exchangemanager.getLocalServerInfo();
			if(remotesvrinfo.m_proxyport != 0)
			{
				proxyparam.szFSIP = session.szServerIP;
				proxyparam.fspt = localinfo.m_proxyport;
				proxyparam.vct = 1;
				break;
			}
			
			byte[][] ips_v6 = null;
			String[] myLocalIPv6 = null;
			
			ips_v6 = network.getMyIPs_v6();
			myLocalIPv6 = network.getMyLocalIP_v6();
			if(ips_v6 != null)	{
				int i = 0;
			    /* if it's not a proxy connection,
			     * return the address and port of the actual server
			     */
				for (i = 0; i < ips_v6.length; i ++)
				{
					String ipv6 = myLocalIPv6[i];
					if (szServerIPv6.equals(ipv6))
					{
				        break;
					}
				}
				if (i != ips_v6.length)
				{
					proxyparam.vct = 0;
					break;
				}
				
				//do we need a relay?
				for(i = 0; i < ips_v6.length; i++)	{
					byte[] bip = ips_v6[i];
					if(!network.needProxyV6(bip, remotesvrinfo.serverip))	{
						//one of our addresses reaches the server without proxy
						proxyparam.szTempIP = session.szServerIPv6;
						proxyparam.szFSIP = proxyparam.szTempIP;
						proxyparam.vct = 4;
						break;
					}
				}

				//with ipv6 address, did not find vector
				if(i == ips_v6.length)	{
					proxyparam.vct = 0;
					break;
				}
			}	            
			break;
		}

		return proxyparam;
	}

	@Override
	public DeviceInformation i2cLoginDeviceDirectAccess(int uid, int wS, int flag, int ninjo, 
			String remoteServID, byte[] mac) 
	{
		SocketUser socketuser = null;
		DeviceInformation returndev = null;
		ExchangeServerInfo remotesvrinfo = null;

		Session session = null;
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			session = sessionmanager.getSession(wS);
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				return null;
			}
			session = remotesvrinfo.getSession(wS);
		}
		if(session == null)
		{
			return null;
		}

		DeviceInformation dev = null;
		dev = devicemanager.getOnlineDevice(mac);
		if(dev == null)
		{
			return null;
		}
		
		boolean remote = true;
		String regServerID = dev.registeredServID;

		if(exchangemanager.isLocalExchangeServer(regServerID))
		{
			remote = false;
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(regServerID);
			if(remotesvrinfo == null)
			{
				return null;
			}			
		}

		if(remote == true)
		{
			DeviceInformation devuserdevinfo = null;
			if(dev.isOnline())
			{	
				devuserdevinfo = session.getRemotePLCDevice(mac);
				if(devuserdevinfo == null)
				{
					return null;	
				}
				
				ExchangeServerInfo realRemoteSvrinfo = remotesvrinfo;
				if(network.needBridge(realRemoteSvrinfo.serverip, realRemoteSvrinfo.m_ServerRole))
				{
					//change to ds master
					realRemoteSvrinfo = exchangemanager.getMasterServerInfo();
					if(realRemoteSvrinfo.serverstatus == 0)
					{
						realRemoteSvrinfo = exchangemanager.getSubstituteMasterServerInfo();
					}					
				}

				if(postLoginDeviceDirectAccesstoRemoteSvr(realRemoteSvrinfo, wS, remoteServID, regServerID, mac, 
						dev, flag, ninjo, uid) == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to login device for direct web access - " + dev.toString(), 
							0);
					return null;
				}
				
				returndev = excuserLoginDeviceDirectAccess(realRemoteSvrinfo, session, dev, flag, ninjo);//connected to remote sever for ds access
				if(returndev != null)
				{
					returndev.ack = 0;//remove existing route
					returndev.webDirectDS = 2;
				}					
			}	
		}
		else
		{
			DeviceInformation realRegDev = dev;			

			DeviceInformation devuserdevinfo = null;
			if(realRegDev.isOnline())
			{
				devuserdevinfo = session.getPLCDevice(mac);
				if(devuserdevinfo == null)
				{
					socketuser = realRegDev.getSocketUser();
					if(socketuser instanceof DeviceUser)
					{
						devuserdevinfo = devuserLogin2Device4PLC((DeviceUser)socketuser, session, realRegDev);
					}					
					if(devuserdevinfo != null)
					{
						returndev = devuserLoginDeviceDirectAccess((DeviceUser)socketuser, session, devuserdevinfo, flag, ninjo, uid);
						if(returndev != null)
						{
							returndev.ack = 0;//remove existing route
							returndev.webDirectDS = 1;
						}						
					}
					else
					{
						returndev = null;
					}
				}
				else
				{
					socketuser = realRegDev.getSocketUser();
					if(socketuser instanceof DeviceUser)
					{
						returndev = devuserLoginDeviceDirectAccess((DeviceUser)socketuser, session, realRegDev, 
										flag, ninjo, uid);
					}
					
					if(returndev != null)
					{
						returndev.ack = 0;//remove existing route
						returndev.webDirectDS = 1;						
					}
					
				}				
			}					
		}
		return returndev;
	}
	
	DeviceInformation devuserLoginDeviceDirectAccess(
			DeviceUser devuser,  
			Session session, 
			DeviceInformation dev,
			int flag, int ninjo, int uid)
	{
		DeviceInformation returndev = null;
		try
		{
			devuser.acquire();
			int dssuccess = devuser.loginDeviceDirectAccess(session, dev, flag, ninjo, uid);
			if(dssuccess == 0)
			{
				returndev = new DeviceInformation(dev);
				devuser.release();
				return returndev;
			}
			else
			{
				//connect to device server again
				dssuccess = devuser.loginDeviceDirectAccess(session, dev, flag, ninjo, uid);
				if(dssuccess == 0)
				{
					returndev = new DeviceInformation(dev);
					devuser.release();
					return returndev;
				}
				else
				{
					returndev = null;
				}
			}

			devuser.release();
		}
		catch(Exception ex){
			devuser.release();
			ex.printStackTrace();
			returndev = null;	
		}
		
		return returndev;
	}
	
	DeviceInformation excuserLoginDeviceDirectAccess(
			ExchangeServerInfo svrinfo, 
			Session session, 
			DeviceInformation dev, 
			int flag, int ninjo)
	{
		DeviceInformation returndev = null;

		try
		{
			returndev = new DeviceInformation(dev);
		}
		catch(Exception ex)
		{
			returndev = null;
		}
		
		return returndev;
	}
	
	@Override
	public DeviceInformation s2cGetDeviceFirmwareUpgradeInfo(int sessionID, String mac)
	{
		Session session = sessionmanager.getSession(sessionID);
		if(session == null)
		{
			return null;
		}

		byte[] bmac = MyUtils.str2mac(mac);
		DeviceInformation device = null;
		device = devicemanager.getOnlineDevice(bmac);
		if(device == null)
		{
			DebugCenter.putDebug("Failed to post to device to do F/W upgrade, no online device can be found.", 
							0);
			return null;
		}
		
		String regServerID = device.registeredServID;

		if(!exchangemanager.isLocalExchangeServer(regServerID))
		{
			return null;//remote firmware upgrade is not supported
		}

		DeviceInformation retdevinfo = device;

		if(retdevinfo.isOnline())
		{
			DeviceInformation devuserdevinfo = null;
			devuserdevinfo = session.getPLCDevice(bmac);	
			if(devuserdevinfo == null)
			{
				SocketUser socketuser = retdevinfo.getSocketUser();
				if(socketuser instanceof DeviceUser)
				{
					devuserdevinfo = devuserLogin2Device4PLC((DeviceUser)socketuser, session, retdevinfo);
				}
				if(devuserdevinfo != null)
				{
					retdevinfo = devuserdevinfo;
				}
				else
				{
					retdevinfo = null;
				}
			}
			else
			{
				retdevinfo = devuserdevinfo;					
			}
		}
		else
		{
			retdevinfo = null;
		}

		if(retdevinfo != null)
		{
			retdevinfo.copyRegInformationFrom(device);
		}
		
		return retdevinfo;
	}

//////////////////////////////////////////////////////////////////
//	Devices
/////////////////////////////////////////////////////////////////
	@Override
	public Object[] getUnregisterDevices(int uid)
	{
		//uid 0 does not need a session
		Object localSession = sessionmanager.getSession(uid);		
		if (uid != 0 && localSession == null) 	{
			return null;
		}
		
		return devicemanager.getUnRegisteredDevices();
	}
	
	@Override
	public int i2cSetRegisteredDeviceInformation(int sessionid, byte[] mac, int ddsr)
	{
		Session session = sessionmanager.getSession(sessionid);
		if(session == null)
		{
			DebugCenter.putDebug("Add device, Session has been logged out / timed out, uid: " + sessionid, 
					2);
		}

		DeviceInformation unRegDev = null;
		unRegDev = devicemanager.getUnRegisteredDevice(mac);
		if(unRegDev != null)
		{
			unRegDev.dsr = ddsr;
			devicemanager.unRegisterDevice(unRegDev);
			devicemanager.addRegisteredDevice(unRegDev);	

			return 0;
		}
		
		DeviceInformation regdev = devicemanager.getDevice(mac);
		if(regdev == null)
		{
			regdev = new DeviceInformation();
			regdev.dsr = ddsr;
			if(mac!=null){
				regdev.mac = regdev.copyBytes(mac);
			}
			
			devicemanager.addRegisteredDevice(regdev);
			
			return 0;
		}
		
		regdev.dsr = ddsr;

		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);	
		if(onlinedev != null)
		{
			onlinedev.dsr = ddsr;
		}

    	return 0;
	}

	@Override
	public int i2cDeleteDevice(int sessionid, byte[] mac, String remoteServID)
	{
		Session session1 = null;
		ExchangeServerInfo remotesvrinfo = null;
		
		Session session = sessionmanager.getSession(sessionid);
		Object[] sessions = sessionmanager.getActiveSessions();
		int ret = 2;
		DeviceInformation dev = null;	
		boolean local = true;

		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			local = true;
			session1 = sessionmanager.getSession(sessionid);
			sessions = sessionmanager.getActiveSessions();
		}
		else
		{
			local = false;

			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				return ret;
			}
			
			session1 = remotesvrinfo.getSession(sessionid);
			sessions = remotesvrinfo.getActiveSessions();
		}
		if(session1 == null)
		{
			DebugCenter.putDebug("Delete device, Session has been logged out / timed out, uid: " + sessionid, 
					2);
		}
		
		dev = devicemanager.getDevice(mac);	
		if(dev == null)
		{
			return ret;
		}
		
		boolean remote = true;
		String regServerID = "";

		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev != null)
		{
			regServerID = onlinedev.registeredServID;
	
			if(exchangemanager.isLocalExchangeServer(regServerID))
			{
				remote = false;
			}

			if(remote == true)
			{
				ret = deleteRemoteDevice(sessionid, mac, sessions, remoteServID, regServerID);//return devuser status
			}
			else
			{
				ret = deleteLocalDevice(sessionid, mac, sessions, local);//return devuser status
			}

			if(local)
			{
				sessionmanager.removeDevice(onlinedev);
				sessionmanager.removePLCDevice(onlinedev);
				devicemanager.removeDevice(onlinedev);
				devicemanager.registerDevice(onlinedev);
			}
			else
			{
				remotesvrinfo.removePLCDevice(dev);
			}
		}
		else
		{
			ret = 0;
			sessionmanager.removeDevice(dev);
			sessionmanager.removePLCDevice(dev);
			devicemanager.removeDevice(dev);
		}
		return ret;
	}

	int deleteRemoteDevice(int sessionid, byte[] mac, Object[] sessions, 
			String fromRemoteServerID, String toRemoteServerID)
	{
		int ret = 2;
		DeviceInformation dev = null;	

		dev = devicemanager.getOnlineDevice(mac);
		if(dev == null)
		{
			return 0;
		}

		ExchangeServerInfo remotesvrinfo = null;
		remotesvrinfo = exchangemanager.getOnlineExchangeServer(toRemoteServerID);
		if(remotesvrinfo == null)
		{
			DebugCenter.putDebug("Fail to post to remote cc server to delete device - " + dev.toString() + " cc server is offline", 
					0);
			return ret;
		}
			
		if(dev.isOnline())
		{
			ExchangeServerInfo realRemoteSvrinfo = remotesvrinfo;
			if(network.needBridge(realRemoteSvrinfo.serverip, realRemoteSvrinfo.m_ServerRole))
			{
				//change to ds master
				realRemoteSvrinfo = exchangemanager.getMasterServerInfo();
				if(realRemoteSvrinfo.serverstatus == 0)
				{
					realRemoteSvrinfo = exchangemanager.getSubstituteMasterServerInfo();
				}
			}

			if(postDeleteDevice2RemoteSvr(realRemoteSvrinfo, sessionid, fromRemoteServerID, mac) == false)
			{
				DebugCenter.putDebug("Fail to post to remote cc server to delete device - " + dev.toString(), 
						0);
				return ret;
			}
			
			DeviceInformation dssdevinfo = devicemanager.getPLCLoginDevice(dev.pi);
			if(dssdevinfo != null && sessions != null)
			{
				for(int i = 0; i < sessions.length; i++)
				{
					Session releasesession = (Session)sessions[i] ;
	
					Object[] objs = releasesession.getPLCDevices();
					if(objs!=null && objs.length>0)
					{
						for(int j = 0; j < objs.length; j++)
						{
							DeviceInformation devuserdevinfo = (DeviceInformation)objs[j] ;
							
							if(MyUtils.memcmp(devuserdevinfo.mac, 0, dssdevinfo.mac, 0, mac.length) != 0)
							{
								continue;
							}
	
							devicemanager.logoutPLCDevice(devuserdevinfo);
							releasesession.removePLCDevice(devuserdevinfo.mac);
						}			
					}
				}			
			}
		}
		
		ret = 0;	
		return ret;
	}

	int deleteLocalDevice(int sessionid, byte[] mac, Object[] sessions, boolean clonedevice)
	{
		int ret = 2;
		DeviceInformation dev = null;
		dev = devicemanager.getOnlineDevice(mac);
		if(dev == null)
		{
			return 0;
		}

		DeviceInformation dssdevinfo = devicemanager.getPLCLoginDevice(dev.pi);
		if(dssdevinfo != null && sessions != null)
		{
			for(int i = 0; i < sessions.length; i++)
			{
				Session releasesession = (Session)sessions[i] ;

				Object[] objs = releasesession.getPLCDevices();
				if(objs!=null && objs.length>0)
				{
					for(int j = 0; j < objs.length; j++)
					{
						DeviceInformation devuserdevinfo = (DeviceInformation)objs[j] ;
						
						if(MyUtils.memcmp(devuserdevinfo.mac, 0, dssdevinfo.mac, 0, mac.length) != 0)
						{
							continue;
						}

						killUserPLCLogin(devuserdevinfo, devuserdevinfo.pi);

						devicemanager.logoutPLCDevice(devuserdevinfo);
						releasesession.removePLCDevice(devuserdevinfo.mac);
					}
				}
			}			
		}

		ret = 0;
		return ret;
	}


//////////////////////////////////////////////////////////////////
//	Exchange servers
/////////////////////////////////////////////////////////////////

	@Override
	public ExchangeServerInfo i2cGetCCServerStatus(int uid, String remoteServID)
	{
		ExchangeServerInfo remotesvrinfo = null;
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			remotesvrinfo = exchangemanager.getLocalServerInfo();
			remotesvrinfo.m_ServerRole = exchangemanager.getLocalServerRunningRole();			
			remotesvrinfo.serverstatus = 1;
		}
		else
		{
			remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo == null)
			{
				remotesvrinfo = exchangemanager.getExchangeServer(remoteServID);
				if(remotesvrinfo == null)
				{
					DebugCenter.putDebug("??? It's an invalid cc server in local database: " + remoteServID, 2);
					return null;
				}
				else
				{
					remotesvrinfo.serverstatus = 0;
				}
			}
		}

		return remotesvrinfo;
	}
	
	@Override
	public int i2cUpdateServerSettings(int sessionID, String remoteServID, int mflag)
	{
		if(sessionmanager.getSession(sessionID) == null)
		{
			return 2;
		}
		
		ExchangeServerInfo axsvrinfo = exchangemanager.getLocalServerInfo();	
		Server_info serverinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, remoteServID);
		if(serverinfo == null)
		{
			return 2;
		}

		ExchangeServerInfo remotesvrinfo = new ExchangeServerInfo();
		remotesvrinfo.copyDBServerInfo(serverinfo);
		
		if(exchangemanager.isLocalExchangeServer(remoteServID))
		{
			int resetservices = 0;
	
			if(axsvrinfo.m_httpport != remotesvrinfo.m_httpport
					|| axsvrinfo.m_httpsport != remotesvrinfo.m_httpsport)
			{
				resetservices |= 1 << 1;//web server
			}

			serverconfig = Main.getServerConfig();
			if(axsvrinfo.m_proxyport != remotesvrinfo.m_proxyport)	{
				resetservices |= 1 << 2;//proxy service
				serverconfig.m_wPort4Proxy = remotesvrinfo.m_proxyport;
			}
			
			if(axsvrinfo.m_deviceport != remotesvrinfo.m_deviceport)	{
				resetservices |= 1 << 3;//device service
				serverconfig.m_wPort4Device = remotesvrinfo.m_deviceport;
			}
			
			if(axsvrinfo.m_managerport != remotesvrinfo.m_managerport)	{
				resetservices |= 1 << 4;//exchange service
				serverconfig.m_wPort4Admin = remotesvrinfo.m_managerport;
			}
			
			if(axsvrinfo.m_viewerport != remotesvrinfo.m_viewerport)	{
				resetservices |= 1 << 5;//viewer service
				serverconfig.m_wPort4Viewer = remotesvrinfo.m_viewerport;
			}					

			if(axsvrinfo.m_proxyflag != remotesvrinfo.m_proxyflag)	{
				serverconfig.m_wPort4Proxy_flag = remotesvrinfo.m_proxyflag;
			}

			Main.setServerConfig(serverconfig);
			
			axsvrinfo.copyDBServerInfo(serverinfo);
			
			ExchangeServerInfo onlineremotesvrinfo = null;
			onlineremotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(onlineremotesvrinfo != null)
			{
				onlineremotesvrinfo.copyStaticServerInfo(remotesvrinfo);
			}
			
			exchangemanager.setLocalServerInfo(axsvrinfo);
			exchangemanager.updateServerOnline2CCServers(axsvrinfo, 1);
			
			if((resetservices & (1 << 1)) != 0)	{
				//reset webserver
				resetWebService(remotesvrinfo.m_httpport + "", remotesvrinfo.m_httpsport + "");
			}
			
			if((resetservices & (1 << 2)) != 0)
			{
				servicesStatus[2] = 0;						
				resetProxyService(remotesvrinfo.m_proxyport);
			}
	
			if((resetservices & (1 << 3)) != 0)
			{
				servicesStatus[0] = 0;	
				resetDeviceService(remotesvrinfo.m_deviceport);
				i2cSetRedundantCCServers(0);	
			}
	
			if((resetservices & (1 << 4)) != 0)
			{
				servicesStatus[1] = 0;
				resetExchangeService(remotesvrinfo.m_managerport);		
			}
			
			if((resetservices & (1 << 5)) != 0)
			{
				servicesStatus[3] = 0;
				resetViewerService(remotesvrinfo.m_viewerport);				
			}
		}
		else
		{
			if(axsvrinfo.m_ServerRole != 0
					&& remotesvrinfo.m_ServerRole == 0)
			{
				axsvrinfo = exchangemanager.getMasterServerInfo();
				
				DebugCenter.putDebug("My master settings were changed, ManagerPort from " 
						+ axsvrinfo.m_managerport + " to " + remotesvrinfo.m_managerport, 
						3);
				
				exchangemanager.updateMasterServerInfo(remotesvrinfo);
				
				exchangemanager.restart(0);				
			}
			else
			{
				return 2;
			}
		}
		
		return 0;
	}

	
	@Override
	public int i2cDeleteServer(int sessionID, String remoteServID, int mflag)
	{
		if(sessionmanager.getSession(sessionID) == null)
		{
			return 2;
		}
		
		ExchangeServerInfo axsvrinfo = exchangemanager.getLocalServerInfo();	
		Server_info serverinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, remoteServID);
		if(serverinfo == null)
		{
			if(axsvrinfo.m_ServerRole != 0)
			{			
				return 2;
			}
			
			ExchangeServerInfo remotesvrinfo = exchangemanager.getOnlineExchangeServer(remoteServID);
			if(remotesvrinfo != null)
			{
				SocketUser socketuser = remotesvrinfo.getSocketUser();
				if(socketuser != null)
				{
				}					
			}
			
			DebugCenter.putDebug("Master inform servlet to update device status from remote server which will be deleted: "
					+ remoteServID, 2);
			removeDeviceFromCCServer(remoteServID, true);
			
			exchangemanager.updateServerOffline2CCServers(remoteServID, 3);

			MyUtils.sleep(5000);

			exchangemanager.removeExchangeServer(remoteServID);
			exchangemanager.removeOnlineExchangeServer(remoteServID);	
			
			i2cSetRedundantCCServers(0);
			
			DebugCenter.putDebug("Master inform cc servers to delete a slave server: "
					+ remoteServID, 2);
			
			return 0;
		}
		else
		{
			DebugCenter.putDebug("Warning, server should be deleted at servlet first before tell manager.", 
					0);
		}

		return 2;
	}

	
	@Override
	public int i2cPromoteServer(int sessionID, String fromRemoteServID, int role)
	{
		if(sessionmanager.getSession(sessionID) == null)
		{
			return 2;
		}
		
		exchangemanager.getLocalServerInfo();	
		Server_info serverinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, fromRemoteServID);
		if(serverinfo == null)
		{
			return 2;
		}

		exchangemanager.updateServerOffline2CCServers(fromRemoteServID, 2);

		return 0;
	}

}
