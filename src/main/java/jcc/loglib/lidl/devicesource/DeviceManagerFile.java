/*
 * Mirrors two tables in static caches: dmfile (device IP to region ID) into HT_IPREGION and dsfile
 * (device IP to status) into HT_IPSTATUS. Callers list, add, delete and re-assign devices through
 * static methods. GetDeviceCollection creates missing tables on first use, loads both caches, and
 * joins each cached IP with a region name from RegionInfo and its cached status. AddDeviceIP,
 * DeleteDeviceIP and ModifyDeviceRegion write to the database, then call RefreshCache before
 * releasing lock, so readers taking that lock see the new IP-to-region map. Methods report integer
 * codes, 100 for success and negative values otherwise.
 */
package jcc.loglib.lidl.devicesource;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jcc.loglib.lidl.utils.DBTools;
import jcc.loglib.lidl.utils.LDLogger;
import jcc.loglib.lidl.utils.Lock;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * 设备管理配置文件
 * 文件结构：设备管理文件存储内容：IP > 区域ID
 * 设备状态文件存储内容：IP > 监控任务ID > 任务状态
 * 提供设备状态修改接口。由外部任务完成设备状态的修改
 * 尝试获取设备所属的区域名称，如区域ID为null，则区域名称为空。
 */
public class DeviceManagerFile {
	private static Lock lock = new Lock();
	private static Lock lock_status = new Lock();
	/**
	 * Key is the device IP; the value is the region ID, or null when the device has no region.
	 * RefreshCache replaces the whole map rather than editing it in place.
	 */
	private static HashMap<String, Long> HT_IPREGION = new HashMap<String, Long>();
	/**
	 * IP to status as read from dsfile. GetDeviceCollection reloads it on each call.
	 */
	private static Hashtable<String, Integer> HT_IPSTATUS= new Hashtable<String, Integer>();
	private static List<Long> list_region = new ArrayList<Long>();
	private static int i_rcount = 0;
	private static int i_icount = 0;
	/**
	 * Resolves to DeviceManagerFile through an anonymous subclass's enclosing class, and is passed
	 * to LDLogger as the log source.
	 */
	private static Class currentClass = new Object() {
	}.getClass().getEnclosingClass();
	private static boolean b_statuschg = false;

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String str) {
		// Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. a'b
		// becomes a''b. Null passes through unchanged.
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * 刷新本地缓存
	 * 查询所有IP,IP与区域ID
	 * 如果出现异常，则不更新缓存数据，抛出异常
	 */
	private static void RefreshCache() throws Exception {
		DBConn conn = null;
		Statement st = null;
		ResultSet rs = null;
		String strsql = "";
		try {
			conn = DBConnPool.getConnection();
			// With no pooled connection the cache is left as it was and no exception is raised.
			if (null != conn) {
				st = conn.createStatement();
				HashMap<String, Long> h = new HashMap<String, Long>();
				if (strsql.length() > 0) {
					st.execute(strsql);
					conn.commit();
					HT_IPREGION = new HashMap<String, Long>();
					i_icount = 0;
					i_rcount = 0;
					list_region = new ArrayList<Long>();
				} else {
					// A NULL devregion is stored as a null value, so the IP still counts as
					// present for containsKey checks.
					rs = st.executeQuery("select devip,devregion from dmfile");
					while (rs.next()) {
						String strip = rs.getString(1);
						long l_id = rs.getLong(2);
						if (rs.wasNull()) {
							h.put(strip, null);
						} else {
							h.put(strip, l_id);
						}
					}
					rs.close();
					rs = null;
					// The new map is swapped in only after every row has been read, so a failure
					// partway through leaves the previous cache in place.
					HT_IPREGION = h;
				}
			}
		} catch (Exception e) {
			LDLogger.log(currentClass, 0, e.getMessage());
			throw e;
		} finally {
			try {
				if (null != st) {
					st.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 更新设备管理文件
	 * 未实现，始终返回-1
	 */
	public static int UpdateDeviceManagerFile(List<DeviceInfo> list) {
		return -1;
	}

	/**
	 * 获取IP收集列表
	 * 获取IP，并获得所有区域数据，并组装数据。
	 * 返回设备及区域数据
	 */
	public static List<DeviceInfo> GetDeviceCollection() throws Exception {
		DBConn conn = null;
		Statement st = null;
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		try {
			lock.lock();
			// An empty cache triggers the table check and a reload; if dmfile exists but has no
			// rows, this runs again on every call.
			if (HT_IPREGION.size() < 1) {
				String strsql = "";
				if (!DBTools.TableExist("dmfile")) {
					StringBuilder sb = new StringBuilder();
					sb.append(
							"CREATE TABLE dmfile ( devip VARCHAR(256)  PRIMARY KEY NOT NULL, devregion BIGINT )");
					strsql = sb.toString();
				}
				conn = DBConnPool.getConnection();
				if (null != conn) {
					st = conn.createStatement();
					Hashtable<String, Integer> ht_status = new Hashtable<String, Integer>();
					if (strsql.length() > 0) {
						st.execute(strsql);
						conn.commit();
						// A newly created dmfile has no devices, so an empty list is returned at
						// once. The finally block still unlocks, and dsfile is only checked on a
						// later call.
						return list;
					} else {
						// RefreshCache opens and closes its own pooled connection while this
						// method's connection stays open.
						RefreshCache();
					}
				}
			}
			String strsql = "";
			if (!DBTools.TableExist("dsfile")) {
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE TABLE DSFILE (");
				sb.append("DEVIP VARCHAR(256) PRIMARY KEY NOT NULL,");
				sb.append("TASKID BIGINT,");
				sb.append("FILENAME VARCHAR(128),");
				sb.append("DEVSTATUS INT NOT NULL");
				sb.append(")");
				strsql = sb.toString();
			}
			if (null == conn) {
				conn = DBConnPool.getConnection();
			}
			if (null != conn) {
				if (null == st) {
					st = conn.createStatement();
				}
				// A freshly created dsfile has no rows, so the status cache is reset to empty
				// instead of being queried.
				if (strsql.length() > 0) {
					st.execute(strsql);
					HT_IPSTATUS = new Hashtable<String, Integer>();
					conn.commit();
				} else {
					Hashtable<String, Integer> ht_status = new Hashtable<String, Integer>();
					// Statuses are re-read on every call, unlike the region cache, which reloads
					// only when empty or after a write.
					ResultSet rs = st.executeQuery("select devip,devstatus from dsfile");
					while (rs.next()) {
						ht_status.put(rs.getString(1), rs.getInt(2));
					}
					rs.close();
					rs = null;
					HT_IPSTATUS = ht_status;
					b_statuschg = false;
				}
			}
			HashMap<Long, RegionInfo> h_regions = RegionInfo.GetRegionIDList();
			for (Map.Entry entry : HT_IPREGION.entrySet()) {
				String strip = (String) entry.getKey();
				long r_id = 0;
				try {
					// Unboxing a null region throws and is swallowed, so r_id stays 0 and the
					// device gets an empty region name.
					r_id = (Long) entry.getValue();
				} catch (Exception ex) {
				}
				String strname = "";
				// Only positive IDs are looked up; an ID missing from RegionInfo also leaves the
				// name empty.
				if (r_id > 0) {
					if (h_regions.containsKey(r_id)) {
						strname = h_regions.get(Long.parseLong("" + r_id)).GetRegionName();
					}
				}
				DeviceInfo di = new DeviceInfo(strip, strname);
				if (HT_IPSTATUS.containsKey(strip)) {
					di.SetStatus(HT_IPSTATUS.get(strip));
				} else {
					// A device with no dsfile row is reported with status 0.
					di.SetStatus(0);
				}
				list.add(di);
			}
		} catch (Exception e) {
			LDLogger.log(currentClass, 0, e.getMessage());
			throw e;
		} finally {
			try {
				if (null != st) {
					st.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
			}
			try {
				lock.unlock();
			} catch (Exception ex) {
			}
		}
		return list;
	}

	/**
	 * 设置任务状态
	 * 传入设置的状态清单
	 * 如果设备文件表中没有该IP，则不做处理
	 * 如果设备文件中有该IP，则修改状态
	 */
	private static int SetDeviceStatus(List<DeviceInfo> devicelist) {
		int i_result = -1;
		DBConn conn = null;
		Statement st = null;
		try {
			// Takes lock_status rather than lock, so this can run while the region cache is being
			// refreshed.
			lock_status.lock();
			conn = DBConnPool.getConnection();
			if (null != conn) {
				st = conn.createStatement();
				for (DeviceInfo dvfile : devicelist) {
					// Only IPs in the cached region map are updated. Each update's failure is
					// swallowed, so one bad row does not stop the rest, and 100 means only that
					// the commit went through.
					if (HT_IPREGION.containsKey(dvfile.GetIP())) {
						try {
							st.executeUpdate(
									"update dsfile set devstatus = " + dvfile.GetStatus() + " where devip = '"
											+ escapeSql(dvfile.GetIP()) + "' ");
						} catch (Exception ex) {
						}
					}
				}
				st.close();
				st = null;
				conn.commit();
				i_result = 100;
			}
		} catch (Exception e) {
			LDLogger.log(currentClass, 0, e.getMessage());
			try {
				if (null != st)
					st.close();
				st = null;
			} catch (Exception ex) {
			}
			try {
				if (null != conn)
					conn.rollback();
			} catch (Exception ex) {
			}
		} finally {
			try {
				if (null != st)
					st.close();
			} catch (Exception ex) {
			}
			try {
				if (null != conn)
					conn.close();
			} catch (Exception ex) {
			}
			try {
				lock_status.unlock();
			} catch (Exception ex) {
			}
		}
		return i_result;
	}

	/**
	 * 添加设备IP
	 * 传入IP、所属区域ID
	 * 如果存在主机，则报错
	 * 如果区域ID不存在，则报错
	 */
	public static int AddDeviceIP(String[] IParray, long region) {
		int i_result = -3;
		DBConn conn = null;
		Statement st = null;
		StringBuilder sb_add = new StringBuilder();
		StringBuilder sb_file =  new StringBuilder();
		int locked = 0;
		int ref = 0;
		try {
			HashMap<Long, RegionInfo> h_regions = RegionInfo.GetRegionIDList();
			// A region of -1 means no region and is accepted without a RegionInfo lookup. Any
			// other unknown ID returns -2 before the lock is taken, which is why locked guards the
			// unlock.
			if (h_regions.containsKey(region) || region == -1) {
				lock.lock();
				locked = 1;
				HashMap<String, String> h_set = new HashMap<String, String>();
				for (String str_ip : IParray) {
					// An IP repeated in the array, or one already cached, returns -1 before
					// anything is written. The finally block still releases the lock.
					if (h_set.containsKey(str_ip)) {
						return -1;
					}
					if (HT_IPREGION.containsKey(str_ip)) {
						return -1;
					}
					h_set.put(str_ip, str_ip);
					if (region > 0) {
						sb_add.append(" ('" + escapeSql(str_ip) + "'," + region + "),");
					} else {
						sb_add.append(" ('" + escapeSql(str_ip) + "',null),");
					}
					// Each new device also gets a dsfile row with status 0.
					sb_file.append(" ('"+escapeSql(str_ip)+"',"+0+"),");
				}
				// An empty array leaves the builders empty, so nothing is written and the result
				// stays -3.
				if (sb_add.length() > 0) {
					String str_strsql = sb_add.toString();
					if (str_strsql.endsWith(",")) {
						str_strsql = str_strsql.substring(0, str_strsql.length() - 1);
					}
					String str_filesql = sb_file.toString();
					if(str_filesql.endsWith(",")){
						str_filesql = str_filesql.substring(0,str_filesql.length() - 1);
					}
					conn = DBConnPool.getConnection();
					if (null != conn) {
						// Auto-commit is turned off so both inserts commit together. If either
						// fails, the catch rolls back and -3 is returned.
						conn.setAutoCommit(false);
						st = conn.createStatement();
						st.executeUpdate("insert into dmfile (devip,devregion) values " + str_strsql);
						st.executeUpdate("insert into dsfile (DEVIP,DEVSTATUS ) values "+ str_filesql );
						conn.commit();
						ref = 1;
						i_result = 100;
					}
				}
			} else {
				return -2;
			}
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception ex) {
			}
		} finally {
			try {
				if (null != st) {
					st.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (null != conn) {
					conn.close();
				}
			} catch (Exception ex) {
			}
			// The cache is reloaded while lock is still held and released only after, so
			// GetDeviceCollection cannot read the pre-insert map.
			if (ref == 1) {
				try {
					RefreshCache();
				} catch (Exception ex) {
				}
			}
			if (locked == 1) {
				try {
					lock.unlock();
				} catch (Exception ex) {
				}
			}
		}
		return i_result;
	}

	/**
	 * 删除设备IP
	 * 传入IP
	 */
	public static int DeleteDeviceIP(String[] IParray) {
		int i_result = -2;
		DBConn conn = null;
		Statement st = null;
		int ref = 0;
		String strallip = "";
		// Builds a quoted, comma-separated IN list, e.g. ["a","b"] becomes 'a','b' once the
		// trailing comma is trimmed.
		for (String str_ip : IParray) {
			strallip += "\'" + escapeSql(str_ip) + "\',";
		}
		if (strallip.endsWith(",")) {
			strallip = strallip.substring(0, strallip.length() - 1);
		}
		try {
			lock.lock();
			conn = DBConnPool.getConnection();
			conn.setAutoCommit(false);
			if (null != conn) {
				st = conn.createStatement();
				// Status rows are removed before device rows, and both deletes are committed
				// together. Any failure rolls back and returns -2.
				st.executeUpdate("delete from dsfile where devip in (" + strallip + ")");
				st.executeUpdate("delete from dmfile where devip in (" + strallip + ")");
				conn.commit();
				ref = 1;
				i_result = 100;
			}
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception ex) {
			}
		} finally {
			try {
				if (null != st)
					st.close();
			} catch (Exception ex) {
			}
			try {
				if (null != conn)
					conn.close();
			} catch (Exception ex) {
			}
			if (ref == 1) {
				try {
					RefreshCache();
				} catch (Exception ex) {
				}
			}
			try {
				lock.unlock();
			} catch (Exception ex) {
			}
		}
		return i_result;
	}

	/**
	 * 修改设备所属区域
	 * 传入IP、所属区域ID
	 */
	public static int ModifyDeviceRegion(String[] IParray, long region) {
		int i_result = -2;
		DBConn conn = null;
		Statement st = null;
		int ref = 0;
		String strallip = "";
		for (String str_ip : IParray) {
			strallip += "\'" + escapeSql(str_ip) + "\',";
		}
		if (strallip.endsWith(",")) {
			strallip = strallip.substring(0, strallip.length() - 1);
		}
		try {
			lock.lock();
			conn = DBConnPool.getConnection();
			if (null != conn) {
				st = conn.createStatement();
				// Zero or a negative region clears the assignment to null. A positive ID is
				// written as given, with no RegionInfo check as AddDeviceIP does.
				if (region <= 0) {
					st.executeUpdate(
							"update dmfile set devregion = null where devip in (" + strallip + ")");
				} else {
					st.executeUpdate(
							"update dmfile set devregion = " + region + " where devip in (" + strallip + ")");
				}
				conn.commit();
				ref = 1;
				i_result = 100;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (null != st)
					st.close();
			} catch (Exception ex) {
			}
			try {
				if (null != conn)
					conn.close();
			} catch (Exception ex) {
			}
			// The cache is reloaded only after a successful commit, still under lock.
			if (ref == 1) {
				try {
					RefreshCache();
				} catch (Exception ex) {
				}
			}
			try {
				lock.unlock();
			} catch (Exception ex) {
			}
		}
		return i_result;
	}
}
