package jcc.manager;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.loglib.mail.MailInformation;
import jcc.loglib.mail.MailManager;

public class Manager extends TimerTask implements MainEventListener {
	LicenseInfo license 					= null;
	DeviceManager devicemanager		  		= null;
	SessionManager sessionmanager		  	= null;
	ExchangeManager exchangemanager	  		= null;
	LogCenter logcenter				  		= null;
	NetworkManager network			  		= null;

	@Override
	public int d2cEventTrap(byte[] mac, int port, byte[] content,
			byte[] mail, byte[] oid, int severity, int threatLevel) {
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if(dev == null){
			return 2;
		}
		String oidStr = new String(oid);
		dev.refreshDevice(); //Refresh device info for latest DN value
		String trapLevel = new String("The trap from device " + dev.toString());
		DebugCenter.putDebug(trapLevel, 3);
		String trapContent = new String(content);
		String dn = "";
		if(dev.dn != null){
			dn = dev.getDeviceName();
		}
		logcenter.putTrapLog(ManagerConstants.DEV_TRAP_INFO, dn, oidStr, trapContent, severity, threatLevel);
		
		//get the emails that should be notified for this trap OID
		String mailto = AD4Manager.getInstance().getTrapEmail(oidStr);
		if(mailto.length() > 0){
			String to = mailto;
			String subject = trapLevel;
			String email = new String("Dear User:\r\n\r\n" + new String(mail));
			email += "\r\n\r\nBest Regards\r\n";
			email += MyUtils.getDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			email += " (GMT)";
			MailInformation mi = new MailInformation(to, subject, email);
			MailManager.getInstance().addMail(mi);
		}		
		return 0;
	}

	@Override
	public DeviceInformation d2cGetTemplateFiles(byte[] mac, int port) {
		DeviceInformation dev = devicemanager.getOnlineDevice(mac);
		if(dev == null){
			return null;
		}
		//Refresh device info before return used to get template
		dev.refreshDevice();
		return dev;
	}

