package tw.com.aten.bladeserver.telnet;

import java.io.IOException;

import jcc.manager.netdiscover.MyTelnetClient;

import tw.com.aten.bladeserver.ConnectionInfo;
import tw.com.aten.bladeserver.ManagementInterface;

/**
 * Stand-in for the Telnet transport of the maker's blade-server library: a login through the
 * program's MyTelnetClient (commons-net), waiting for the login and password prompts.
 */
public class TelnetInterface implements ManagementInterface {
	private ConnectionInfo info;
	private int timeout;
	private MyTelnetClient client;

	public TelnetInterface(ConnectionInfo info, int timeout) {
		this.info = info;
		this.timeout = timeout;
	}

	public void open() throws Exception {
		client = new MyTelnetClient();
		if (!client.connect(info.ip, info.port, timeout)) {
			throw new IOException("cannot connect to " + info.ip + ":" + info.port);
		}
		client.autologin(info.userFld, info.pswFld, info.user, info.psw);
	}

	public void close() {
		try {
			if (client != null) {
				client.disconnect();
			}
		} catch (IOException e) {
		}
	}
}
