package jcc.manager.lidl;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.Test;

import jcc.config.api.CC1KConfig;
import jcc.loglib.lidl.devicesource.DeviceManagerFile;
import jcc.loglib.lidl.task.TaskManage;
import jcc.manager.DeviceInformation;
import jcc.manager.MainEventListener;
import jcc.manager.ServiceManager;

/**
 * A due lidl task restores its configuration file to the online device of its list and marks the
 * offline one failed (DSFILE), then is closed (LIDLTASK status 3, no next time).
 */
public class TaskExecutorTest {

	@Test
	public void dueTaskRestoresOnlineDeviceAndFailsOfflineOne() throws Exception {
		File dir = new File(Files.createTempDirectory("lidl").toFile(), "Runable");
		dir.mkdirs();
		System.setProperty("user.dir", dir.getPath());
		// the settings stay in the temporary folder
		System.setProperty("java.util.prefs.systemRoot", dir.getParent());
		System.setProperty("jcc.config.node", "/jcc/test/" + dir.getParentFile().getName());
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		new CC1KConfig("InternalConfig").setCfg("Internal Derby Port", String.valueOf(port));
		assertEquals(0, ServiceManager.getInstance().Start_Derby());
		Connection db = DriverManager.getConnection("jdbc:derby://127.0.0.1:" + port + "/LogDB;create=true", "dbuser", "x");

		// the lidl tables, created on first use
		DeviceManagerFile.GetDeviceCollection();
		DeviceManagerFile.GetDeviceCollection();
		TaskManage.GetTaskInfoList();
		assertEquals(100, DeviceManagerFile.AddDeviceIP(new String[] { "127.0.0.1", "127.0.0.2" }, -1));
		File cfg = new File(dir, "kh.cfg");
		Files.write(cfg.toPath(), "config".getBytes());
		db.createStatement().executeUpdate("insert into lidltask (taskid,taskname,tasktype,taskstatus,scheduletime,nexttime,taskoption,taskfilepath,runtimes)"
				+ " values (7,'restore',2,0,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,0,'" + cfg.getPath() + "',0)");
		db.createStatement().executeUpdate("insert into lidltaskdev values (7,'127.0.0.1'),(7,'127.0.0.2')");

		DeviceInformation online = new DeviceInformation();
		set(online, "mn", "KH1508Ai".getBytes());
		set(online, "szUsingIP", "127.0.0.1");
		HashMap<String, DeviceInformation> map = new HashMap<String, DeviceInformation>();
		map.put("127.0.0.1", online);
		final byte[][] restored = new byte[1][];
		MainEventListener l = (MainEventListener)Proxy.newProxyInstance(MainEventListener.class.getClassLoader(),
				new Class<?>[] { MainEventListener.class }, (p, m, a) -> {
					if (m.getName().equals("getOnlineDeviceIPMap"))
						return map;
					if (m.getName().equals("t2cRestoreConfigAccountInfo"))
						restored[0] = (byte[])a[4];
					return m.getReturnType() == int.class ? 0 : null;
				});
		new TaskExecutor(l);

		ResultSet rs = null;
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			rs = db.createStatement().executeQuery("select taskstatus, nexttime from lidltask where taskid = 7");
			rs.next();
			if (rs.getInt(1) == 3)
				break;
		}
		assertEquals(3, rs.getInt(1));
		assertNull(rs.getObject(2));
		assertEquals("config", new String(restored[0]));
		rs = db.createStatement().executeQuery("select devip, devstatus, filename from dsfile order by devip");
		rs.next();
		assertEquals(1, rs.getInt(2));
		assertEquals("kh.cfg", rs.getString(3));
		rs.next();
		assertEquals(2, rs.getInt(2));
		ServiceManager.getInstance().Stop_Derby();
	}

	static void set(Object o, String field, Object v) throws Exception {
		Field f = DeviceInformation.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, v);
	}
}