	@Override
	public int i2cEmailOutIP4PPP(String maccc, String mailto) {
		String subject = "The dynamic IP address from ISP";
		// verify the mailto addresses
		if(mailto.length() <= 0){
			return 0;
		}
		NetworkMonitor nm = NetworkMonitor.getInstance();
		String[] mailinfo = nm.GetMailServerInfo();
		// line breaks become a separator character for the split below
		String to = mailto.replaceAll("\\r\\n", String.valueOf('\u007f'));
		String email = new String("Dear User:\r\n\r\n");
		String PPPmail = nm.getPPPMailContent();
		if(PPPmail == null){
			DebugCenter.putDebug("Failed to send email for PPP dynamic IP to " + to + ", IP is not available.", 1);
			return -1;
		}
		email += PPPmail;
		email += "\r\n\r\nBest Regards\r\n";
		email += MyUtils.getDate(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		email += " (GMT)";
		
		String[] part = to.split("[,\\s;\\x7f]");
		String toArr = "";
		if(part != null){
			for(int i = 0; i < part.length; i ++){
				toArr += part[i] + ";";
			}		
		}
		MailInformation mi;
		if(mailinfo == null){
			mi = new MailInformation(toArr, subject, email);
		}else{
			String smtp = mailinfo[0];
			int enssl = Integer.parseInt(mailinfo[1]);
			int port = Integer.parseInt(mailinfo[2]);
			String username = "";
			String password = "";
			if(mailinfo.length == 5){				
				username = mailinfo[3];
				password = mailinfo[4];
			}
			mi = new MailInformation(smtp, enssl, username, port, username, password, maccc, maccc, toArr, subject, email);
		}
		MailManager.getInstance().addMail(mi);
		return 0;
	}

	@Override
	public boolean isRegisteredDevice(byte[] mac) {
		DeviceInformation dev = null;
		dev = devicemanager.getDevice(mac);
		if(dev == null){
			return false;
		}
		return true;
	}

	@Override
	public DeviceInformation i2cGetDevice(byte[] mac) {
		DeviceInformation dev = null;
		dev = devicemanager.getDevice(mac);
		if(dev == null){
			dev = devicemanager.getUnRegisteredDevice(mac);
		}
		return dev;
	}

	@Override
	public DeviceInformation i2cGetOnlineDevice4PLC(byte[] mac){
		return devicemanager.getOnlineDevice(mac);
	}
	@Override
	public LicenseInfo i2cGetLicenseInformation() {
		return license;
	}

	@Override
	public int i2cUserLogin(Session session) {
		int ret = 0;
		if(session.ut == 0){ // No limitation for this user type
			sessionmanager.addSession(session);
			return ret;
		}
		//Do not allow login if (u, pw) has been log in more than allowed.
		if(session.lmt > 0){
			int occupy = 0;
			{// under user base, check whether meet the maximum
				Object[] sess = sessionmanager.getActiveSessions();
				if(sess != null){
					for(int i = 0; i < sess.length; i ++){
						Session sn = (Session) sess[i];
						if(sn.ut == 0){
							continue;
						}
						if(sn.getUsername().equals(session.getUsername())){
							occupy ++;
						}
					}
				}
				if(occupy >= session.lmt){
					return 2;
				}
			}
			{// also count the sessions of this user on the exchange servers
				int num = occupy; // get the real occupy number
				Object[] servlist = exchangemanager.getExchangeServers();
				if(servlist != null){
					for(int sn = 0; sn < servlist.length; sn ++){
						ExchangeServerInfo sl = (ExchangeServerInfo) servlist[sn];
						Object[] usrlist = sl.getActiveSessions();
						if(usrlist != null){
							for(int i = 0; i < usrlist.length; i ++){
								Session usr = (Session) usrlist[i];
								if(usr.ut == 0){
									continue;
								}
								if(usr.getUsername().equals(session.getUsername())){
									num ++;
								}
							}
						}
					}
					if(num >= session.lmt){
						return 2;
					}
				}
			}
		}
		// finish limitation under user(account)
		// under namespace base, check number
		int cn = 0; // if acquire exchange server session, no limitation
		if(session.ut != 65535){
			cn = license.acquireLicenseNumber(session.getUsername());
		}
		if(cn < 0){// acquiring number failed
			return 2;
		}
		// get license successfully
		ret = sessionmanager.addSession(session);
		if(ret == 0){
			String log = new String("The user " + session.toString() + " Logged in.");
			DebugCenter.putDebug(log, 3);
			logcenter.putSessionLog(ManagerConstants.SES_LOGIN, session.getUsername(), session.getClientIP());
			/* if user Login successfully, put the license to okay. */
			if(session.ut == 65535){
				license.setLicenseStatus(1);
			}
			session.confirmSession();
		}
		return ret;
	}

	@Override
	public DeviceInformation i2cGetDeviceInfo(int session, byte[] mac) {
		Session sn = sessionmanager.getSession(session);
		if(sn == null){
			return null;
		}
		DeviceInformation dev = devicemanager.getDevice(mac);
		if(dev == null){
			dev = devicemanager.getUnRegisteredDevice(mac);
			if(dev == null){
				return null;
			}
		}
		// seems got a registered device.
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null){// device is getting offline
			dev.setOnlineType(0);// online status initial value
			dev.ack = 0; 
			return dev;
		}
		// only when binstInfoUpdate is true that we refresh device information
		if(onlinedev.isOnline() && onlinedev.binstInfoUpdate){
			onlinedev.szDevWebIP = onlinedev.szUsingIP; // Refresh web server access IP
			String servid = onlinedev.registeredServID; // The server that device registered
			if(exchangemanager.isLocalExchangeServer(servid)){
				boolean flag = isSupportDevice(onlinedev.szCCVersion);
				if(flag == false){
					return null;
				}
				ExchangeServerInfo curserv = exchangemanager.getLocalServerInfo();
				onlinedev.setOnlineType(1);// 1 for local.
				onlinedev.mnghttps = curserv.m_httpsport;
				try{
					onlinedev.mngwebip = InetAddress.getByName(curserv.m_IP).getAddress();
					onlinedev.szMngWebIP = curserv.m_IP; // Refresh it with current IP
				}catch(UnknownHostException e){
					e.printStackTrace();
					return null;
				}
			}else{// device registered at another server
				ExchangeServerInfo otherserv = exchangemanager.getOnlineExchangeServer(servid);
				if(otherserv == null){
					return null;
				}
				onlinedev.setOnlineType(2);// 2 for exchange
				if(network.needBridge(otherserv.serverip, otherserv.m_ServerRole) == true){// need bridge
					otherserv = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(otherserv.serverstatus == 0) {
						otherserv = exchangemanager.getSubstituteMasterServerInfo();
					}
				}
				onlinedev.mnghttps = otherserv.m_httpsport;
				try{
					onlinedev.mngwebip = InetAddress.getByName(otherserv.m_IP).getAddress();
					onlinedev.szMngWebIP = otherserv.m_IP; // Refresh it with refreshed IP
				}catch(UnknownHostException e){
					e.printStackTrace();
					return null;
				}
			}			
		}
		onlinedev.ack = 0;
		return onlinedev;
	}

