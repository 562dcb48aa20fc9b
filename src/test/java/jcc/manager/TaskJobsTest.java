package jcc.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import jcc.auth.AD4Manager;
import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.loglib.LogInfo;
import jcc.loglib.schema.TaskMainSchema;
import jcc.manager.upgrade_TL.upgrade_tlAS;
import jcc.utility.restoreU;

/**
 * Scheduled tasks as the program runs them: a TASKMAIN row falls due, TaskManager's tick queues
 * it and TaskWorker starts the job, on a Derby network server started by ServiceManager.
 */
public class TaskJobsTest {
	static String root = System.getProperty("user.dir");
	static File dir;
	static Connection db;
	static FakeListener fl;
	static TaskManager tm;

	@BeforeClass
	public static void start() throws Exception {
		// the program runs in <install>/Runable
		dir = new File(Files.createTempDirectory("tasks").toFile(), "Runable");
		dir.mkdirs();
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("javax.net.ssl.trustStore", root + "/security/.keystore");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		// the settings stay in the temporary folder
		System.setProperty("java.util.prefs.systemRoot", dir.getParent());
		System.setProperty("jcc.config.node", "/jcc/test/" + dir.getParentFile().getName());
		// this server alone in the directory (the clean task purges only then without a sync mark)
		CC1KInternalConfig cfg = new CC1KInternalConfig();
		cfg.m_AuthSvrConfig.setPort(String.valueOf(freeport()));
		CC1KConfigApi.SetInternalConfig(cfg);
		int port = freeport();
		new CC1KConfig("InternalConfig").setCfg("Internal Derby Port", String.valueOf(port));
		assertEquals(0, ServiceManager.getInstance().init());
		assertEquals(0, ServiceManager.getInstance().Start_OpenLdap());
		assertEquals(0, new upgrade_tlAS().start(AD4Manager.getInstance().CheckAuthConnection("127.0.0.1", cfg.m_AuthSvrConfig.getPort(), 1), 1));
		Field f = Main.class.getDeclaredField("iconfig");
		f.setAccessible(true);
		f.set(null, cfg);
		assertEquals(0, ServiceManager.getInstance().Start_Derby());
		db = DriverManager.getConnection("jdbc:derby://127.0.0.1:" + port + "/LogDB;create=true", "dbuser", "x");
		LogInfo.initDatabase(db);
		fl = new FakeListener();
		fl.answers.put("t2cUserLogin", 1);
		fl.answers.put("t2cFirmwareUpgrade", -1);
		ExchangeServerInfo me = new ExchangeServerInfo();
		me.m_ID = "SRV00001";
		fl.answers.put("getLocalServerInfo", me);
		fl.answers.put("t2cGetCCServerInfo", me);
		LockManager.getInstance().init(fl.proxy, "SRV00001");
		TaskManager.CHECK_PERIOD = 1000;
		tm = new TaskManager(fl.proxy);
		tm.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tm.stop();
		WaitDateTimer.getInstance(fl.proxy).stop();
		ServiceManager.getInstance().Stop_OpenLdap();
		ServiceManager.getInstance().Stop_Derby();
	}

	static int freeport() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** A TASKMAIN row run once, due in 3 s; p = param1..param10. */
	static void task(long id, int type, String behavior, String... p) throws Exception {
		PreparedStatement ps = db.prepareStatement("insert into TASKMAIN (taskid,taskname,tasktype,status,scheduletype,runtimes,"
				+ "nexttime,periods,multiple,behavior,param1,param2,param3,param4,param5,param6,param7,param8,param9,param10)"
				+ " values (?,?,?,2,1,0,?,0,0,?,?,?,?,?,?,?,?,?,?,?)");
		ps.setLong(1, id);
		ps.setString(2, "task" + id);
		ps.setInt(3, type);
		ps.setTimestamp(4, new Timestamp(now().getTime() + 3000));
		ps.setString(5, behavior);
		for (int i = 0; i < 10; i++)
			ps.setString(6 + i, i < p.length ? p[i] : null);
		ps.executeUpdate();
		ps.close();
	}

