package jcc.manager;
import java.util.ArrayList;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.auth.Server_info;
import jcc.auth.Server_info_SNMP;
import jcc.manager.snmpagent.SnmpAgentInfo;
import jcc.manager.snmpmanager.SnmpManagerInfo;

public class Manager extends TimerTask implements MainEventListener {
	
	//inner module
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	
	SnmpAgent 	snmpagent;
	NetworkManager network;
	
	
	//runnning info
	String szLocalServerID="";//this is server ID in CCS database
	int []servicesStatus;


	@Override
	public SnmpAgentInfo getSnmpAgentInfo(int resetFlag) {			
		SnmpAgentInfo info = new SnmpAgentInfo();
		
		Server_info_SNMP snmpinfo = AD4Manager.getInstance().SNMPgetSettings();
		if (snmpinfo != null)
		{
			// The masks keep their bit values rather than 1: agtopt 3 gives v1v2cEnable 1 and
			// v3Enable 2, so test these fields for nonzero, never for 1.
			info.v1v2cEnable	= snmpinfo.getagtopt() & 1;
			info.v3Enable	= snmpinfo.getagtopt() & 2;
			if(info.v1v2cEnable==0 && info.v3Enable == 0){
				info.agentEnable = 0;
			}else{
				info.agentEnable = 1;
			}
			// trapEnable holds 0x4000 when that bit is set in trapopt, not 1.
			info.trapEnable		= snmpinfo.gettrapopt() & 0x4000;
			info.agentIP = "0.0.0.0";
			info.agentPort = snmpinfo.getagtPort();
			ArrayList<Server_info_SNMP.Server_info_SNMPagtC> comms = snmpinfo.getagtv12C();
			if(comms != null){
				for(int i=0; i<comms.size(); i++){
					info.AddOneCommunity(comms.get(i).getComm(),comms.get(i).getCommfltIP(),comms.get(i).getCommopt());
				}
			}
			ArrayList<Server_info_SNMP.Server_info_SNMPuser> users = snmpinfo.getagtv3usr();
			if(users != null){
				for(int i=0; i<users.size(); i++){
					if(users.get(i).getstatus()==1){
						info.AddOnev3User(users.get(i).getusrname(),users.get(i).getsclevel(),
								users.get(i).getauthptl(),users.get(i).getauthpsw(),
								users.get(i).getprivptl(),users.get(i).getprivpsw(),users.get(i).getfltIPs());	
					}
				}
			}
		}else{
			info.agentEnable	= 1;
			info.v1v2cEnable	= 1;
			info.v3Enable	= 1;
			info.agentIP = "0.0.0.0";
			info.agentPort = 161;
			info.AddOneCommunity("public","0.0.0.0", 2);
		}
		ExchangeServerInfo exchangeinfo = exchangemanager.getLocalServerInfo();

		info.sysDescr		= exchangeinfo.m_description;
		info.sysName		= exchangeinfo.m_Name;
		info.sysLocation	= exchangeinfo.m_address;		
		info.sysContact		= "Example Vendor Corp.";
		info.sysServices	= 10;			
		info.serverName		= exchangeinfo.m_Name;
		info.serverDescr	= exchangeinfo.m_description;
		info.serverRole		= exchangeinfo.m_ServerRole==0?"Master":"Slave";
				
		info.httpPort = exchangeinfo.m_httpport;
		info.httpsPort = exchangeinfo.m_httpsport;
		info.ccPort	= exchangeinfo.m_managerport;
		info.devicePort = exchangeinfo.m_deviceport;
		info.viewerPort = exchangeinfo.m_viewerport;
		info.proxyPort = exchangeinfo.m_proxyport;
			
		info.proxyEnable =   exchangeinfo.m_proxyport> 0 ? 1:0 ;
		info.proxyForce =  exchangeinfo.m_proxyflag ;
			
		// A positive resetFlag clears entry 4 of servicesStatus, which must already be allocated.
		if(resetFlag>0){
			this.servicesStatus[4]= 0;
		}
			
		return info;
	}

