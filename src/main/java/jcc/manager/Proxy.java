package jcc.manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Port forwarding for one device: for each of the device's ports (lp) a local port taken from
 * ProxyManager's pool is opened on the address ipc, and each connection to it is relayed to the
 * device's address (ip2) and that port.
 */
public class Proxy implements Runnable {
	DeviceInformation dev;
	ServerSocket[] servers = new ServerSocket[0];
	int[] ports;
	volatile boolean closed = false;

	void init(DeviceInformation dev, byte[] ipc) {
		this.dev = dev;
		try {
			InetAddress local = InetAddress.getByAddress(ipc);
			ports = ProxyManager.getInstance().generatePorts(dev.lp.length, local);
			servers = new ServerSocket[ports.length];
			for (int i = 0; i < ports.length; i++) {
				servers[i] = new ServerSocket(ports[i], 50, local);
				ports[i] = servers[i].getLocalPort();
			}
		} catch (IOException e) {
			DebugCenter.putDebug("Proxy: cannot open the local ports: " + e.getMessage(), 0);
			close();
		}
	}

	public void run() {
		for (int i = 0; i < servers.length; i++) {
			final ServerSocket ss = servers[i];
			final int port = dev.lp[i];
			new Thread(new Runnable() {
				public void run() {
					while (!closed) {
						try {
							final Socket s = ss.accept();
							new Thread(new Runnable() {
								public void run() {
									try {
										relay(s, new Socket(InetAddress.getByAddress(dev.ip2), port));
									} catch (IOException e) {
										closeQuietly(s);
									}
								}
							}).start();
						} catch (IOException e) {
							break;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Copies bytes both ways until either side ends, then closes both sockets.
	 */
	static void relay(final Socket a, final Socket b) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				pump(b, a);
			}
		});
		t.start();
		pump(a, b);
	}

	private static void pump(Socket from, Socket to) {
		byte[] buf = new byte[ProxyServer.SOCKETBUFFERSIZE];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		}
		closeQuietly(from);
		closeQuietly(to);
	}

	static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	void close() {
		closed = true;
		for (ServerSocket ss : servers)
			try {
				if (ss != null) ss.close();
			} catch (IOException e) {
			}
	}
}
