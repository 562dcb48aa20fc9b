package tw.com.aten.apc.kvm;

import java.util.Vector;

/**
 * Stand-in for the KVM record of the maker's APC library: status below 0 means no answer; for a
 * port -1 is off.
 */
public class KVMDeviceInfo {
	private int status = -1;
	private String id = "";
	private String mac = "";
	private String type = "";
	private int port = 0;
	private boolean enablePower = false;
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

	public int getPort() {
		return port;
	}

	public boolean getEnablePower() {
		return enablePower;
	}
}
