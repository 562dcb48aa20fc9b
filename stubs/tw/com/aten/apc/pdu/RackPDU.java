package tw.com.aten.apc.pdu;

import tw.com.aten.apc.common.APCDeviceInfo;

/**
 * Stand-in for the rack PDU client of the maker's APC library. The PDU is not rebuilt: it answers
 * as an unreachable host does (status -1).
 */
public class RackPDU {
	public RackPDU(String ip, int port, int conType, int timeout, String user, String psw, String userFld, String pswFld) {
	}

	public APCDeviceInfo getAPCPDU() {
		return new APCDeviceInfo();
	}
}
