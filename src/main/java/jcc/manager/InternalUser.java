package jcc.manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import jcc.loglib.DBBackupManager;
import jcc.loglib.pubfun.UtilProperties;
import jcc.loglib.schema.LogRecordsTableSchema;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.utility.JdbcUrl;

/**
 * The side-2 user: answers the internal API frames of jcc.mngapi.CC1KClientApi (services 1, 2
 * and 4). A request body
 * is [service][command][fields]; the reply body is [service][command | 0x80][status][data], where
 * status 0 is success. Commands not handled here are answered with status 2.
 */
public class InternalUser extends SocketUser {
	static final int MAXREPLY = 8000;	// the client reads at most 8192 bytes per frame

	InternalUser() {
		super(ManagerConstants.INTERNALSIDE);
	}

	public void processDataFromInternal(ProtocolData pd) {
		sendData(pd.buf, pd.headerpos, pd.len);
	}

	public void processData(byte[] data, int offset, int length) {
		if (length < ProtocolConstants.PROTOCOL_HEADER_LEN6 + 2
				|| ManagerConstants.memcmp(data, offset, ProtocolConstants.HEADERFLAG, 0, ProtocolConstants.HEADERFLAG.length) != 0)
			return;
		ProtocolData pd = new ProtocolData();
		pd.buf = data;
		pd.headerpos = offset;
		pd.len = ProtocolData.ntohs(data, offset + 4) & 0xffff;
		pd.curpos = offset + ProtocolConstants.PROTOCOL_HEADER_LEN6;
		pd.cmdtype = (short)(data[pd.curpos++] & 0xff);
		pd.subcmd = (short)(data[pd.curpos++] & 0xff);
		try {
			if (pd.cmdtype == 1 && processManagerCommand(pd))
				return;
			if (pd.cmdtype == 4 && processPLCCommand(pd))
				return;
			if (pd.cmdtype == 2 && processLogCommand(pd))
				return;
		} catch (RuntimeException e) {
			DebugCenter.putDebug("InternalUser: bad request " + pd.cmdtype + "/" + pd.subcmd + ": " + e, 2);
		}
		reply(pd, 2, null);
	}

	/** the logs as DeleteLog numbers them (0 event log, 1 device log, 2 session history): table, key, device ID, text */
	static final String[][] LOGS = { { "LOGRECORDSTABLE", "TT", "DEVIDSTR", "PARAMETERSLIST, LOGID" },
			{ "DEVICELOG", "INSERTTIME", "DEVICEID", "LOGSTRING" }, { "SESSIONHISTORY", "INSERTTIME", "ROOTID", "LOGSTRING" } };

	/**
	 * Service 2 (log), answered in as many frames as needed with the status byte as the "more
	 * frames follow" flag, so an error or an empty answer is status 0 with no records.
	 * 33: the database backups (DBBackupManager) in the folders of the backup tasks, full path L2 each.
	 * 32: start 4, end 4 (seconds since 2000-01-01 00:00 local time, both included), count 2, log 2
	 * (LOGS), file L2 (one of the backups, else the live database), the backup's password L2,
	 * records to skip 2, then MACs of 12 hex characters to the end of the frame; a device's rows
	 * are those of the root ID of the online device with that MAC, and the MAC of all F stands
	 * for the rows of no device. A record: MAC 12, entries 2 (1: no attribute entries follow),
	 * time 4 (seconds as above), text L2 in UTF-8.
	 */
	boolean processLogCommand(ProtocolData pd) {
		if (pd.subcmd != 32 && pd.subcmd != 33)
			return false;
		ArrayList<byte[]> records = new ArrayList<byte[]>();
		if (pd.subcmd == 32)
			readLog(pd, records);
		else
			for (String f : backupFiles()) {
				byte[] r = new byte[ProtocolData.calcLPNLength(f.getBytes(), 2)];
				ProtocolData.putLNData(f.getBytes(), 2, r, 0);
				records.add(r);
			}
		sendRecords(pd, records, 0, 3);
		return true;
	}

