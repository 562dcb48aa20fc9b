package tw.com.aten;

import tw.com.aten.bladeserver.ConnectionInfo;
import tw.com.aten.bladeserver.ManagementInterface;
import tw.com.aten.bladeserver.ssh.SshInterface;
import tw.com.aten.bladeserver.telnet.TelnetInterface;

/**
 * Stand-in for the service-processor connection of the maker's library. setConn logs in over SSH
 * (conType 1) or Telnet (2); the per-model commands that read the UUID and power state are not
 * rebuilt, so a reachable processor reports no UUID and an unknown power state.
 */
public class ServiceProConn {
	private ManagementInterface mngInterface;

	public ServiceProConn() {
	}

	/**
	 * timeout in seconds.
	 */
	public void setConn(int conType, String ip, int port, String user, String psw, String userFld, String pswFld, int timeout) {
		ConnectionInfo info = new ConnectionInfo(ip, port, user, psw, userFld, pswFld);
		ManagementInterface mi = conType == 1 ? new SshInterface(info, timeout * 1000) : new TelnetInterface(info, timeout * 1000);
		try {
			mi.open();
			mngInterface = mi;
		} catch (Exception e) {
			mngInterface = null;
		}
	}

	/**
	 * null when not logged in.
	 */
	public Object getMngInterface() {
		return mngInterface;
	}

	public String getUUID() {
		return "";
	}

	public String powerStatus() {
		return "";
	}

	public void close() {
		if (mngInterface != null) {
			mngInterface.close();
		}
		mngInterface = null;
	}
}