	static void sql(String sql, Object... v) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < v.length; i++)
			ps.setObject(i + 1, v[i]);
		ps.executeUpdate();
		ps.close();
	}

	/** First column of the first row, waiting up to 30 s for a non-null value. */
	static Object await(String sql) throws Exception {
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			ResultSet rs = db.createStatement().executeQuery(sql);
			Object o = rs.next() ? rs.getObject(1) : null;
			rs.close();
			if (o != null)
				return o;
		}
		return null;
	}

	/** laststatus of a task once it has run (back to status 2) */
	static int result(long id) throws Exception {
		return ((Number)await("select laststatus from TASKMAIN where taskid = " + id + " and status = 2 and runtimes > 0")).intValue();
	}

	static String exportfile(File d, String prefix) throws Exception {
		assertEquals(1, result(Long.parseLong(d.getName())));
		File[] f = d.listFiles((x, n) -> n.startsWith(prefix));
		assertEquals(1, f.length);
		return new String(Files.readAllBytes(f[0].toPath()), "UnicodeLittle");
	}

	/** a log row key as the program makes them: milliseconds * 10000 */
	static long key() {
		return System.currentTimeMillis() * 10000 + (long)(Math.random() * 10000);
	}

	/** log times are stored in whole seconds */
	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis() / 1000 * 1000);
	}

	static File folder(String name) {
		return new File(dir, name);
	}

	@Test
	public void databaseBackup() throws Exception {
		task(100, 100, "key", null, null, null, folder("100").getPath(), "pwd");
		assertEquals(1, result(100));
		File[] bak = folder("100").listFiles((x, n) -> n.startsWith("DBBackup"));
		assertEquals(1, bak.length);
		// the settings utility opens it with the task's password alone, not its behavior
		assertEquals(0, restoreU.checkpassword(bak[0].getPath(), "pwd", new String[4]));
	}

	@Test
	public void systemLogExport() throws Exception {
		sql("insert into LOGRECORDSTABLE (GDT,TT,LOGID,SERVERITY,CATEGORY,PARAMETERSLIST) values (?,?,'0530030','3','05','nightly')", now(), key());
		task(200, 200, null, "0", "0", null, "", "0", "first", "last", null, folder("200").getPath());
		assertTrue(exportfile(folder("200"), "ExportLogs-").contains("\"0530030\""));
	}

	@Test
	public void deviceLogExport() throws Exception {
		sql("insert into DEVICELOG (INSERTTIME,DEVICEID,DATETIME,LOGSTRING) values (?,'DEV01',?,'port 3 up')", key(), now());
		String[] formats = { "0", "2", "3", "4" };
		for (int i = 0; i < 4; i++)
			task(601 + i, 600, "key", formats[i], "0", null, "", "0", "first", "last", null, folder("60" + (1 + i)).getPath());
		assertTrue(exportfile(folder("601"), "ExportDeviceLogs-").contains("\"port 3 up\""));
		assertEquals(1, result(602));
		ZipFile zip = new ZipFile(folder("602").listFiles()[0]);
		assertTrue(zip.entries().nextElement().getName().startsWith("ExportDeviceLogs-"));
		zip.close();
		assertEquals(1, result(603));
		assertTrue(folder("603").listFiles()[0].getName().endsWith(".des"));
		assertEquals(1, result(604));
		assertTrue(folder("604").listFiles()[0].getName().endsWith(".aes"));
	}

	@Test
	public void sessionHistoryExport() throws Exception {
		sql("insert into SESSIONHISTORY (INSERTTIME,ROOTID,GDT,TYPE,LOGSTRING) values (?,'DEV01',?,'KVM','admin login')", key(), now());
		task(700, 700, null, "0", "0", null, "", "0", "first", "last", null, folder("700").getPath());
		assertTrue(exportfile(folder("700"), "ExportSessionhistory-").contains("\"admin login\""));
	}

	@Test
	public void powerControlOfflineDevice() throws Exception {
		task(300, 300, null, null, null, null, "1", "PORT0001");
		assertEquals(-1, result(300));
		assertNotNull(await("select TT from LOGRECORDSTABLE where LOGID = '" + LogInfo.EVENT_SYSTASK_POWCFAIL + "'"));
	}

	@Test
	public void firmwareUpgradeOfflineDevice() throws Exception {
		new File(LogInfo.getrealfilepath(), "fw.bin").createNewFile();
		task(400, 400, null, null, null, null, "", "fw.bin", "DEV01\n\rupgrade\rKVMIP_SID=1&x");
		assertEquals("DEV01\n", fl.await("t2cFirmwareUpgrade", 30000)[1]);
		assertNotNull(await("select TT from LOGRECORDSTABLE where LOGID = '" + LogInfo.EVENT_SYSTASK_UPGFWFAIL + "'"));
	}

	@Test
	public void configBackupOfflineDevice() throws Exception {
		task(500, 500, null, null, null, null, "", "DEV03");
		assertNotNull(await("select TT from LOGRECORDSTABLE where LOGID = '" + LogInfo.EVENT_SYSTASK_BAKCFGFAIL + "'"));
	}

	@Test
	public void cleanDeletedIds() throws Exception {
		sql("insert into MESSAGEMAIN (MESSAGEID,MESSAGETITLE,DELTAG) values (5,'deleted',2)");
		sql("update TASKMAIN set nexttime = ? where tasktype = 555", new Timestamp(now().getTime() + 3000));
		assertNotNull(await("select taskid from TASKMAIN where tasktype = 555 and status = 2 and laststatus = 1"));
		assertEquals(0, ((Number)await("select count(*) from MESSAGEMAIN where MESSAGEID = 5 having count(*) = 0")).intValue());
	}

	@Test
	public void retention() throws Exception {
		sql("update SYSTEMCONFIG set VALUE1 = 'period' where VNAME = 'limittype' and MODEL = 'devicelog'");
		long now = System.currentTimeMillis();
		sql("insert into DEVICELOG (INSERTTIME,DEVICEID,LOGSTRING) values (?,'DEV02','old')", (now - 30 * 86400000L) * 10000);
		sql("insert into DEVICELOG (INSERTTIME,DEVICEID,LOGSTRING) values (?,'DEV02','new')", now * 10000);
		new DeleteLog().run();
		ResultSet rs = db.createStatement().executeQuery("select LOGSTRING from DEVICELOG where DEVICEID = 'DEV02'");
		assertTrue(rs.next());
		assertEquals("new", rs.getString(1));
		assertFalse(rs.next());
	}

	@Test
	public void replicateSendsTheDatabaseToTheMaster() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(new File(root, "security/.keystore")), pw);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		// request bodies by query (or path) of /ccadmin/mgrsvr.srv
		final java.util.Map<String, String> got = new java.util.concurrent.ConcurrentHashMap<String, String>();
		https.createContext("/ccadmin/", x -> {
			String body = new String(x.getRequestBody().readAllBytes(), "ISO-8859-1");
			String q = x.getRequestURI().getQuery();
			got.put(q == null ? body.substring(0, 8) : q.substring(0, q.indexOf("&RPT")), body);
			byte[] reply = (x.getRequestURI().getPath().endsWith("notifier.srv") ? "1,ok" : "accept-accept").getBytes();
			x.sendResponseHeaders(200, reply.length);
			OutputStream out = x.getResponseBody();
			out.write(reply);
			out.close();
		});
		https.start();
		ExchangeServerInfo master = new ExchangeServerInfo();
		master.m_ID = "SRV00002";
		master.m_httpsport = https.getAddress().getPort();
		fl.answers.put("getMasterServerInfo", master);
		fl.answers.put("t2cCheckRemoteCCServerStatus", 1);
		sql("update TASKMAIN set nexttime = ? where tasktype = 0", new Timestamp(now().getTime() + 3000));
		// the request to replicate, then this server's database (RRT 1: the master's step) and firmware (RRT 5)
		for (int i = 0; i < 600 && !got.containsKey("type=6&RRT=5"); i++)
			Thread.sleep(100);
		https.stop(0);
		assertTrue(got.get("type=966").startsWith("type=966&svrid=SRV00001&svrip=127.0.0.1&regflag=replicate"));
		assertTrue(got.get("type=6&RRT=1").contains("temp/4MDB.zip"));
		assertTrue(got.get("type=6&RRT=5").contains("exportappf.csv"));
	}

	@Test
	public void missedRunIsRescheduled() throws Exception {
		long due = System.currentTimeMillis() / 1000 * 1000 - 65 * 60000L;
		sql("insert into TASKMAIN (taskid,taskname,tasktype,status,scheduletype,runtimes,nexttime,periods,multiple) values (900,'missed',200,2,2,0,?,1,10)", new Timestamp(due));
		assertNotNull(await("select TT from LOGRECORDSTABLE where LOGID = '" + LogInfo.EVENT_SYSTASK_MISSEDTASK + "'"));
		Timestamp next = (Timestamp)await("select nexttime from TASKMAIN where taskid = 900 and nexttime > CURRENT_TIMESTAMP");
		assertEquals(due + 70 * 60000L, next.getTime());
	}

	@Test
	public void nextTimeOfEachScheduleType() {
		Calendar c = new GregorianCalendar(2026, Calendar.JANUARY, 31, 10, 0, 0);
		long base = c.getTimeInMillis();
		// {scheduletype, periods, multiple, offset, calendar field, amount} and the time compared
		int[][] cases = { { 2, 1, 10, 0, Calendar.MINUTE, 30 }, { 2, 2, 1, 0, Calendar.HOUR_OF_DAY, 3 }, { 2, 3, 1, 0, Calendar.DATE, 3 },
				{ 2, 4, 1, 0, Calendar.DATE, 21 }, { 3, 0, 2, 0, Calendar.DATE, 4 }, { 4, 0, 1, 0, Calendar.DATE, 14 } };
		for (int[] k : cases) {
			TaskMainSchema t = new TaskMainSchema();
			t.setscheduletype(k[0]);
			t.setperiods(k[1]);
			t.setmultiple(k[2]);
			Calendar want = new GregorianCalendar();
			want.setTimeInMillis(base);
			want.add(k[4], k[5]);
			// asked for the first run after (expected - 1 minute)
			assertEquals(want.getTimeInMillis(), LogInfo.getnexttime(t, base, base, want.getTimeInMillis() - 60000));
		}
		TaskMainSchema monthly = new TaskMainSchema();
		monthly.setscheduletype(5);
		monthly.setmultiple(1);
		monthly.setoffset(15);
		assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 15, 10, 0, 0).getTimeInMillis(), LogInfo.getnexttime(monthly, base, base, base));
	}
}