	@Override
	public ArrayList<ExchangeServerInfo> getServerList4SnmpAgent() {
		ArrayList<ExchangeServerInfo> servers = new ArrayList<ExchangeServerInfo>();
		ExchangeServerInfo localsvr ;
		ExchangeServerInfo svr;		
		ExchangeServerInfo remotesvr;
		
		localsvr = new ExchangeServerInfo();
		// The local entry is a new object, so setting its status and IP here leaves the exchange
		// manager's own record untouched.
		localsvr.copyServerInformation(exchangemanager.getLocalServerInfo());
		localsvr.serverstatus = 1;
		localsvr.m_IP = network.getMyLocalIPv4();
		servers.add(localsvr);
		
		Object []vals = exchangemanager.getExchangeServers();
		if(vals!=null){
			for(int i=0;i<vals.length;i++){
				svr= new ExchangeServerInfo();
				remotesvr = (ExchangeServerInfo)vals[i];
				svr.copyServerInformation(remotesvr);
				
				// For a server that is online, its live record overlays the stored copy.
				ExchangeServerInfo remotesvr_onlie = exchangemanager.getOnlineExchangeServer(remotesvr.m_ID);		
				if(remotesvr_onlie!=null){
					svr.updateServerInformation(remotesvr_onlie);
				}
				
				servers.add(svr);
			}
		}
			
		return servers;
	}

	@Override
	public ArrayList<Session> getSessionList4SnmpAgent() {
		ArrayList<Session> sessions = new ArrayList<Session>();
		Session aSession;
		
		Object []vals = sessionmanager.getActiveSessions();
		if(vals != null){
			for(int i=0;  i< vals.length; i++){
				aSession = (Session)vals[i];
				if(aSession.ut != 0){ //sessions whose ut is 0 are skipped
					sessions.add(aSession);
				}
			}
		}
		
		Object [] onlines = exchangemanager.getOnlineExchangeServers();
		ExchangeServerInfo info;
		if(onlines!=null){
			for(int i=0;i<onlines.length;i++){
				info = (ExchangeServerInfo)onlines[i];
				if(info!=null){
					vals = info.getActiveSessions();
					if(vals != null){
						for(int j=0;  j < vals.length;  j++){
							// Sessions from remote servers are added without the ut filter used
							// for local ones.
							sessions.add((Session)vals[j]);
						}
					}
				}
			}
		}
		
		
		return sessions;
	}

	@Override
	public SnmpManagerInfo getSnmpManagerInfo() {
		SnmpManagerInfo info = new SnmpManagerInfo();

		Server_info_SNMP snmpinfo =  AD4Manager.getInstance().SNMPgetSettings();
		if (snmpinfo != null){		
			info.v1v2cEnable	= snmpinfo.getmngopt() & 1;
			info.v3Enable	= snmpinfo.getmngopt() & 2;
			if(info.v1v2cEnable==0 && info.v3Enable == 0){
				info.trapRcvEnable = 0;
			}else{
				info.trapRcvEnable = 1;
			}
			// trapFwdEnable holds 0x2000 when that bit of mngopt is set, not 1.
			info.trapFwdEnable	= snmpinfo.getmngopt() & 0x2000;
			info.mngIP			= "0.0.0.0";
			info.mngPort		= snmpinfo.getmngPort();
			info.mngCommunity	= snmpinfo.getmngv12C();
			ArrayList<Server_info_SNMP.Server_info_SNMPuser> users = snmpinfo.getmngv3usr();
			if(users != null){
				for(int i=0; i<users.size(); i++){
					if(users.get(i).getstatus()==1){
						info.AddOnev3User(users.get(i).getusrname(),users.get(i).getsclevel(),
								users.get(i).getauthptl(),users.get(i).getauthpsw(),
								users.get(i).getprivptl(),users.get(i).getprivpsw());	
					}
				}
			}
		}else{
			info.trapRcvEnable	= 0;
			info.v1v2cEnable	= 0;
			info.v3Enable	= 0;

			info.trapFwdEnable	= 0;
			info.mngIP = "0.0.0.0";
			info.mngPort = 162;
			info.mngCommunity = "public";
		}
			
		// Entry 4 is cleared only on a reset, but entry 5 is cleared on every call.
		servicesStatus[5]= 0; 
		return info;
	}
	
	
	
	@Override
	public int SnmpSetServerName(String name)
	{
		ExchangeServerInfo sinfo= exchangemanager.getLocalServerInfo();
		Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, this.szLocalServerID);
		
