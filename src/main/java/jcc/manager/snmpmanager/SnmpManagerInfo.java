/*
 * Holds the trap receiver's settings as public fields read by Cc2kTrapReceiver; int flags count as
 * enabled when above 0.
 */
package jcc.manager.snmpmanager;

import java.util.ArrayList;

public class SnmpManagerInfo {
	
	public int trapRcvEnable = 0;
	
	public int v1v2cEnable = 0;
	public int v3Enable = 0;
	
	public int trapFwdEnable = 1;
	public String mngIP = "0.0.0.0";
	public int mngPort = 162;
	public String mngCommunity = "";
	
	public ArrayList<SNMPv3UserInfo> v3userList = new ArrayList<>();
	
	/**
	 * Maps securityLeval 0 to NoAuth,NoPriv and 1 to Auth,NoPriv; any other value, for example 2
	 * or -1, becomes Auth,Priv. Protocol names are stored as given and must match the receiver's
	 * exact strings.
	 */
	public void AddOnev3User(String userName, int securityLeval, String authProtocol, String authPassword, String privProtocol, String privPassword){
		SNMPv3UserInfo tmpv3userinfo = new SNMPv3UserInfo();
		
		tmpv3userinfo.userName = userName;
		if( securityLeval == 0 ){
			tmpv3userinfo.secuLevel = "NoAuth,NoPriv";
		}else if( securityLeval == 1 ){
			tmpv3userinfo.secuLevel = "Auth,NoPriv";
		}else{
			tmpv3userinfo.secuLevel = "Auth,Priv";
		}
		
		tmpv3userinfo.authProtocol = authProtocol;
		tmpv3userinfo.authPassword = authPassword;
		tmpv3userinfo.privProtocol = privProtocol;
		tmpv3userinfo.privPassword = privPassword;
		
		v3userList.add(tmpv3userinfo);
	}
	
	class SNMPv3UserInfo{
		String userName;
		String secuLevel;
		String authProtocol;
		String privProtocol;
		String authPassword;
		String privPassword;
		String contextname;
	}
}
