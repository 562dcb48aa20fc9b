package jcc.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Function;

import org.junit.Test;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.loglib.DBBackupManager;
import jcc.loglib.LogInfo;
import jcc.loglib.utility.DBConnPool;
import jcc.mngapi.LogAPIBean;

/**
 * The log service of the client API (2/32, 2/33) through LogAPIBean against an InternalUser port,
 * on a Derby server started by ServiceManager in a temporary installation's Runable folder.
 */
public class LogApiTest {

	static int freeport() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void deviceLogAndBackupsThroughLogApiBean() throws Exception {
		File dir = new File(Files.createTempDirectory("logapi").toFile(), "Runable");
		new File(dir, "var").mkdirs();
		System.setProperty("user.dir", dir.getPath());
		System.setProperty("java.util.prefs.systemRoot", dir.getParent());
		System.setProperty("jcc.config.node", "/jcc/test/" + dir.getParentFile().getName());
		new CC1KConfig("InternalConfig").setCfg("Internal Derby Port", String.valueOf(freeport()));
		assertEquals(0, ServiceManager.getInstance().Start_Derby());
		File folder = new File(dir.getParentFile(), "backup");
		try (Connection c = DBConnPool.getConnection()) {
			LogInfo.initDatabase(c);
			PreparedStatement ps = c.prepareStatement("insert into TASKMAIN (TASKID, TASKTYPE, PARAM4) values (1, 100, ?)");
			ps.setString(1, folder.getPath());
			ps.executeUpdate();
		}

		byte[] mac = { 2, 0, 0, 0, 0, 1 };
		DeviceInformation dev = new DeviceInformation();
		dev.szRootNID = "DEV01";
		FakeListener fake = new FakeListener();
		FakeListener.setReady();
		fake.answers.put("i2cGetOnlineDevice4PLC", (Function<Object[], Object>)a -> Arrays.equals((byte[])a[0], mac) ? dev : null);
		int port = freeport();
		MyServerSocket listener = new MyServerSocket(ManagerConstants.INTERNALSIDE, fake.proxy);
		assertEquals(0, listener.init(port, false));
		new Thread(listener).start();
		LogAPIBean bean = new LogAPIBean();
		bean.logApi.setIP("127.0.0.1");
		bean.logApi.setPort(port);
		bean.StartApi();
		try {
			LogCenter.getInstance().putDeviceReportLog("DEV01", "SERVICE1", 0, "port 3 up".getBytes(), 0, 0, "127.0.0.1");
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			String before = df.format(new Date(System.currentTimeMillis() - 3600000));
			String after = df.format(new Date(System.currentTimeMillis() + 3600000));
			int n = 0;
			for (int i = 0; i < 100 && (n = bean.EnumerateLog("live", "", "020000000001", before, after, 0, 1, 10)) == 0; i++)
				Thread.sleep(100);
			assertEquals(1, n);
			assertEquals("020000000001", bean.getLogMAC(0));
			assertEquals("port 3 up", bean.getLogContent(0));
			assertEquals(0, bean.EnumerateLog("live", "", "020000000001", "01/01/2001 00:00:00", "01/02/2001 00:00:00", 0, 1, 10));
			// an empty range (its ends swapped) is answered with no records, not left waiting
			assertEquals(0, bean.EnumerateLog("live", "", "020000000001", after, before, 0, 1, 10));

			// a backup as task 100 makes it, listed and read with its password
			String backup;
			try (Connection c = DBConnPool.getConnection(); Statement st = c.createStatement()) {
				st.execute("CALL SYSCS_UTIL.SYSCS_FREEZE_DATABASE()");
				backup = DBBackupManager.backupfile(folder.getPath(), CC1KConfigApi.GetInstallDir(), "pwd", "pwd");
				st.execute("CALL SYSCS_UTIL.SYSCS_UNFREEZE_DATABASE()");
				st.executeUpdate("delete from DEVICELOG");
			}
			assertEquals(1, bean.EnumerateBkLogFN());
			assertEquals(backup, bean.getBkLogFN(0));
			assertEquals(1, bean.EnumerateLog(backup, "pwd", "020000000001", before, after, 0, 1, 10));
			assertEquals("port 3 up", bean.getLogContent(0));
		} finally {
			bean.StopApi();
			listener.close();
			ServiceManager.getInstance().Stop_Derby();
		}
	}
}
