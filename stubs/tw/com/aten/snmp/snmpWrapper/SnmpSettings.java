package tw.com.aten.snmp.snmpWrapper;

/**
 * Stand-in for the scan settings record of the maker's SNMP wrapper library. snmpVer is 1, 2 (v2c)
 * or 3; authType 0 none, 1 MD5, 2 SHA; privType 0 none, 1 DES, 2 AES-128; timeout in seconds.
 */
public class SnmpSettings {
	public String servID = "";
	public String beginIP = "";
	public String endIP = "";
	public String community = "";
	public String username = "";
	public String authPSW = "";
	public String privPSW = "";
	public int port = 161;
	public int timeout = 3;
	public int snmpVer = 1;
	public int authType = 0;
	public int privType = 0;
}
