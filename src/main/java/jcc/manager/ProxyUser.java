package jcc.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * One connection to the proxy port: an HTTP CONNECT request ("CONNECT host:port HTTP/1.x" and
 * headers up to a blank line) opens a tunnel to host:port, which is then relayed both ways. Only
 * the addresses of registered online devices are reached.
 */
public class ProxyUser implements Runnable {
	Socket socket;

	void init(Socket s) {
		socket = s;
	}

	public void run() {
		try {
			String[] req = readHead(socket.getInputStream()).split("\r?\n")[0].split(" ");
			int colon = (req.length > 1) ? req[1].lastIndexOf(':') : -1;
			if (!req[0].equalsIgnoreCase("CONNECT") || colon <= 0) {
				socket.getOutputStream().write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes());
				Proxy.closeQuietly(socket);
				return;
			}
			String host = req[1].substring(0, colon).replace("[", "").replace("]", "");
			MainEventListener listener = NetworkManager.getInstance().listener;
			Socket target;
			try {
				if (listener == null || !listener.getOnlineDeviceIPMap().containsKey(host))
					throw new IOException("not an online device: " + host);
				target = new Socket(host, Integer.parseInt(req[1].substring(colon + 1)));
			} catch (Exception e) {
				socket.getOutputStream().write("HTTP/1.0 502 Bad Gateway\r\n\r\n".getBytes());
				Proxy.closeQuietly(socket);
				return;
			}
			socket.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
			Proxy.relay(socket, target);
		} catch (IOException e) {
			Proxy.closeQuietly(socket);
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && b.size() < 8192) {
			b.write(c);
			String s = b.toString();
			if (s.endsWith("\r\n\r\n") || s.endsWith("\n\n"))
				break;
		}
		return b.toString();
	}
}