	/** the DBBackup*.bak files in the folders (param4) of the tasks of type 100 */
	static ArrayList<String> backupFiles() {
		ArrayList<String> files = new ArrayList<String>();
		try (Connection c = DBConnPool.getConnection();
				PreparedStatement ps = c.prepareStatement("select distinct PARAM4 from TASKMAIN where TASKTYPE = ? and PARAM4 is not null")) {
			ps.setInt(1, 100);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				File[] f = new File(rs.getString(1)).listFiles((d, n) -> n.startsWith("DBBackup") && n.endsWith(".bak"));
				for (int i = 0; f != null && i < f.length; i++)
					files.add(f[i].getPath());
			}
		} catch (Exception e) {
			DebugCenter.putDebug("InternalUser: backup files: " + e, 2);
		}
		return files;
	}

	void readLog(ProtocolData pd, ArrayList<byte[]> records) {
		byte[] b = pd.buf;
		int p = pd.curpos, end = pd.headerpos + ProtocolConstants.PROTOCOL_HEADER_LEN6 + pd.len;
		long base = new GregorianCalendar(2000, 0, 1).getTimeInMillis();
		// row keys are milliseconds * 10000
		long from = (base + (ProtocolData.ntohi(b, p) & 0xffffffffL) * 1000) * 10000;
		long to = (base + (ProtocolData.ntohi(b, p + 4) & 0xffffffffL) * 1000 + 1000) * 10000 - 1;
		int count = ProtocolData.ntohs(b, p + 8) & 0xffff;
		String[] log = LOGS[ProtocolData.ntohs(b, p + 10)];
		byte[] fn = ProtocolData.getLNData(b, p + 12, 2, 4096);
		p += 12 + ProtocolData.calcLPNLength(fn, 2);
		byte[] pw = ProtocolData.getLNData(b, p, 2, 4096);
		p += ProtocolData.calcLPNLength(pw, 2);
		int skip = ProtocolData.ntohs(b, p) & 0xffff;
		HashMap<String, String> macs = new HashMap<String, String>(); // device ID -> MAC
		for (p += 2; p + 12 <= end; p += 12) {
			String mac = new String(b, p, 12);
			DeviceInformation d = listener.i2cGetOnlineDevice4PLC(MyUtils.str2mac(mac));
			if (mac.equalsIgnoreCase("FFFFFFFFFFFF"))
				macs.put("", mac);
			else if (d != null && d.getRootDID().length() > 0)
				macs.put(d.getRootDID(), mac);
		}
		if (macs.isEmpty())
			return;
		ArrayList<String> backups = (fn == null) ? null : backupFiles();
		int backup = (fn == null) ? -1 : backups.indexOf(new String(fn));
		File tmp = null;
		String url = null;
		try {
			if (backup >= 0) {
				tmp = Files.createTempDirectory("bklog").toFile();
				url = "jdbc:derby:" + new File(tmp, "LogDB").getPath();
				String pass = (pw == null) ? "" : new String(pw);
				if (DBBackupManager.Uncompress(backups.get(backup), tmp.getPath(), pass, pass) != 1)
					return;
			}
			JdbcUrl db = new JdbcUrl();
			try (Connection c = (url == null) ? DBConnPool.getConnection() : DriverManager.getConnection(url, db.getUserName(), db.getPassWord());
					PreparedStatement ps = c.prepareStatement("select " + log[1] + ", " + log[2] + ", " + log[3] + " from " + log[0]
							+ " where " + log[1] + " between ? and ? and " + log[2] + " in ("
							+ String.join(",", Collections.nCopies(macs.size(), "?")) + ") order by " + log[1])) {
				ps.setLong(1, from);
				ps.setLong(2, to);
				int k = 3;
				for (String id : macs.keySet())
					ps.setString(k++, id);
				ResultSet rs = ps.executeQuery();
				for (int n = 0; records.size() < count && rs.next(); n++) {
					if (n < skip)
						continue;
					String text = rs.getString(3);
					if (log == LOGS[0]) { // an event ID and its parameters, as TaskExportLog writes them
						LogRecordsTableSchema ls = new LogRecordsTableSchema();
						ls.setParametersList(text);
						text = UtilProperties.getResourceStr(Locale.ENGLISH, rs.getString(4), "jcc.loglib.logdescription");
						if (ls.getParametersList() != null)
							text = UtilProperties.getCombinedString(ls.getParameterArray(), text);
					}
					byte[] t = (text == null) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
					byte[] r = new byte[20 + t.length];
					System.arraycopy(macs.get(rs.getString(2)).getBytes(), 0, r, 0, 12);
					ProtocolData.htons((short)1, r, 12);
					ProtocolData.htoni((int)((rs.getLong(1) / 10000 - base) / 1000), r, 14);
					ProtocolData.putLNData(t, 2, r, 18);
					records.add(r);
				}
			}
		} catch (Exception e) {
			DebugCenter.putDebug("InternalUser: log records: " + e, 2);
		} finally {
			if (tmp != null) {
				try {
					DriverManager.getConnection(url + ";shutdown=true");
				} catch (SQLException e) {
					// Derby reports a completed shutdown as an exception
				}
				DBBackupManager.delFolder(tmp.getPath());
			}
		}
	}

	/**
	 * Service 1. Returns false for a command it does not handle.
	 */
	boolean processManagerCommand(ProtocolData pd) {
		byte[] b = pd.buf;
		int sid = ProtocolData.ntohs(b, pd.curpos) & 0xffff;
		switch (pd.subcmd) {
		case 4: // unregistered online devices
			sendDeviceList(pd, listener.getUnregisterDevices(sid));
			return true;
		case 5: { // register a device: sid, mac6, group2
			byte[] mac = copy(b, pd.curpos + 2, 6);
			int ret = listener.i2cSetRegisteredDeviceInformation(sid, mac, ProtocolData.ntohs(b, pd.curpos + 8) & 0xffff);
			reply(pd, ret, null);
			return true;
		}
		case 6: { // delete a device: sid, mac6, password 8
			byte[] mac = copy(b, pd.curpos + 2, 6);
			int ret = listener.i2cDeleteDevice(sid, mac, text(b, pd.curpos + 8, 8));
			reply(pd, ret, null);
			return true;
		}
		case 16: { // licence: status 1, seats on the key 2, seats taken 2 (sessions and connections)
			LicenseInfo li = listener.i2cGetLicenseInformation();
			byte[] data = new byte[7];
			if (li != null) {
				data[0] = (byte)li.getLicenseStatus();
				ProtocolData.htons((short)li.getLicenseNumber(), data, 1);
				ProtocolData.htons((short)li.getUsedNumber(), data, 3);
				ProtocolData.htons((short)li.getUsedNumber(), data, 5);
			}
			reply(pd, (li == null) ? 1 : 0, data);
			return true;
		}
		case 17: // user login
			login(pd);
			return true;
		case 20: // active sessions: sid, GMT offset in minutes, server ID 8
			sendSessionList(pd, sid, ProtocolData.ntohs(b, pd.curpos + 2), text(b, pd.curpos + 4, 8));
			return true;
		case 21: { // kill session: sid, killed sid, server ID 8
			int ret = listener.i2cKillSession(sid, ProtocolData.ntohs(b, pd.curpos + 2) & 0xffff, text(b, pd.curpos + 4, 8));
			reply(pd, (ret == 0) ? 0 : 1, null);
			return true;
		}
		case 22: { // logout: sid, reason1
			Session s = listener.i2cLogoutSession(sid, b[pd.curpos + 2]);
			reply(pd, (s == null) ? 2 : 0, null);
			return true;
		}
		case 23: { // session timeout check; a timed-out or unknown session is logged out
			Session s = listener.i2cGetSessionStatus(sid);
			byte[] tp = new byte[2];
			if (s != null && !s.isTimeout()) {
				ProtocolData.htons((short)s.getTP(), tp, 0);
				reply(pd, 0, tp);
			} else {
				listener.i2cLogoutSession(sid, -1);
				reply(pd, 1, tp);
			}
			return true;
		}
		case 24: // refresh the session timer
			reply(pd, (listener.i2cRefreshSession(sid) == 0) ? 0 : 1, null);
			return true;
		case 27: { // change password: user L1, old L1, new L1
			int p = pd.curpos;
			String[] f = new String[3];
			for (int i = 0; i < 3; i++) {
				byte[] v = ProtocolData.getLNData(b, p, 1, 255);
				f[i] = (v == null) ? "" : new String(v, java.nio.charset.StandardCharsets.UTF_8);
				p += ProtocolData.calcLPNLength(v, 1);
			}
			reply(pd, listener.i2cChangePassword(f[0], f[1], f[2]), null);
			return true;
		}
		case 30: // server update/delete/promote/restart: sid, server ID 8, op1
			reply(pd, ServletUser.getInstance().UpdateCCServerInfo(sid, text(b, pd.curpos + 2, 8), b[pd.curpos + 10]), null);
			return true;
		case 18: // device status: sid, mac6
		case 19: { // device web login: sid, mac6, force1, URL L1, type L1, PC name L2
			ServletData sd = new ServletData();
			if (ServletUser.getInstance().IsDeviceActive(sid, hex(b, pd.curpos + 2), sd) <= 0) {
				reply(pd, 1, null);
				return true;
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			if (pd.subcmd == 18) {
				// status 1, type 1, down port 1, IP L1, model L1, access type 1, port 2, manager IP L1, its port 2, server ID 8
				put(o, sd.iDevStatus, 1);
				put(o, sd.iDevType, 1);
				put(o, sd.iDownPort, 1);
				putText(o, sd.szDevIP, 1);
				putText(o, sd.szModelName, 1);
				put(o, sd.iDevAType, 1);
				put(o, sd.iDevAPort, 2);
				putText(o, sd.szManagerIP, 1);
				put(o, sd.iManagerPort, 2);
				putFixed(o, sd.szDevServerID, 8);
			} else {
				// server ID 32, IPv4 4, port 2, https flag 1 (the access type), session L1 and txn L1 (none here)
				putFixed(o, sd.szDevServerID, 32);
				o.write(ip4(sd.szDevIP), 0, 4);
				put(o, sd.iDevAPort, 2);
				put(o, sd.iDevAType, 1);
				put(o, 0, 2);
			}
			reply(pd, 0, o.toByteArray());
			return true;
		}
		case 26: { // device name, description and time tick: sess, mac6
			DeviceInformation d = listener.i2cGetDeviceInfo(sid, copy(b, pd.curpos + 2, 6));
			if (d == null) {
				reply(pd, 1, null);
				return true;
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			put(o, (d.now == null) ? 0 : d.sync + d.reviseTime(), 4);
			putText(o, d.getDeviceName(), 1);
			putText(o, (d.dd == null) ? "" : new String(d.dd), 1);
			reply(pd, 0, o.toByteArray());
			return true;
		}
		case 31: { // register to a server: sid1, server ID 8, status 2, port 2, IPv4 4, name L2; reply: role 1
			int p = pd.curpos;
			byte[] name = ProtocolData.getLNData(b, p + 17, 2, 4096);
			int role = ServletUser.getInstance().RegisterCCServerInfo(b[p] & 0xff, text(b, p + 1, 8), ProtocolData.ntohs(b, p + 9) & 0xffff,
					ProtocolData.ntohs(b, p + 11) & 0xffff, MyUtils.getIPString(copy(b, p + 13, 4)), (name == null) ? "" : new String(name, StandardCharsets.UTF_8));
			reply(pd, (role < 0) ? 1 : 0, new byte[]{(byte)role});
			return true;
		}
		case 32: { // task request: type1, IPv4 4, port 2, task group 4, server ID 8, token L2
			int p = pd.curpos;
			byte[] token = ProtocolData.getLNData(b, p + 19, 2, 4096);
			reply(pd, ServletUser.getInstance().TaskRequest(b[p] & 0xff, MyUtils.getIPString(copy(b, p + 1, 4)), ProtocolData.ntohs(b, p + 5) & 0xffff,
					ProtocolData.ntohi(b, p + 7), (token == null) ? "" : new String(token, StandardCharsets.UTF_8), text(b, p + 11, 8)), null);
			return true;
		}
		}
		return false;
	}

	/**
	 * Service 4 (port-level control). Returns false for a command it does not handle.
	 */
	boolean processPLCCommand(ProtocolData pd) {
		byte[] b = pd.buf;
		int sess = ProtocolData.ntohs(b, pd.curpos) & 0xffff;
		String svid = text(b, pd.curpos + 2, 8);
		switch (pd.subcmd) {
		case 67: { // port status: sess, server ID 8, mac6, port2, status L2, status map L2
			byte[] mac = copy(b, pd.curpos + 10, 6);
			int p = pd.curpos + 18;
			byte[] status = ProtocolData.getLNData(b, p, 2, 4096);
			p += ProtocolData.calcLPNLength(status, 2);
			byte[] map = ProtocolData.getLNData(b, p, 2, 4096);
			boolean ok = status != null && listener.i2cGetOnlineDevice4PLC(mac) != null
					&& listener.i2cSetDeviceStatusByPLC(sess, svid, mac, ProtocolData.ntohs(b, pd.curpos + 16) & 0xffff, status, map) >= 0;
			reply(pd, ok ? 0 : 1, null);
			return true;
		}
		case 68: { // server status: status1, role1
			ExchangeServerInfo server = listener.i2cGetCCServerStatus(sess, svid);
			byte[] data = new byte[2];
			if (server != null) {
				data[0] = (byte)server.serverstatus;
				data[1] = (byte)server.m_ServerRole;
			}
			reply(pd, (server == null) ? 1 : 0, data);
			return true;
		}
		case 72: // licence key upgrade
			listener.i2cUpgradeAuthKeyInfo(sess, svid);
			reply(pd, 0, null);
			return true;
		case 64: { // PLC login: sess, server ID 8, mac6; reply: mac6, PI 32, temp dir L1, user L1, secret L1
			ServletData sd = new ServletData();
			if (ServletUser.getInstance().LoginDevice4PLC(sess, svid, hex(b, pd.curpos + 10), sd) != 0) {
				reply(pd, 1, null);
				return true;
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(b, pd.curpos + 10, 6);
			putFixed(o, sd.szDevTmpPI, 32);
			putText(o, sd.szDevTmpDIR, 1);
			putText(o, sd.szDevTmpUPC, 1);
			putText(o, sd.szDevTmpUSC, 1);
			reply(pd, 0, o.toByteArray());
			return true;
		}
		case 65: // install info: sess, mac6
			sendInfo(pd, ServletUser.getInstance().GetDevInstallationInfo(sess, hex(b, pd.curpos + 2)));
			return true;
		case 66: // status info: sess, mac6, ID count 2, IDs in 16-byte slots to the end
			sendInfo(pd, ServletUser.getInstance().GetDevStatusInfo(sess, hex(b, pd.curpos + 2), ProtocolData.ntohs(b, pd.curpos + 8) & 0xffff,
					new String(b, pd.curpos + 10, pd.len - 12)));
			return true;
		case 69: { // viewer parameters: sess, mac6; reply: connection type 1, then IP L1 and port 2 of the device, first, second and third stop
			ServletData sd = new ServletData();
			int vct = ServletUser.getInstance().GetDeviceViewerParameters(sess, hex(b, pd.curpos + 2), sd);
			if (vct < 0) {
				reply(pd, 1, null);
				return true;
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			put(o, vct, 1);
			putText(o, sd.szViewerDIP, 1);
			put(o, sd.viewerDPT, 2);
			putText(o, sd.szViewerFSIP, 1);
			put(o, sd.viewerFSPT, 2);
			putText(o, sd.szViewerSSIP, 1);
			put(o, sd.viewerSSPT, 2);
			putText(o, sd.szViewerMSIP, 1);
			put(o, sd.viewerMSPT, 2);
			reply(pd, 0, o.toByteArray());
			return true;
		}
		case 70: { // direct web access: sess, display mode 1, port 2, server ID 8, mac6; reply: result 1, server ID 8, URL L2
			ServletData sd = new ServletData();
			int p = pd.curpos;
			// no viewer language is sent: 0, as AtenDeviceDirectAccess gives "en"
			int ret = ServletUser.getInstance().LoginDeviceDirectAccess(0, sess, b[p + 2] & 0xff, ProtocolData.ntohs(b, p + 3) & 0xffff,
					text(b, p + 5, 8), hex(b, p + 13), sd);
			if (ret < 0) {
				reply(pd, 1, null);
				return true;
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			put(o, ret, 1);
			putFixed(o, sd.szDirectWebSVID, 8);
			putText(o, sd.szDirectWebURL, 2);
			reply(pd, 0, o.toByteArray());
			return true;
		}
		case 71: { // redundant port: sess, server ID 8, mac6, port 2, flag 2, blade 2, status L2, status map L2
			int p = pd.curpos + 22;
			byte[] status = ProtocolData.getLNData(b, p, 2, 4096);
			p += ProtocolData.calcLPNLength(status, 2);
			byte[] map = ProtocolData.getLNData(b, p, 2, 4096);
			int ret = ServletUser.getInstance().SetDevRedundantPortStatus(sess, svid, hex(b, pd.curpos + 10), ProtocolData.ntohs(b, pd.curpos + 16) & 0xffff,
					ProtocolData.ntohs(b, pd.curpos + 18) & 0xffff, ProtocolData.ntohs(b, pd.curpos + 20) & 0xffff,
					(status == null) ? null : new String(status), (map == null) ? null : new String(map));
			reply(pd, (ret == 1) ? 0 : 1, null);
			return true;
		}
		}
		return false;
	}

	/**
	 * Login body: server IPv4 4, client IPv4 4, user type 1, timeout 2, unexpected timeout 2,
	 * login mode 1, account L1, secret L1 (as ServletUser builds it). Reply: uid2 + server ID 8.
	 */
	void login(ProtocolData pd) {
		byte[] b = pd.buf;
		int p = pd.curpos;
		Session s = new Session();
		System.arraycopy(b, p, s.sip, 0, 4);
		System.arraycopy(b, p + 4, s.uip, 0, 4);
		s.szServerIP = MyUtils.getIPString(s.sip);
		s.szUserIP = MyUtils.getIPString(s.uip);
		s.ut = b[p + 8] & 0xff;
		s.setTP(ProtocolData.ntohs(b, p + 9) & 0xffff);
		s.setUnexpectedTP(ProtocolData.ntohs(b, p + 11) & 0xffff);
		s.lmt = b[p + 13] & 0xff;
		p += 14;
		s.un = ProtocolData.getLNData(b, p, 1, 255);
		p += ProtocolData.calcLPNLength(s.un, 1);
		s.psw = ProtocolData.getLNData(b, p, 1, 255);
		if (s.un == null) s.un = new byte[0];
		if (s.psw == null) s.psw = new byte[0];

		int ret = listener.i2cUserLogin(s);
		if (ret != 0) {
			reply(pd, ret, null);
			return;
		}
		byte[] data = new byte[10];
		ProtocolData.htons((short)s.uid, data, 0);
		byte[] id = listener.getLocalServerID();
		if (id != null)
			System.arraycopy(id, 0, data, 2, Math.min(8, id.length));
		reply(pd, 0, data);
	}

	/**
	 * One record per session: uid2, client IPv4 4, user type 1, devices 2, their connections 2,
	 * login time 19 + 1, idle seconds 4 (0xFFFFFFFF for another server's sessions), name L2.
	 * Sessions of user type 0 (internal) are left out; status 1 means none.
	 */
	void sendSessionList(ProtocolData pd, int sid, int gmtOffset, String svid) {
		Object[] list = listener.i2cGetActiveSessionsInfo(sid, gmtOffset, svid);
		boolean local = svid.equals(listener.getDBLocalServerID());
		ArrayList<byte[]> records = new ArrayList<byte[]>();
		if (list != null)
			for (Object o : list) {
				Session s = (Session)o;
				if (s.ut == 0)
					continue;
				byte[] r = new byte[37 + s.un.length];
				ProtocolData.htons((short)s.uid, r, 0);
				System.arraycopy(s.uip, 0, r, 2, 4);
				r[6] = (byte)s.ut;
				ProtocolData.htons((short)s.getDeviceNumber(), r, 7);
				ProtocolData.htons((short)s.get2LevelConnectionNumber(), r, 9);
				System.arraycopy(s.lt, 0, r, 11, 19);
				ProtocolData.htoni(local ? s.getSessionIdleTime() : -1, r, 31);
				ProtocolData.htons((short)s.un.length, r, 35);
				System.arraycopy(s.un, 0, r, 37, s.un.length);
				records.add(r);
			}
		sendRecords(pd, records, 1, 4);
	}

	/**
	 * One record per device: MAC 6, IPv4 4, type 1, name L2, model L2, description L2, an empty
	 * PATS L1 and the server ID 8. Only devices whose install and status info both arrived.
	 */
	void sendDeviceList(ProtocolData pd, Object[] list) {
		ArrayList<byte[]> records = new ArrayList<byte[]>();
		byte[] id = listener.getLocalServerID();
		if (list != null)
			for (Object o : list) {
				DeviceInformation d = (DeviceInformation)o;
				if (!d.binstInfoUpdate || !d.bsttsInfoUpdate)
					continue;
				byte[] r = new byte[11 + ProtocolData.calcLPNLength(d.dn, 2) + ProtocolData.calcLPNLength(d.mn, 2)
						+ ProtocolData.calcLPNLength(d.dd, 2) + 1 + 8];
				System.arraycopy(d.mac, 0, r, 0, 6);
				System.arraycopy(d.ip2, 0, r, 6, 4);
				r[10] = (byte)d.dt;
				int p = 11;
				p += ProtocolData.putLNData(d.dn, 2, r, p);
				p += ProtocolData.putLNData(d.mn, 2, r, p);
				p += ProtocolData.putLNData(d.dd, 2, r, p);
				r[p++] = 0;
				if (id != null)
					System.arraycopy(id, 0, r, p, Math.min(8, id.length));
				records.add(r);
			}
		sendRecords(pd, records, 0, 3);
	}

	/**
	 * Sends the records in as many frames as needed. With head 4 (session list) byte 3 is the
	 * "more frames follow" flag and status 1 means no records; with head 3 (device list) the
	 * status byte itself is that flag.
	 */
	void sendRecords(ProtocolData pd, ArrayList<byte[]> records, int emptyStatus, int head) {
		if (records.isEmpty()) {
			reply(pd, emptyStatus, (head == 4) ? new byte[1] : null);
			return;
		}
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		for (int i = 0; i < records.size(); i++) {
			byte[] r = records.get(i);
			part.write(r, 0, r.length);
			boolean last = (i == records.size() - 1);
			if (last || part.size() + records.get(i + 1).length > MAXREPLY) {
				byte[] body = part.toByteArray();
				if (head == 4) {
					byte[] data = new byte[body.length + 1];
					data[0] = (byte)(last ? 0 : 1);
					System.arraycopy(body, 0, data, 1, body.length);
					reply(pd, 0, data);
				} else
					reply(pd, last ? 0 : 1, body);
				part.reset();
			}
		}
	}

	void reply(ProtocolData pd, int status, byte[] data) {
		int n = ProtocolConstants.PROTOCOL_HEADER_LEN6 + 3 + ((data == null) ? 0 : data.length);
		byte[] buf = new byte[n];
		System.arraycopy(ProtocolConstants.HEADERFLAG, 0, buf, 0, ProtocolConstants.HEADERFLAG.length);
		ProtocolData.htons((short)(n - ProtocolConstants.PROTOCOL_HEADER_LEN6), buf, 4);
		buf[6] = (byte)pd.cmdtype;
		buf[7] = (byte)(pd.subcmd | 0x80);
		buf[8] = (byte)status;
		if (data != null)
			System.arraycopy(data, 0, buf, 9, data.length);
		sendData(buf, 0, n);
	}

	/**
	 * Install or status info (replies 0xC1/0xC2): status 0, then byte 3 is 1 while more frames
	 * follow and 0 in the last; status 1 when there is none.
	 */
	void sendInfo(ProtocolData pd, byte[] info) {
		if (info == null || info.length == 0) {
			reply(pd, 1, null);
			return;
		}
		for (int p = 0; p < info.length; p += MAXREPLY) {
			int n = Math.min(MAXREPLY, info.length - p);
			byte[] data = new byte[n + 1];
			data[0] = (byte)((p + n < info.length) ? 1 : 0);
			System.arraycopy(info, p, data, 1, n);
			reply(pd, 0, data);
		}
	}

	/** v in n bytes, most significant first */
	private static void put(ByteArrayOutputStream o, int v, int n) {
		for (int i = n - 1; i >= 0; i--)
			o.write(v >> (8 * i));
	}

	/** the length of s's bytes in n bytes, then the bytes */
	private static void putText(ByteArrayOutputStream o, String s, int n) {
		byte[] v = (s == null) ? new byte[0] : s.getBytes();
		put(o, v.length, n);
		o.write(v, 0, v.length);
	}

	/** s in a field of n bytes, cut or padded with zeros */
	private static void putFixed(ByteArrayOutputStream o, String s, int n) {
		byte[] v = java.util.Arrays.copyOf((s == null) ? new byte[0] : s.getBytes(), n);
		o.write(v, 0, n);
	}

	private static byte[] ip4(String ip) {
		try {
			return java.util.Arrays.copyOf(java.net.InetAddress.getByName(ip).getAddress(), 4);
		} catch (java.io.IOException e) {
			return new byte[4];
		}
	}

	private static String hex(byte[] b, int pos) {
		return MyUtils.bytesToHexString(b, pos, 6);
	}

	private static byte[] copy(byte[] b, int pos, int n) {
		byte[] r = new byte[n];
		System.arraycopy(b, pos, r, 0, n);
		return r;
	}

	private static String text(byte[] b, int pos, int n) {
		return new String(b, pos, n).trim();
	}
}
