package jcc.manager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A MainEventListener for tests: accepted sockets go to a SocketManager, each call is recorded
 * by method name with its arguments, and answers come from a name -> value (or Function of the
 * arguments) map, else 0/false/null.
 */
class FakeListener implements InvocationHandler {
	final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();
	final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();
	final MainEventListener proxy = (MainEventListener)java.lang.reflect.Proxy.newProxyInstance(
			MainEventListener.class.getClassLoader(), new Class<?>[]{MainEventListener.class}, this);
	final SocketManager sockets = new SocketManager(proxy);

	FakeListener() {
		answers.put("getLocalServerID", "SRV00001".getBytes());
		answers.put("getDBLocalServerID", "SRV00001");
	}

	@SuppressWarnings("unchecked")
	public Object invoke(Object p, Method m, Object[] args) {
		calls.put(m.getName(), (args == null) ? new Object[0] : args);
		if (m.getName().equals("acceptConnection")) {
			SocketUser u = sockets.createSocketUser((Integer)args[0], (Socket)args[1]);
			new Thread(u).start();
			return null;
		}
		if (m.getName().equals("closedConnection")) {
			sockets.removeSocketUser((SocketUser)args[0]);
			return null;
		}
		Object a = answers.get(m.getName());
		if (a instanceof java.util.function.Function)
			return ((java.util.function.Function<Object[], Object>)a).apply(args);
		if (a != null)
			return a;
		Class<?> r = m.getReturnType();
		if (r == int.class) return 0;
		if (r == boolean.class) return false;
		return null;
	}

	/** Waits up to ms for a call of the named method; returns its arguments or null. */
	Object[] await(String name, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100))
			if (calls.containsKey(name))
				return calls.get(name);
		return calls.get(name);
	}

	/** Lets the server's threads run (they wait for Main's ready flag). */
	static void setReady() throws Exception {
		java.lang.reflect.Field f = Main.class.getDeclaredField("ready");
		f.setAccessible(true);
		f.setInt(null, 1);
	}
}
