package jcc.manager.snmpagent;

import java.util.ArrayList;

/**
 * Settings read by Cc2kSnmpAgent. Each int flag counts as enabled when greater than 0.
 */
public class SnmpAgentInfo {

	public int agentEnable = 0;
	public int v1v2cEnable = 0;
	public int v3Enable = 0;
	public int trapEnable = 0;

	public String agentIP = "0.0.0.0";
	public int agentPort = 161;

	public String sysDescr = "";
	public String sysName = "";
	public String sysLocation = "";
	public String sysContact = "";
	public int sysServices = 0;

	public String serverName = "";
	public String serverDescr = "";
	public String serverRole = "";
	public int httpPort = 0;
	public int httpsPort = 0;
	public int ccPort = 0;
	public int devicePort = 0;
	public int viewerPort = 0;
	public int proxyPort = 0;
	public int proxyEnable = 0;
	public int proxyForce = 0;

	public ArrayList<CommunityInfo> communityList = new ArrayList<>();
	public ArrayList<SNMPv3UserInfo> v3userList = new ArrayList<>();

	/**
	 * fltIP is "ip/mask" or "ip"; a lone ip admits that host only, and an empty one or "0.0.0.0"
	 * admits any host. accessLevel 1 is read-only, 2 read-write.
	 */
	public void AddOneCommunity(String commName, String fltIP, int accessLevel){
		CommunityInfo tmpcomminfo = new CommunityInfo();

		tmpcomminfo.commName = commName;
		String[] filter = splitFilter(fltIP);
		tmpcomminfo.nmsHostAddr = filter[0];
		tmpcomminfo.nmsHostMask = filter[1];
		tmpcomminfo.accessLevel = accessLevel;

		communityList.add(tmpcomminfo);
	}

	/**
	 * securityLeval 0 gives NoAuth,NoPriv, 1 gives Auth,NoPriv, and any other value gives
	 * Auth,Priv. fltIPs takes the same form as the community filter.
	 */
	public void AddOnev3User(String userName, int securityLeval, String authProtocol, String authPassword, String privProtocol, String privPassword, String fltIPs){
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
		String[] filter = splitFilter(fltIPs);
		tmpv3userinfo.nmsHostAddr = filter[0];
		tmpv3userinfo.nmsHostMask = filter[1];

		v3userList.add(tmpv3userinfo);
	}

	private static String[] splitFilter(String fltIP) {
		if (fltIP == null || fltIP.trim().length() == 0 || fltIP.trim().equals("0.0.0.0")) {
			return new String[] { "0.0.0.0", "0.0.0.0" };
		}
		int slash = fltIP.indexOf('/');
		if (slash < 0) {
			return new String[] { fltIP.trim(), "255.255.255.255" };
		}
		return new String[] { fltIP.substring(0, slash).trim(), fltIP.substring(slash + 1).trim() };
	}

	class CommunityInfo{
		String commName;
		String nmsHostAddr;
		String nmsHostMask;
		int accessLevel;
	}

	class SNMPv3UserInfo{
		String userName;
		String secuLevel;
		String authProtocol;
		String privProtocol;
		String authPassword;
		String privPassword;
		String nmsHostAddr;
		String nmsHostMask;
	}
}
