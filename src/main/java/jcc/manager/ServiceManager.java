package jcc.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.DriverManager;

import org.apache.catalina.LifecycleState;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.derby.drda.NetworkServerControl;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

import jcc.auth.Conn_Para;
import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.config.api.CC1KSystemCfg;
import jcc.loglib.utility.JdbcUrl;

/**
 * Starts and stops the services the manager relies on, all under the working folder (the
 * Runable folder of the installation): the directory server (Debian's slapd, a child process on
 * 127.0.0.1 at the LDAP port, database in var/openldap-data), the Derby network server (in this
 * JVM on 127.0.0.1, databases in the working folder) and an embedded Tomcat with an empty
 * /ccadmin context.
 */
public class ServiceManager
{
	private static ServiceManager instance;
	private String runPath;
	private Process slapd;
	private NetworkServerControl derby;
	private Tomcat tomcat;

	public static synchronized ServiceManager getInstance()
	{
		if (instance == null)
			instance = new ServiceManager();
		return instance;
	}

	/** Checks the port settings and prepares the folders; -1 when a port setting is wrong. */
	public int init()
	{
		runPath = System.getProperty("user.dir");
		try {
			Integer.parseInt(getLdapport());
			Integer.parseInt(getDerbyport());
			CC1KSystemCfg cfg = CC1KConfigApi.GetCC1KSystemCfg();
			if (cfg != null) {
				Integer.parseInt(cfg.m_TomcatCfg.m_HttpPort);
				Integer.parseInt(cfg.m_TomcatCfg.m_HttpsPort);
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		new File(runPath, "var" + File.separator + "openldap-data").mkdirs();
		new File(runPath, "logs").mkdirs();
		return 0;
	}

	public String getLdapport()
	{
		return new CC1KConfig("InternalConfig").getCfg(CC1KInternalConfig.LDAP_PORT, CC1KInternalConfig.DEFAULT_LDAP_PORT);
	}

	String getDerbyport()
	{
		return new CC1KConfig("InternalConfig").getCfg(CC1KInternalConfig.DERBY_PORT, CC1KInternalConfig.DEFAULT_DERBY_PORT);
	}

	private static boolean waitPort(int port, Process p)
	{
		for (int i = 0; i < 100; i++) {
			if (p != null && !p.isAlive())
				return false;
			try {
				new Socket("127.0.0.1", port).close();
				return true;
			} catch (Exception e) {
				MyUtils.sleep(100);
			}
		}
		return false;
	}

	public synchronized int Start_OpenLdap()
	{
		if (slapd != null && slapd.isAlive())
			return 0;
		try {
			if (runPath == null)
				init();
			File etc = new File(runPath, "etc");
			etc.mkdirs();
			File data = new File(runPath, "var" + File.separator + "openldap-data");
			data.mkdirs();
			String schema = "";
			InputStream in = ServiceManager.class.getResourceAsStream("/jcc/auth/jcc.schema");
			if (in != null) {
				File f = new File(etc, "jcc.schema");
				OutputStream out = new FileOutputStream(f);
				in.transferTo(out);
				out.close();
				in.close();
				schema = "include " + f.getAbsolutePath() + "\n";
			}
			Conn_Para cp = new Conn_Para();
			File conf = new File(etc, "slapd.conf");
			FileWriter w = new FileWriter(conf);
			w.write("include /etc/ldap/schema/core.schema\n"
					+ "include /etc/ldap/schema/cosine.schema\n"
					+ "include /etc/ldap/schema/inetorgperson.schema\n"
					+ schema
					+ "pidfile " + new File(etc, "slapd.pid").getAbsolutePath() + "\n"
					+ "modulepath /usr/lib/ldap\n"
					+ "moduleload back_mdb\n"
					+ "database mdb\n"
					+ "maxsize 1073741824\n"
					+ "suffix \"" + cp.getBaseDN() + "\"\n"
					+ "rootdn \"" + cp.getRootDN() + "\"\n"
					+ "rootpw " + cp.getPassword() + "\n"
					+ "directory " + data.getAbsolutePath() + "\n"
					+ "index objectClass eq\n");
			w.close();
			String bin = new File("/usr/sbin/slapd").exists() ? "/usr/sbin/slapd" : "slapd";
			int port = Integer.parseInt(getLdapport());
			ProcessBuilder pb = new ProcessBuilder(bin, "-d", "0", "-f", conf.getAbsolutePath(),
					"-h", "ldap://127.0.0.1:" + port + "/");
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(runPath, "logs" + File.separator + "slapd.log")));
			slapd = pb.start();
			if (!waitPort(port, slapd)) {
				DebugCenter.putDebug("OpenLDAP (slapd) did not start, see logs/slapd.log", 0);
				Stop_OpenLdap();
				return -1;
			}
			DebugCenter.putDebug("OpenLDAP started on 127.0.0.1:" + port, 3);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public synchronized int Stop_OpenLdap()
	{
		if (slapd == null)
			return 0;
		slapd.destroy();
		try {
			slapd.waitFor();
		} catch (InterruptedException e) {
		}
		slapd = null;
		return 0;
	}

	public synchronized int Start_Derby()
	{
		if (derby != null)
			return 0;
		try {
			if (runPath == null)
				init();
			new File(runPath).mkdirs();
			System.setProperty("derby.system.home", runPath);
			int port = Integer.parseInt(getDerbyport());
			NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port);
			server.start(new PrintWriter(new FileWriter(new File(runPath, "logs" + File.separator + "derby.log"), true), true));
			for (int i = 0; i < 100 && derby == null; i++) {
				try {
					server.ping();
					derby = server;
				} catch (Exception e) {
					MyUtils.sleep(100);
				}
			}
			if (derby == null)
				return -1;
			if (!new File(runPath, "LogDB").exists()) {
				JdbcUrl url = new JdbcUrl();
				Class.forName("org.apache.derby.jdbc.ClientDriver");
				DriverManager.getConnection(url.getJdbcUrl() + ";create=true", url.getUserName(), url.getPassWord()).close();
			}
			DebugCenter.putDebug("Derby started on 127.0.0.1:" + port, 3);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public synchronized int Stop_Derby()
	{
		if (derby == null)
			return 0;
		try {
			derby.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		derby = null;
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (Exception e) {
			// Derby reports a completed shutdown as an exception
		}
		return 0;
	}

	public synchronized int Start_TomcatService()
	{
		if (tomcat != null)
			return 0;
		try {
			if (runPath == null)
				init();
			CC1KSystemCfg cfg = CC1KConfigApi.GetCC1KSystemCfg();
			if (cfg == null)
				cfg = new CC1KSystemCfg();
			File base = new File(runPath, "tomcat");
			File docBase = new File(base, "ccadmin");
			docBase.mkdirs();
			Tomcat t = new Tomcat();
			t.setBaseDir(base.getAbsolutePath());
			Connector http = new Connector();
			http.setPort(Integer.parseInt(cfg.m_TomcatCfg.m_HttpPort));
			t.setConnector(http);
			File ks = new File(CC1KConfigApi.GetInstallDir() + File.separator + "security", ".keystore");
			if (ks.exists()) {
				Connector https = new Connector();
				https.setPort(Integer.parseInt(cfg.m_TomcatCfg.m_HttpsPort));
				https.setSecure(true);
				https.setScheme("https");
				https.setProperty("SSLEnabled", "true");
				SSLHostConfig ssl = new SSLHostConfig();
				SSLHostConfigCertificate cert = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.UNDEFINED);
				cert.setCertificateKeystoreFile(ks.getCanonicalPath());
				cert.setCertificateKeystorePassword("changeit");
				ssl.addCertificate(cert);
				https.addSslHostConfig(ssl);
				t.getService().addConnector(https);
			} else {
				DebugCenter.putDebug("No key store at " + ks + ", Tomcat serves HTTP only", 1);
			}
			t.addContext("/ccadmin", docBase.getAbsolutePath());
			t.start();
			tomcat = t;
			for (Connector c : t.getService().findConnectors()) {
				if (c.getState() != LifecycleState.STARTED) {
					DebugCenter.putDebug("Tomcat could not open port " + c.getPort(), 0);
					Stop_TomcatService();
					return -1;
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public synchronized int Stop_TomcatService()
	{
		if (tomcat == null)
			return 0;
		try {
			tomcat.stop();
			tomcat.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			tomcat = null;
		}
		return 0;
	}
}
