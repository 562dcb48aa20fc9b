package jcc.manager;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.auth.Macro_info;
import jcc.auth.Server_info;
import jcc.config.api.CC1KServerConfig;
import jcc.config.api.CC1KSystemCfg;
import jcc.webapp.admin.common.devStatusMgr;
import jcc.webapp.admin.common.redundant.RedundantStatusMgr;

public class Manager extends TimerTask implements MainEventListener
{
	SocketManager sockmanager;
	LicenseInfo license;
	DeviceManager devicemanager;
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	MacroManager macromanager;
	RoutineJobs routinejob;
	CC1KServerConfig serverconfig;
	CC1KSystemCfg systemconfig;
	LogCenter logcenter;
	NetworkManager network;
	
	String szLocalServerID = "";
	String szLocalKeySN;
	byte bLocalKeySN[] = new byte[20];
	byte bLocalInstallTM[] = new byte[8];
	int iLocalIllegalFlag = 0;
	long lLocalInstallTM;
	int iLicenseCheckCount = 0;
	NamePushPullSettings namePushPull = new NamePushPullSettings();
	NTPSettings ntpsettings = new NTPSettings();
	
	/**
	 * Order matters here: the network is reset first, then exchange users are closed, then local
	 * exchange data is cleared. The network reset result is returned.
	 */
	public int i2cResetExchangeServiceNow( int errortype )
	{
		DebugCenter.putDebug("!!!!!Reset Exchange Service.....................", 3);
		int iret = network.resetExchangeService(errortype);
		sockmanager.closeExchangeUsers();
		exchangemanager.clearLocalExchangeData();
		return iret;
	}
	
	/**
	 * The new ports are saved before the delayed job is scheduled. The 0 returned says nothing
	 * about the job's outcome.
	 */
	public int resetWebService(String newHttpPort, String newHttpsPort)
	{
		systemconfig = Main.getSystemConfig();
		systemconfig.m_TomcatCfg.m_HttpPort = newHttpPort;
		systemconfig.m_TomcatCfg.m_HttpsPort = newHttpsPort;
		Main.setSystemConfig(systemconfig);
		
    	new DelayTimerJobs().start(this, 2, 500);
    	return 0;
	}
	
	public int i2cResetWebServiceNow()
	{
		DebugCenter.putDebug("!!!!!Reset Tomcat Service.....................", 3);
		Main jcc = Main.getInstance();
    	// There is a 500 ms gap between stop and start, and a follow-up job is scheduled 5 s after
    	// the start.
    	jcc.stopTomcat();
    	MyUtils.sleep(500);
    	jcc.startTomcat();
    	
		new DelayTimerJobs().start(this, 6, 5000);
		
    	return 0;
	}
	
	public int resetLdapService()
	{
    	new DelayTimerJobs().start(this, 1, 500);
    	return 0;
	}

	public int i2cResetLdapServiceNow()
	{
		DebugCenter.putDebug("!!!!!Reset Ldap Service.....................", 3);
		Main jcc = Main.getInstance();
    	jcc.stopOpenLdap();
    	MyUtils.sleep(500);
    	jcc.startOpenLdap();
    	return 0;
	}	
	
	public int i2cInformServletNow()
	{
		devStatusMgr.ReloadRegisterList();
		return 0;
	}
	
	private int deleteLdapDatabaseB4Register()
	{
		DebugCenter.putDebug("!!!!!Delete Ldap Database Before Server Register...............", 3);
		Main jcc = Main.getInstance();
		jcc.stopOpenLdap();
		MyUtils.sleep(500);
		jcc.startOpenLdap();
		MyUtils.sleep(500);
		return 0;
	}
	
