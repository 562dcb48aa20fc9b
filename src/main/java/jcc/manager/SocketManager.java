package jcc.manager;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Makes the user for each accepted socket by the side it came in on (device, internal API, peer
 * server, viewer) and keeps the live users so that one side can be closed at once.
 */
public class SocketManager {
	MainEventListener listener;
	private ArrayList<SocketUser> users = new ArrayList<SocketUser>();

	SocketManager(MainEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the new user (not yet started), or null for an unknown side or a socket that fails.
	 */
	public SocketUser createSocketUser(int side, Socket socket) {
		SocketUser user;
		switch (side) {
		case ManagerConstants.DEVICESIDE: {
			DeviceUser u = new DeviceUser();
			u.setDeviceUser(u);
			user = u;
			break;
		}
		case ManagerConstants.INTERNALSIDE: {
			InternalUser u = new InternalUser();
			u.setInternalUser(u);
			user = u;
			break;
		}
		case ManagerConstants.SERVERSIDE: {
			ExchangeUser u = new ExchangeUser();
			u.setExchangeUser(u);
			user = u;
			break;
		}
		case ManagerConstants.VIEWERSIDE: {
			ViewerUser u = new ViewerUser();
			u.setViewerUser(u);
			user = u;
			break;
		}
		default:
			return null;
		}
		if (user.init(socket, listener, side) < 0)
			return null;
		synchronized (users) {
			users.add(user);
		}
		return user;
	}

	public void removeSocketUser(SocketUser user) {
		synchronized (users) {
			users.remove(user);
		}
	}

	private void closeUsers(Class<?> type) {
		SocketUser[] list;
		synchronized (users) {
			list = users.toArray(new SocketUser[0]);
		}
		for (SocketUser u : list)
			if (type == null || type.isInstance(u)) {
				u.close();
				removeSocketUser(u);
			}
	}

	public void closeDeviceUsers() {
		closeUsers(DeviceUser.class);
	}

	public void closeViewerUsers() {
		closeUsers(ViewerUser.class);
	}

	public void closeExchangeUsers() {
		closeUsers(ExchangeUser.class);
	}

	public void close() {
		closeUsers(null);
	}
}
