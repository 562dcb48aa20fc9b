package jcc.mngapi;

/**
 * Example of the client API: opens the server's internal port (args: [ip port], else the
 * internal settings), logs in as an internal client, lists the sessions and the online devices
 * waiting for registration, then logs out.
 */
public class ManagerAPIExample {
	public static void main(String[] args) {
		ManagerAPIBean api = new ManagerAPIBean();
		if (args.length >= 2) {
			api.manageApi.setIP(args[0]);
			api.manageApi.setPort(Integer.parseInt(args[1]));
		}
		api.StartApi();
		if (api.getApiStatus() != 0) {
			System.out.println("Cannot open the API, status " + api.getApiStatus());
			return;
		}
		// The first three numbers reach the server as session timeout (30 min), unexpected-close
		// timeout (5 min) and client type (0, internal: needs no licence); the server IP comes last.
		int uid = api.LoginSuccessInform(30, 5, 0, "ManagerAPIExample", "", "127.0.0.1", "127.0.0.1", 0);
		if (uid < 0) {
			System.out.println("Login refused: " + uid);
			api.StopApi();
			return;
		}
		System.out.println("Logged in, session " + uid + " on server " + api.getUserServerID());

		int n = api.EnumerateSession(uid, 0, api.getUserServerID());
		System.out.println("Sessions: " + Math.max(n, 0));
		for (int i = 0; i < n; i++)
			System.out.println("  " + api.getSessionID(i) + " " + api.getUserName(i) + " from " + api.getClientIP(i)
					+ " since " + api.getLoginTime(i) + ", idle " + api.getIdleTime(i));

		n = api.GetUnregisterDeviceList(uid);
		System.out.println("Online devices waiting for registration: " + Math.max(n, 0));
		for (int i = 0; i < n; i++)
			System.out.println("  " + api.GetUnregisterDevice_MAC(i) + " " + api.GetUnregisterDevice_IP(i) + " "
					+ api.GetUnregisterDevice_DN(i) + " (" + api.GetUnregisterDevice_MN(i) + ")");

		api.LogoutRequest(uid);
	}
}