	public int resetWebServiceTest(String newHttpPort, String newHttpsPort)
	{
		DebugCenter.putDebug("!!!!!Reset Tomcat Service.....................", 3);
		Main jcc = Main.getInstance();
    	jcc.stopTomcat();
		systemconfig = Main.getSystemConfig();
		systemconfig.m_TomcatCfg.m_HttpPort = newHttpPort;
		systemconfig.m_TomcatCfg.m_HttpsPort = newHttpsPort;
		Main.setSystemConfig(systemconfig);
    	// The config is changed while Tomcat is stopped, and there is a 2 s gap before the
    	// restart.
    	MyUtils.sleep(2000);
    	jcc.startTomcat();
    	return 0;
	}
	/**
	 * The IOException is only printed, so callers always get 0.
	 */
	public int i2cBroadcastCCSetings2Device( int status )
	{
		try {
			broadcastCCServerSettings2Device(status);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * IPv4 addresses are announced first, then there is a 3 s pause before IPv6. status is sent as
	 * its low 8 bits only.
	 */
	int broadcastCCServerSettings2Device( int status ) throws IOException
	{
		String myID = szLocalServerID;
		int port = serverconfig.m_wPort4Device;
		byte[][] myip_V4 = network.getMyIPs_v4();
		if ( myip_V4 != null )
		{
			for (int i = 0; i < myip_V4.length; i++)
			{
				new BroadcastServer(port, (byte)status, myip_V4[i], myID).broadcast(0);
			}
		}
		MyUtils.sleep(3000);
		byte[][] myip_V6 = network.getMyIPs_v6();
		if ( myip_V6 != null )
		{
			for (int i = 0; i < myip_V6.length; i++)
			{
				// skip link-local (fe80::) addresses
				if ( myip_V6[i][0] == (byte)0xFE && myip_V6[i][1] == (byte)0x80 )
					continue;
				new BroadcastServer(port, (byte)status, myip_V6[i], myID).broadcast(1);
			}
		}
  		DebugCenter.putDebug("Finish broadcasting Server's Settings to all devices.", 3);
		return 0;
	}

	public int i2cMulticastCCSetings2Device( int status, String multicastipaddress )
	{
		String myID = szLocalServerID;
		int port = serverconfig.m_wPort4Device;
		byte[][] myip_V4 = network.getMyIPs_v4();
		if ( myip_V4 != null )
		{
			for (int i = 0; i < myip_V4.length; i++)
			{
				new MulticastServer(port, (byte)status, myip_V4[i], myID, 0).multicastAdvance(multicastipaddress);
			}
		}
		MyUtils.sleep(3000);
		byte[][] myip_V6 = network.getMyIPs_v6();
		if ( myip_V6 != null )
		{
			for (int i = 0; i < myip_V6.length; i++)
			{
				// skip link-local (fe80::) addresses
				if ( myip_V6[i][0] == (byte)0xFE && myip_V6[i][1] == (byte)0x80 )
					continue;
				new MulticastServer(port, (byte)status, myip_V6[i], myID, 1).multicastAdvance(multicastipaddress);
			}
		}
		return 0;
	}
	
	public int i2cBroadcastLicenseAutoDetect()
	{
		return broadcastLicenseAutoDetect();
	}

	/**
	 * Nothing is sent when the local role is 1 or the redundant license does not allow
	 * broadcasting. Returns -1 only on IOException.
	 */
	int broadcastLicenseAutoDetect()
	{
		int myExchangeRole = exchangemanager.getLocalServerRunningRole();
		boolean isSupportMultipleServer = RedundantStatusMgr.broadlicense();
		if (1 != myExchangeRole && isSupportMultipleServer)
		{
			String key = RedundantStatusMgr.getredt_key();
			try {
				BroadcastLicenseClient bc = new BroadcastLicenseClient();
				// The receiving side must listen on this same fixed port.
				bc.broadcastLicenseAutoDetect(37213, szLocalServerID.getBytes(), bLocalKeySN, bLocalInstallTM, iLocalIllegalFlag, myExchangeRole, key );
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}			
		}
		return 0;
	}
	
	/**
	 * Checks a remote server's license announcement against ours. Returns 0 for no change, -1 when
	 * this server locks itself for a later install, -2 when it locks itself for a role 1 sender,
	 * and 1 when a lock is lifted. iLocalIllegalFlag holds the lock state, 0 or 1.
	 */
	public int i2cLicenseLegalityCheck( byte[] szRemoteServerID,
				byte[] szKeySN, byte[] bInstallTM, int iRunningRole, String remoteip, int remoteLockFlag, String key )
	{
		// While replication is busy, every check is skipped and returns 0, so no lock state
		// changes then.
		if (!TaskStatusMgr.replicatetaskisidle())
		{
			DebugCenter.putDebug("No license conflict check when doing database replication.", 2);
			return 0;
		}
		long lRemoteInstallTM;
		String szRemoteID;
		String szRemoteKeySN;
		
		lRemoteInstallTM = MyUtils.bytearray2long( bInstallTM );
		szRemoteID = new String(szRemoteServerID, 0, szRemoteServerID.length);
		// The remote SN is trimmed and compared ignoring case, so padding and letter case cannot
		// hide a match.
		szRemoteKeySN = new String(szKeySN, 0, szKeySN.length).trim();
		if ( szLocalKeySN.equalsIgnoreCase(szRemoteKeySN) )
		{
			int iLicensepass =RedundantStatusMgr.checklicense(key);
			if (1==iLicensepass)
			{
				return 0;
			}
			else if (2==iLicensepass)
			{
				if( iRunningRole == 1)
				{
					if ( iLocalIllegalFlag == 0 )
					{
						DebugCenter.putDebug("Slave - My Main's Searial Number is conflict with remote server, I'll be locked.", 2);
						iLocalIllegalFlag = 1;
						devStatusMgr.setsrvlockflag(true);
						logcenter.putLicenseviolateLog();
						return -2;
					}
				}
				else
				{
					if ( iLocalIllegalFlag == 1 )
					{
						DebugCenter.putDebug("Slave - My Main's Searial Number was changed from illegal to legal, I'll be unlocked.", 2);
						iLocalIllegalFlag = 0;
						devStatusMgr.setsrvlockflag(false);
						return 1;
					}		
				}
				return 0;
			}		

			int myExchangeRole = exchangemanager.getLocalServerRunningRole();
			ExchangeServerInfo removeServer = exchangemanager.getExchangeServer(szRemoteID);
			Server_info authRemoteServer = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, szRemoteID);
			
			// An exchange server that the auth config no longer knows is dropped here. It is then
			// handled as unknown (null) below.
			if (removeServer!=null && authRemoteServer == null)
			{
				exchangemanager.removeExchangeServer(szRemoteID);
				removeServer=null;
			}
			
			if( myExchangeRole != 1)
			{
				if ( iRunningRole == 1 )
				{
					return 0;
				}
				if (removeServer == null || (myExchangeRole == 0
						&& remoteLockFlag==0) )
				{
					if ( iLocalIllegalFlag == 0 )
					{
						// The earlier install wins. Only the server with the later install time
						// locks itself.
						if ( lLocalInstallTM > lRemoteInstallTM )
						{
							DebugCenter.putDebug("Master - My Searial Number is conflict with remote server: " + szRemoteID + ", I'll be locked.", 2);
							iLocalIllegalFlag = 1;
							devStatusMgr.setsrvlockflag(true);
							logcenter.putMasterLicenseviolateLog(remoteip);
							return -1;
						}
						if ( iLicenseCheckCount == 0 )
						{
							DebugCenter.putDebug("Master - My Searial Number is conflict with remote server: " + szRemoteID + ", I'm Ok.", 2);
							logcenter.putMasterLicenseviolateLog(remoteip);
						}
						if ( iLicenseCheckCount++ > 10 )
						{
							iLicenseCheckCount = 0;
						}
						return 0;
					}
				}
			}
			else
			{
				if( removeServer != null )
				{
					if ( iRunningRole == 1 )
					{
						if ( iLocalIllegalFlag == 0 )
						{
							DebugCenter.putDebug("Slave - My Master's Searial Number is conflict with remote server, I'll be locked.", 2);
							iLocalIllegalFlag = 1;
							devStatusMgr.setsrvlockflag(true);
							logcenter.putLicenseviolateLog();
							return -2;
						}
					}
					else
					{
						if ( iLocalIllegalFlag == 1 )
						{
							DebugCenter.putDebug("Slave - My Master's Searial Number was changed from illegal to legal, I'll be unlocked.", 2);
							iLocalIllegalFlag = 0;
							devStatusMgr.setsrvlockflag(false);
							return 1;
						}
					}
				}
			}
		}
		return 0;
	}
	
	public int i2cUpgradeAuthKeyInfo( int iPort, String szRemoteServerID )
	{
		byte bAuthKeySN[] = new byte[20];
		szLocalKeySN = license.getAuthenticationKeySN();
		// The key SN must fit in 20 bytes, or arraycopy throws. Unused trailing bytes stay zero.
		System.arraycopy( szLocalKeySN.getBytes(), 0, bAuthKeySN, 0, szLocalKeySN.length() );
		// The whole zeroed buffer is copied, so bytes left over from a longer earlier SN are
		// cleared.
		System.arraycopy( bAuthKeySN, 0, bLocalKeySN, 0, bAuthKeySN.length );

		// Upgrading the key clears any lock and restarts the conflict log counter before
		// announcing again.
		iLocalIllegalFlag = 0;
		iLicenseCheckCount = 0;
		devStatusMgr.setsrvlockflag(false);
		broadcastLicenseAutoDetect();
		DebugCenter.putDebug("My key info was just upgraded from web page.", 2);
		return 0;
	}

	public int t2cUpgradeAuthKeyInfo( int iPort, String szRemoteServerID, int iErrorCode )
	{
		byte bAuthKeySN[] = new byte[20];
		szLocalKeySN = license.getAuthenticationKeySN();
		System.arraycopy( szLocalKeySN.getBytes(), 0, bAuthKeySN, 0, szLocalKeySN.length() );
		System.arraycopy( bAuthKeySN, 0, bLocalKeySN, 0, bAuthKeySN.length );

		iLocalIllegalFlag = 0;
		iLicenseCheckCount = 0;
		devStatusMgr.setsrvlockflag(false);
		if ( iErrorCode == 0) {
			broadcastLicenseAutoDetect();
		}
		DebugCenter.putDebug("My key info was just upgraded from taskwork.", 2);
		return 0;
	}
	
	public String s2cGetDeviceMAC(String nid)
	{
		byte[] bSockPort = getMacByNID(nid);
		if (bSockPort==null)
			return "";

		// Only the first 6 bytes are rendered. An unknown nid gives "".
		return MyUtils.bytesToHexString(bSockPort, 0, 6);
	}
	
	public String s2cGetDevicePortID(String nid)
	{
		String szPortID;
		
		szPortID = getPortIDByNID(nid);
		// A null or empty port ID falls back to "FFFFFFFF".
		if (szPortID == null || szPortID.length()==0)
			szPortID = "FFFFFFFF";

		return szPortID;
	}
	
	public int s2cGetSystemMacroID( String szPortID, int flag )
	{
		int iMacroId = 0;
		
		// A flag of 100 or more always yields 0, and so does a port with no matching macro.
		if ( flag < 100 )
		{
			Macro_info thismacro;
			AD4Manager mymgr = AD4Manager.getInstance();
			thismacro = mymgr.GetSystemMacroByPort( szPortID );
			
			if ( thismacro != null )
			{
				String macroname = thismacro.getMacroName();
				Macro mymacro = macromanager.getSystemMacro(macroname);
				if (mymacro!=null)
					iMacroId = mymacro.mid;
			}
		}
		return iMacroId;
	}
	
	public Object[] getAllOnlineDevices(int sessionid)
	{
		return devicemanager.getOnlineDevices();
	}
	
	public HashMap<String, DeviceInformation> getOnlineDeviceIPMap( )
	{
		return devicemanager.getOnlineDeviceIPMap();
	}
	
	/**
	 * Returns 0 without starting anything when NTP is disabled.
	 */
	public int i2cStartNTPClient()
	{
		String NTPIPs[] = new String[2];
		if ( ntpsettings.enableNTP )
		{
			NTPIPs[0] = ntpsettings.szNTPSevIP1;
			NTPIPs[1] = ntpsettings.szNTPSevIP2;
			return NTPClient.startNTPClient(NTPIPs);
		}
		return 0;
	}

	/**
	 * Settings and the routine job interval are updated even when NTP is disabled. The client
	 * starts only when it is enabled.
	 */
	public int i2cUpdateNTPSettings( boolean enableNTP, String szNTPSevIP1, String szNTPSevIP2, int interval )
	{
		ntpsettings.enableNTP = enableNTP;
		ntpsettings.szNTPSevIP1 = szNTPSevIP1;
		ntpsettings.szNTPSevIP2 = szNTPSevIP2;
		ntpsettings.interval = interval;
		routinejob.updateNTPSettings(interval, true);
		if (enableNTP)
		{
			String NTPIPs[] = new String[2];
			NTPIPs[0] = szNTPSevIP1;
			NTPIPs[1] = szNTPSevIP2;
			return NTPClient.startNTPClient(NTPIPs);
		}
		return 0;
	}
	
	/**
	 * Two bytes, push then pull. Bit 7 is the enable flag and bits 0 to 2 are settings[0..2].
	 * Example: enabled with settings[0] and [2] gives 0x80|1|4 = 0x85 (-123 as a Java byte).
	 */
	public byte[] getNamePushPullSettings()
	{
		byte p[] = new byte[2];
		byte p1 = 0;
		byte p2 = 0;
		byte p3 = 0;
		byte push = (byte)((namePushPull.pushEnable?0x80:0) | ((byte)(namePushPull.pushSettings[0]?1:0)) | ((byte)(namePushPull.pushSettings[1]?2:0)) | ((byte)(namePushPull.pushSettings[2]?4:0)));
		byte pull = (byte)((namePushPull.pullEnable?0x80:0) | ((byte)(namePushPull.pullSettings[0]?1:0)) | ((byte)(namePushPull.pullSettings[1]?2:0)) | ((byte)(namePushPull.pullSettings[2]?4:0)));
		
		p[0] = push;
		p[1] = pull;
		
		return p;
	}
	
	/**
	 * The parameter order is push 0, 2, 1 and pull 0, 2, 1. Callers must pass the settings in that
	 * order.
	 */
	public void i2cUpdateNamePushPullSettings( boolean pushEnable, boolean pushSetting0, boolean pushSetting2, boolean pushSetting1,
							boolean pullEnable, boolean pullSetting0, boolean pullSetting2, boolean pullSetting1 )
	{
		byte p1 = 0;
		byte p2 = 0;
		byte p3 = 0;
		byte m_push = (byte)((pushEnable?0x80:0) | ((byte)(pushSetting0?1:0)) | ((byte)(pushSetting0?2:0)) | ((byte)(pushSetting0?4:0)));
		byte m_pull = (byte)((pullEnable?0x80:0) | ((byte)(pullSetting0?1:0)) | ((byte)(pullSetting1?2:0)) | ((byte)(pullSetting2?4:0)));
		
		namePushPull.pushEnable = pushEnable;
		namePushPull.pushSettings[0] = pushSetting0;
		namePushPull.pushSettings[1] = pushSetting1;
		namePushPull.pushSettings[2] = pushSetting2;
		namePushPull.pullEnable = pullEnable;
		namePushPull.pullSettings[0] = pullSetting0;
		namePushPull.pullSettings[1] = pullSetting1;
		namePushPull.pullSettings[2] = pullSetting2;
	}
	
	/**
	 * Decodes the same bit layout that getNamePushPullSettings writes. When forwarding, the raw
	 * bytes go out unchanged as update type 0.
	 */
	public void e2cUpdateNamePushPullSettings( ExchangeServerInfo remote, boolean bSend2Others )
	{
		byte m_push = (byte)remote.m_push;
		byte m_pull = (byte)remote.m_pull;
		
		if ( (m_push & 0x80) != 0 )
			namePushPull.pushEnable = true;
		else
			namePushPull.pushEnable = false;

		if ( (m_push & 0x01) != 0 )
			namePushPull.pushSettings[0] = true;
		else
			namePushPull.pushSettings[0] = false;

		if ( (m_push & 0x02) != 0 )
			namePushPull.pushSettings[1] = true;
		else
			namePushPull.pushSettings[1] = false;

		if ( (m_push & 0x04) != 0 )
			namePushPull.pushSettings[2] = true;
		else
			namePushPull.pushSettings[2] = false;

		if ( (m_pull & 0x80) != 0 )
			namePushPull.pullEnable = true;
		else
			namePushPull.pullEnable = false;

		if ( (m_pull & 0x01) != 0 )
			namePushPull.pullSettings[0] = true;
		else
			namePushPull.pullSettings[0] = false;

		if ( (m_pull & 0x02) != 0 )
			namePushPull.pullSettings[1] = true;
		else
			namePushPull.pullSettings[1] = false;

		if ( (m_pull & 0x04) != 0 )
			namePushPull.pullSettings[2] = true;
		else
			namePushPull.pullSettings[2] = false;
		
		if ( bSend2Others )
		{
			byte realtimedata[] = new byte[2];
			realtimedata[0] = m_push;
			realtimedata[1] = m_pull;
			
			exchangemanager.updateRealtimeData2CCServers(remote, 0, realtimedata.length, realtimedata);
		}

	}
	
	public void passDeviceName2CCServer(byte[] addr, String name, int port)
	{
		DelayTimerJobs mydelay = new DelayTimerJobs();
		mydelay.setPassDeviceNames(addr, name, port);
		mydelay.start(this, 9, 100);
	}

	public void i2cPassDeviceName2CCServerNow(byte[] addr, String name, int port)
	{
		ExchangeServerInfo myinfo = exchangemanager.getLocalServerInfo(); 
		// layout: port (1 byte), MAC (6 bytes), device name
		byte bRealTimeUpdateData[] = new byte[ 1 + 6 + name.getBytes().length];
		int i = 0;
		
		bRealTimeUpdateData[i++] = (byte)port;
		System.arraycopy(addr, 0, bRealTimeUpdateData, i, 6);
		i += 6; 
		System.arraycopy(name.getBytes(), 0, bRealTimeUpdateData, i, name.getBytes().length);
		i += name.getBytes().length; 
		
		exchangemanager.updateRealtimeData2CCServers(myinfo, 1, bRealTimeUpdateData.length, bRealTimeUpdateData);
	}
	
	public void e2cUpdateNamePushPullData( ExchangeServerInfo remote, byte[] bdata, boolean bSend2Others )
	{
		byte port;
		int i = 0;

		// layout: port (1 byte), MAC (6 bytes), device name
		if ( bdata == null || bdata.length < 1 + 6 )
			return;

		port = bdata[i++];
		byte mac[] = new byte[6];
		System.arraycopy(bdata, i, mac, 0, 6);
		i += 6; 
		byte name[] = new byte[bdata.length - 6 - 1];
		System.arraycopy(bdata, i, name, 0, bdata.length - 6 - 1);
		i += bdata.length - 6 - 1;
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if ( dev != null )
		{
			// Names are pushed only for devices registered to this server and only for port 0.
			// Other entries are just forwarded.
			if ( dev.registeredServID.equals(szLocalServerID) && port == 0 )
			{
				String myname = new String(name);
				DelayTimerJobs mydelay = new DelayTimerJobs();
				mydelay.setPushDeviceNames(dev.mac, myname);
				mydelay.start(this, 8, 100);
			}
		}
		if ( dev != null && devicemanager.getDevice(dev.mac) != null )
		{
			
		}
		
		if ( bSend2Others )
		{
			// The original bytes are forwarded as they arrived, including the port byte.
			exchangemanager.updateRealtimeData2CCServers(remote, 1, bdata.length, bdata);
		}
	}
	
	public boolean isSupportDevice(String version)
	{
		if ( VersionManager.IsSupportDevice(version) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isSupportDevice(byte mac[])
	{
		DeviceInformation info = devicemanager.getOnlineDevice(mac);
		if ( info == null )
		{
			return false;
		}
		if ( VersionManager.IsSupportDevice(info.szCCVersion) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns null for an unknown session or when there are no online devices. Flags are set on
	 * the shared DeviceInformation objects, and the map keyed by MAC ID drops duplicates.
	 */
	public Object[] getUnsupportDevices(int sessionid)
	{
		HashMap<String, DeviceInformation> mymap = new HashMap<String, DeviceInformation>(); 
		if ( sessionmanager.getSession(sessionid) == null )
			return null;
		
		Object[] mydev = devicemanager.getOnlineDevices();
		
		if ( mydev == null )
			return null;
		
		for (int i = 0; i < mydev.length; i++ )
		{
			DeviceInformation thisdev = (DeviceInformation) mydev[i];
			
			if ( thisdev.registeredServID.equals(szLocalServerID) )
			{
				if ( !isSupportDevice(thisdev.szCCVersion) )
				{
					thisdev.setSupportFlag(false);
					if ( devicemanager.getUnRegisteredDevice(thisdev.mac) == null )
					{
						// Registered means the device is absent from the unregistered list.
						thisdev.setRegisterFlag(true);
					}
					else
					{
						thisdev.setRegisterFlag(false);
					}
					mymap.put(thisdev.getMacID(), thisdev);
				}
			}
		}
		return mymap.values().toArray();
	}

	public Object[] getLocalOnlineDevices(int sessionid)
	{
		HashMap<String, DeviceInformation> mymap = new HashMap<String, DeviceInformation>(); 
		if ( sessionmanager.getSession(sessionid) == null )
			return null;
		
		Object[] mydev = devicemanager.getOnlineDevices();
		
		if ( mydev == null )
			return null;
		
		for (int i = 0; i < mydev.length; i++ )
		{
			DeviceInformation thisdev = (DeviceInformation) mydev[i];
			
			if ( thisdev.registeredServID.equals(szLocalServerID) )
			{
				if ( isSupportDevice(thisdev.szCCVersion) )
				{
					thisdev.setSupportFlag(true);
				}
				else
				{
					thisdev.setSupportFlag(false);
				}

				if ( devicemanager.getUnRegisteredDevice(thisdev.mac) == null )
				{
					thisdev.setRegisterFlag(true);
				}
				else
				{
					thisdev.setRegisterFlag(false);
				}
				mymap.put(thisdev.getMacID(), thisdev);
			}
		}
		return mymap.values().toArray();
	}

	public boolean e2cAddUnsupportCCServer( ExchangeServerInfo remote, int isremote )
	{
		// Logging happens only when addUnsupportCCServer reports an addition. isremote 0 means the
		// remote side rejected us.
		if ( exchangemanager.addUnsupportCCServer(remote) )
		{
			logcenter.putServercompatible(remote.m_Name, remote.m_IP);
			if ( isremote == 0 )
			{
				DebugCenter.putDebug("CC Server: " + remote.m_ID + " " + remote.m_IP + " does not support me.", 2);
			}
			else
			{
				DebugCenter.putDebug("I do not support CC Server: " + remote.m_ID + " " + remote.m_IP, 2);
			}
			return true;
		}
		else
			return false;
	}
	
	public void e2cRemoveUnsupportCCServer( String theServID )
	{
		exchangemanager.removeUnsupportCCServer(theServID);
	}
}
