package jcc.manager;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.function.Function;

import org.junit.Test;

import jcc.mngapi.ManagerAPIBean;

public class InternalUserTest {

	@Test
	public void clientApiLoginAndSessionListAreAnswered() throws Exception {
		FakeListener fake = new FakeListener();
		FakeListener.setReady();
		fake.answers.put("i2cUserLogin", (Function<Object[], Object>)a -> {
			((Session)a[0]).uid = 7;
			return 0;
		});
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		MyServerSocket listener = new MyServerSocket(ManagerConstants.INTERNALSIDE, fake.proxy);
		assertEquals(0, listener.init(port, false));
		new Thread(listener).start();

		ManagerAPIBean bean = new ManagerAPIBean();
		bean.manageApi.setIP("127.0.0.1");
		bean.manageApi.setPort(port);
		bean.StartApi();
		try {
			ArrayList reply = bean.manageApi.D_LoginSuccessInform(30, 5, "127.0.0.1", "127.0.0.1", 1, "admin", "secret", 0);
			assertNotNull("no reply", reply);
			byte[] r = ((ByteBuffer)reply.get(0)).array();
			assertEquals(0, r[2]);
			assertEquals(7, ManagerAPIBean.b2int(r[3], r[4]));
			assertEquals("SRV00001", new String(r, 5, 8));
			Session s = (Session)fake.calls.get("i2cUserLogin")[0];
			assertEquals("admin", s.getUsername());
			assertEquals(1, s.ut);
			assertEquals(30, s.getTP());

			Session internal = new Session();
			internal.un = "InternalUser".getBytes();
			fake.answers.put("i2cGetActiveSessionsInfo", new Object[]{s, internal});
			assertEquals(1, bean.EnumerateSession(7, 0, "SRV00001"));
			assertEquals(7, bean.getSessionID(0));
			assertEquals("admin", bean.getUserName(0));
			assertEquals("127.0.0.1", bean.getClientIP(0));
			assertEquals(s.getLoginTime(), bean.getLoginTime(0));
		} finally {
			bean.StopApi();
			listener.close();
		}
	}
}
