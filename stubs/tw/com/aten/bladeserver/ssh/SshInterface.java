package tw.com.aten.bladeserver.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import tw.com.aten.bladeserver.ConnectionInfo;
import tw.com.aten.bladeserver.ManagementInterface;

/**
 * Stand-in for the SSH transport of the maker's blade-server library: a password login with jsch.
 * The host key is not checked (management modules use self-made keys).
 */
public class SshInterface implements ManagementInterface {
	private ConnectionInfo info;
	private int timeout;
	private Session session;

	public SshInterface(ConnectionInfo info, int timeout) {
		this.info = info;
		this.timeout = timeout;
	}

	public void open() throws Exception {
		session = new JSch().getSession(info.user, info.ip, info.port);
		session.setPassword(info.psw);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(timeout);
	}

	public void close() {
		if (session != null) {
			session.disconnect();
		}
	}
}
