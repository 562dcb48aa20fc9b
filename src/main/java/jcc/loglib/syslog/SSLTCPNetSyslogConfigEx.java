package jcc.loglib.syslog;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.productivity.java.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogConfig;
import org.productivity.java.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogWriter;

/**
 * Syslog over TLS to the configured server, accepting the server's certificate whoever signed it
 * (SyslogManager.miTM).
 */
public class SSLTCPNetSyslogConfigEx extends SSLTCPNetSyslogConfig {
	private static final long serialVersionUID = 1L;

	public SSLTCPNetSyslogConfigEx(String host, int port) {
		super(host, port);
	}

	public Class getSyslogWriterClass() {
		return TrustAllWriter.class;
	}

	public static class TrustAllWriter extends SSLTCPNetSyslogWriter {
		private static final long serialVersionUID = 1L;

		protected SocketFactory obtainSocketFactory() {
			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, new TrustManager[] { new SyslogManager.miTM() }, null);
				return sc.getSocketFactory();
			} catch (Exception ex) {
				return super.obtainSocketFactory();
			}
		}
	}
}
