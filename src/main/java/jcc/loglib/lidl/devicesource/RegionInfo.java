package jcc.loglib.lidl.devicesource;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import jcc.loglib.lidl.utils.DBTools;
import jcc.loglib.lidl.utils.LDLogger;
import jcc.loglib.utility.DBConn;
import jcc.loglib.utility.DBConnPool;

/**
 * A region that devices of the device management file (DMFILE.DEVREGION) belong to. Regions are
 * kept in the table LIDLREGION, created on first use like the other lidl tables.
 */
public class RegionInfo {
	private String _regionname = "";

	public RegionInfo(String name) {
		_regionname = name;
	}

	public String GetRegionName() {
		return _regionname;
	}

	/**
	 * All regions by ID; empty when there are none or the database fails.
	 */
	public static HashMap<Long, RegionInfo> GetRegionIDList() {
		HashMap<Long, RegionInfo> map = new HashMap<Long, RegionInfo>();
		DBConn conn = null;
		try {
			boolean exist = DBTools.TableExist("lidlregion");
			conn = DBConnPool.getConnection();
			if (conn == null)
				return map;
			Statement st = conn.createStatement();
			if (!exist) {
				st.execute("CREATE TABLE lidlregion (regionid BIGINT PRIMARY KEY NOT NULL, regionname VARCHAR(128) NOT NULL)");
			} else {
				ResultSet rs = st.executeQuery("select regionid, regionname from lidlregion");
				while (rs.next())
					map.put(rs.getLong(1), new RegionInfo(rs.getString(2)));
				rs.close();
			}
			st.close();
		} catch (Exception e) {
			LDLogger.log(RegionInfo.class, 0, e.getMessage());
		} finally {
			try { if (conn != null) conn.close(); } catch (Exception e) {}
		}
		return map;
	}
}