		if(aServinfo!=null)
		{
			// The database and the agent's server table are written only when the name really
			// changes. A missing database record leaves everything unchanged, and 0 is returned
			// either way.
			if(!name.equals(sinfo.m_Name))
			{
				aServinfo.setName(name);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);
				sinfo.m_Name =name;
				snmpagent.updateServerTable();
			}
		}
		return 0;
	}
	
	@Override
	public int SnmpSetServerDescription(String description)
	{
		ExchangeServerInfo sinfo= exchangemanager.getLocalServerInfo();
		Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, this.szLocalServerID);
		
		if(aServinfo!=null)
		{
			if(!description.equals(sinfo.m_description))
			{
				aServinfo.setDesp(description);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);
				sinfo.m_description =description;
			}
		}
		return 0;
	}
	
	//returns the local server's ip list, and the other servers' ones when includeRemote>0
	@Override
	public  ArrayList<String> i2cGetServerRunningIPList(int includeRemote)
	{
		ArrayList<String> list=new ArrayList<String>();
		ExchangeServerInfo tmp;
		String tmpString="";
		//get my ip list
		tmp= exchangemanager.getLocalServerInfo();
		// Each entry has the form "<id>@<running IP list>".
		tmpString=tmp.m_ID+"@"+tmp.getRunningIPList();
		list.add(tmpString);
		DebugCenter.putDebug("Get My IP List: "+tmpString,3);
		if(includeRemote>0)
		{
			
			String remote="";
			Object []vals=  exchangemanager.getExchangeServers();
			if(vals!=null)
			{
				for(int i=0;i<vals.length;i++)
				{
					tmp=(ExchangeServerInfo)vals[i];
					String iplist=tmp.getRunningIPList();
					// Remote servers with an empty list are left out, but the local entry is
					// always present.
					if(iplist.length()>0){
						tmpString=tmp.m_ID+"@"+iplist;
						list.add(tmpString);
						DebugCenter.putDebug("Get Other IP List: "+tmpString,3);
					}
				}
			}
		}
		
		return list;
	}
	
	//updates the local running ip list and sends a change to the other CC servers
	@Override
	public void i2cUpdateServerRunningIPList(int success)
	{
		//get configured server ip list for the local server
		String version;
		byte []data;
		
		String operateIPlist="";
		ExchangeServerInfo self = exchangemanager.getLocalServerInfo();
		operateIPlist=self.getRunningIPList();
		
		if(success==0)
		{
			DebugCenter.putDebug("One or more of my IP addresses may be changed.");
			i2cSetRedundantCCServers(0);
			//schedule a delayed job after 120 seconds
			new DelayTimerJobs().start(this, 0, 120000);
		}
		else
		{
			version=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, self.m_ID).getServerIPs();
			// The compare ignores case, so a change in case alone is neither stored nor sent to
			// other servers.
			if(!operateIPlist.equalsIgnoreCase(version)){
				self.setRunningIPList(version);
				// The bytes use the platform default charset, and the receiver decodes with the
				// same default, so both ends must share it.
				data =version.getBytes();
				int version4int = data.length;
				// Type 7 carries the IP list, and the length field is the byte count, not the
				// character count.
				exchangemanager.updateRealtimeData2CCServers(self,7,version4int,data);
				DebugCenter.putDebug("Update My IP List to Remote: "+version,3);
				i2cSetRedundantCCServers(0);
			}
		}
	}
	
	@Override
	public void e2cUpdateServerRunningIPList(ExchangeServerInfo server,byte[]ldata,boolean bdates)
	{
		String remoteIPList =new String(ldata);
		
		ExchangeServerInfo local=exchangemanager.getLocalServerInfo();
		ExchangeServerInfo remotesvr =exchangemanager.getExchangeServer(server.m_ID);
	
		if(remotesvr!=null)
		{	
			String operateIPList=remotesvr.getRunningIPList();
			
			// An unchanged list returns before anything is forwarded, so a list that arrives a
			// second time stops here.
			if(operateIPList.equalsIgnoreCase(remoteIPList)){
				return ;
			}else{
				//update Running IP list in ccsdatabase
				Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, server.m_ID);
				aServinfo.setServerIPs(remoteIPList);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);	
				//update in exchange manager
				remotesvr.setRunningIPList(remoteIPList);
			}
		}
		else if(exchangemanager.isLocalExchangeServer(server.m_ID))
		{//local server
			String operateIPList=local.getRunningIPList();
			
			if(operateIPList.equalsIgnoreCase(remoteIPList)){
				return ;
			}else{
				//update Running IP list in ccsdatabase
				Server_info aServinfo=AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig, local.m_ID);
				aServinfo.setServerIPs(remoteIPList);
				AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig, aServinfo);	
				//update in exchange manager
				local.setRunningIPList(remoteIPList);
			}
		}
		
		//need to update online server as well.
		remotesvr=exchangemanager.getOnlineExchangeServer(server.m_ID);
		if(remotesvr!=null)
		{
			remotesvr.setRunningIPList(remoteIPList);
		}
		//update other CCs
		if(bdates)
		{
			exchangemanager.updateRealtimeData2CCServers(server,7,ldata.length,ldata);
		}
		DebugCenter.putDebug("Update IP List from Remote: "+remoteIPList,3);
		i2cSetRedundantCCServers(0);
		
	}

	@Override
	public ExchangeServerInfo i2cGetOnlineCCServerInfo(String id) {
		return exchangemanager.getOnlineExchangeServer(id);
	}
	
}
