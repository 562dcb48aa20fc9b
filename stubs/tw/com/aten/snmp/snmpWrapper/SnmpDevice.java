package tw.com.aten.snmp.snmpWrapper;

import java.io.Serializable;

/**
 * Stand-in for the SNMP device record of the maker's SNMP wrapper library: what one poll or scan
 * read from a device. Serializable, as servers pass it to each other as text.
 */
public class SnmpDevice implements Serializable {
	public String devIP;
	public int devPort;
	public String devUUID = "";
	public String autoBasic = "";
	public String autoRating = "";
	public int portNum = 0;
	public String[] portPStatus = new String[0];

	public SnmpDevice(String ip, int port) {
		devIP = ip;
		devPort = port;
	}
}
