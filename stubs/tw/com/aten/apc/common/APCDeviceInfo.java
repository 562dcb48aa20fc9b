package tw.com.aten.apc.common;

import java.util.Vector;

/**
 * Stand-in for the PDU record of the maker's APC library: status below 0 means the PDU did not
 * answer; for an outlet -1 is off, 0 suspended, anything else on.
 */
public class APCDeviceInfo {
	private int status = -1;
	private String id = "";
	private String mac = "";
	private String type = "";
	private Vector child = new Vector();

	public int getStatus() {
		return status;
	}

	public String getID() {
		return id;
	}

	public String getMac() {
		return mac;
	}

	public String getType() {
		return type;
	}

	public Vector getChild() {
		return child;
	}
}