	@Override
	public String i2cGetNetworkBridgeInfo(String httpServerIp, String targetMacstr) {
		if(exchangemanager.isLocalExchangeServer(targetMacstr)) {
			return "";
		}
		ExchangeServerInfo otherserv = exchangemanager.getOnlineExchangeServer(targetMacstr);
		if(otherserv == null) {
			return "";
		}
		String destServerInfo = otherserv.m_IP + ";" + otherserv.m_httpsport;
		DebugCenter.putDebug("Master/Substitute Master as bridge, destination server info: " + destServerInfo, 3);
		return destServerInfo;
	}
	
	@Override
	public DeviceInformation i2cLoginDevice4PLC(int session, String macstr,
			byte[] mac) {
		Session sn = null;
		if(exchangemanager.isLocalExchangeServer(macstr))
		{
			sn = sessionmanager.getSession(session);
		}
		else
		{
			ExchangeServerInfo exchg_server = exchangemanager.getOnlineExchangeServer(macstr);
			if(exchg_server == null)
				return null;
			sn = exchg_server.getSession(session);
		}
		if(sn == null)
			return null;
		
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null)
			return null;
		
		SocketUser sockuser = null;
		
		String servid = onlinedev.registeredServID; // The server that device registered
		if(exchangemanager.isLocalExchangeServer(servid))
		{
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getPLCDevice(mac);
				if(d != null)
				{
					d.ack = 0;
					return d;
				}
				sockuser = onlinedev.getSocketUser();				
				if(sockuser instanceof DeviceUser)
					d = devuserLogin2Device4PLC((DeviceUser)sockuser, sn, onlinedev);
				if(d != null)
					d.ack = 0;
				return d;
			}
			else
				return null;
		}
		else
		{
			ExchangeServerInfo exchange_server = exchangemanager.getOnlineExchangeServer(servid);
			if(exchange_server == null)
				return null;
			
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getRemotePLCDevice(mac);
				if(d != null)
				{
					d.ack = 0;
					return d;
				}
				
				if(network.needBridge(exchange_server.serverip, exchange_server.m_ServerRole) == true)// need bridge 
				{
					exchange_server = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(exchange_server.serverstatus == 0)
						exchange_server = exchangemanager.getSubstituteMasterServerInfo();
				}
				boolean ret = postLogintoRemoteSvr(exchange_server, session, macstr, servid, mac, onlinedev);
				if(ret == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to login device for PLC - " + onlinedev.toString(), 1);
					return null;
				}
				d = excuserLogin2Device4PLC(exchange_server, sn, onlinedev);
				if(d != null)
					d.ack = 0;
				return d;
			}
			else
				return null;
		}
	}
	
	DeviceInformation devuserLogin2Device4PLC(DeviceUser userdev, Session sn, DeviceInformation dev){
		DeviceInformation d = null;
		
		d = devicemanager.getDevice(dev.mac);
		if(d == null)
		{
			d = devicemanager.getUnRegisteredDevice(dev.mac);
			if(d == null)
			{
				return null;
			}
		}
		    		
		/* if the device has been registered to this device server */
		byte[] okToken = new byte[32];
		try{
			// ok0 + sync + pid + t0 + token0
			byte pid = 40;
			System.arraycopy(dev.mac, 0, okToken, 0, 6);
			int t0 = dev.sync + dev.reviseTime();
			okToken[9] = (byte)(t0 & 0xff);
			okToken[8] = (byte)((t0 >> 8) & 0xff);
			okToken[7] = (byte)((t0 >> 16) & 0xff);
			okToken[6] = (byte)((t0 >> 24) & 0xff);
			okToken[10] = pid;
			okToken[11] = (byte)0;//reserved.
			for(int i = 12; i < 32; i ++){
				okToken[i] = (byte)(100 * Math.random());
			}
			int cn = 0;
			int ei = license.getAuthenticationEIData(dev.mac, t0, sn.ei);
			if(ei < 0){// no license remaining
				DebugCenter.putDebug("Failed to get authentication EI data when login to device 4 PLC, cn = " + ei, 0);
				return null;
			}
			userdev.acquire();
			cn = userdev.loginUser2Device4PLC(sn, dev);
			if(cn == 0){
				d = new DeviceInformation(dev);
				d.setSession(sn);// remember the session ID
				sn.addPLCDevice(d);
				devicemanager.loginPLCDevice(d);
				userdev.release();
				return d;
			}
			// first login failed, try once more
			cn = userdev.loginUser2Device4PLC(sn, dev);
			if(cn == 0){
				// Add this device to online list
				d = new DeviceInformation(dev);
				d.setSession(sn);// remember the session ID
				sn.addPLCDevice(d);
				devicemanager.loginPLCDevice(d);
				userdev.release();
				return d;
			}
			userdev.release();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			userdev.release();
		}
		return null;
	}
	
	DeviceInformation excuserLogin2Device4PLC(ExchangeServerInfo exserv, Session sn, DeviceInformation dev)
	{
		DeviceInformation d = null;
		
		try
		{
			d = new DeviceInformation(dev);
			d.setSession(sn);// remember the session ID
			sn.addRemotePLCDevice(d);
			devicemanager.loginPLCDevice(d);
			return d;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	@Override
	public int i2cSetDeviceStatusByPLC(int session, String macstr, byte[] mac, int rack, byte[] param, byte[] shrOK) {
		Session sn = null;
		if(exchangemanager.isLocalExchangeServer(macstr))
		{
			sn = sessionmanager.getSession(session);
		}
		else
		{
			ExchangeServerInfo exchg_server = exchangemanager.getOnlineExchangeServer(macstr);
			if(exchg_server == null)
				return -1;
			sn = exchg_server.getSession(session);
		}
		if(sn == null)
			return -2;
		
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null)
			return -3;
		
		SocketUser sockuser = null;
		
		String servid = onlinedev.registeredServID; // The server that device registered
		if(exchangemanager.isLocalExchangeServer(servid))
		{
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getPLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set device status because not logged in yet.", 0);
					return -6;		
				}
				// copy the latest registration information from the online device
				d.copyRegInformationFrom(onlinedev);
				sockuser = onlinedev.getSocketUser();
				if(sockuser instanceof DeviceUser)
					return devuserSetDeviceStatusByPLC((DeviceUser)sockuser, d, param);
				else
					return -5;
			}
			else
			{
				return -7;
			}
		}
		else
		{
			ExchangeServerInfo exchange_server = exchangemanager.getOnlineExchangeServer(servid);
			if(exchange_server == null)
				return -10;
			
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getRemotePLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set remote device status because not logged in yet.", 0);
					return -13;			
				}
				d.copyRegInformationFrom(onlinedev);
				if(network.needBridge(exchange_server.serverip, exchange_server.m_ServerRole) == true)// need bridge 
				{
					exchange_server = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(exchange_server.serverstatus == 0)
						exchange_server = exchangemanager.getSubstituteMasterServerInfo();
				}
				boolean ret = postOPtoRemoteSvr(exchange_server, session, macstr, servid, mac, param, shrOK);
				if(ret == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to set device status - " + d.toString(), 0);
					return -11;
				}
				return excuserSetDeviceStatusByPLC(exchange_server, sn, d, param);
			}
			else
				return -14;
		}
	}
	
	int devuserSetDeviceStatusByPLC(DeviceUser userdev, DeviceInformation dev, byte[] param){
		
		try{
			userdev.acquire();
			int ret = userdev.setDeviceStatusByPLC(dev, param);
			if(ret == 0){
				userdev.release();
				return 0;
			}else{
				userdev.release();
				return -21;
			}
		}catch(Exception e){
			userdev.release();
			return -22;
		}
	}
	
	int excuserSetDeviceStatusByPLC(ExchangeServerInfo exserv, Session sn, DeviceInformation dev, byte[] param)
	{
		return 0;
	}
	
	@Override
	public int i2cSetDevRedundantPortStatus(int session, String macstr, byte[] mac, int rack, int port, int status, byte[] param, byte[] shrOK) {
		Session sn = null;
		if(exchangemanager.isLocalExchangeServer(macstr))
		{
			sn = sessionmanager.getSession(session);
		}
		else
		{
			ExchangeServerInfo exchg_server = exchangemanager.getOnlineExchangeServer(macstr);
			if(exchg_server == null)
				return -1;
			sn = exchg_server.getSession(session);
		}
		if(sn == null)
			return -2;
		
		DeviceInformation onlinedev = devicemanager.getOnlineDevice(mac);
		if(onlinedev == null)
			return -3;
		
		SocketUser sockuser = null;
		
		String servid = onlinedev.registeredServID; // The server that device registered
		if(exchangemanager.isLocalExchangeServer(servid))
		{
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getPLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set redundant port status because not logged in yet.", 0);
					return -6;		
				}
				// copy the latest registration information from the online device
				d.copyRegInformationFrom(onlinedev);
				sockuser = onlinedev.getSocketUser();
				if(sockuser instanceof DeviceUser)
					return devuserSetDevRedundantPortStatus((DeviceUser)sockuser, d, param, port, status);
				else
					return -5;
			}
			else
			{
				DebugCenter.putDebug("Failed to set redundant port status because device offline.", 0);
				return -7;
			}
		}
		else
		{
			ExchangeServerInfo exchange_server = exchangemanager.getOnlineExchangeServer(servid);
			if(exchange_server == null)
				return -10;
			
			if(onlinedev.isOnline())
			{
				DeviceInformation d = sn.getRemotePLCDevice(mac);
				if(d == null)
				{
					DebugCenter.putDebug("Failed to set remote redundant port status because not logged in yet.", 0);
					return -13;			
				}
				d.copyRegInformationFrom(onlinedev);
				if(network.needBridge(exchange_server.serverip, exchange_server.m_ServerRole) == true)// need bridge 
				{
					exchange_server = exchangemanager.getMasterServerInfo();
					// master is offline, use the substitute master instead
					if(exchange_server.serverstatus == 0)
						exchange_server = exchangemanager.getSubstituteMasterServerInfo();
				}
				boolean ret = postRedundantOPtoRemoteSvr(exchange_server, session, macstr, servid, mac, param, shrOK, port, status);
				if(ret == false)
				{
					DebugCenter.putDebug("Fail to post to remote cc server to set device(PN9108) redundant port status - " + d.toString(), 0);
					return -11;
				}
				return excuserSetDevRedundantPortStatus(exchange_server, sn, d, param, port, status);
			}
			else
			{
				DebugCenter.putDebug("Failed to set remote redundant port status because device offline.", 0);
				return -14;
			}
		}
	}
	
	int devuserSetDevRedundantPortStatus(DeviceUser userdev, DeviceInformation dev, byte[] param, int port, int status){
		if(dev.getDeviceType() == 1)
		{
			try
			{ 
				userdev.acquire();
				int ret = userdev.setDevRedundantPortStatus(dev, param, port, status);
				if(ret == 0)
				{
					userdev.release();
					return 0;
				}
				else
				{
					userdev.release();
					return -21;
				}
			}
			catch(Exception e)
			{
				userdev.release();
				return -22;
			}
		}
		else
		{
			// collect the values of all "ID=" lines
			ArrayList lstID = new ArrayList();
			String OutBoundString = new String(param);
			int i1 = - 1,i2 = -1;
			while(true)
			{
				i1 = OutBoundString.indexOf("ID=");
				i2 = OutBoundString.indexOf("\n",i1+3);
				if(i1 < 0 || i2 <= 0 || i2 <= i1)
					break;
				lstID.add(OutBoundString.substring(i1+3,i2));
				OutBoundString = OutBoundString.substring(i2);
			}	
			String newID = "";
			for(int i = 0;i < lstID.size();i++)
				newID += (String)lstID.get(i) + "\n";		
			byte[] b = newID.getBytes();
			try{
				int proptype = 64;
				userdev.acquire();
				int ret = userdev.setDevPortProperty(dev, proptype, port, status, b);
				if(ret != 0){
					userdev.release();
					return -22;				
				}else{
					ret = userdev.setDeviceStatusByPLC(dev, param);
					if(ret == 0){
						userdev.release();
						return 0;
					}else{
						userdev.release();
						return -21;
					}
				}
			}catch(Exception e){
				userdev.release();
				return -23;
			}			
		}
	}
}
