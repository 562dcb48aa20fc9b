package jcc.manager.commUtil;

import jcc.auth.AD4Manager;
import jcc.auth.ADschema_define;
import jcc.auth.Conn_Para;
import jcc.auth.Server_Util;
import jcc.auth.Server_info;
import jcc.config.api.CC1KConfig;
import jcc.manager.DebugCenter;

/**
 * Start-up side of a database restore made by the settings utility. The utility restores the
 * backup while the service is stopped and, when the backup came from another server, leaves
 * this server's ID under "Restore Server ID"; the start then gives the restored directory's own
 * server entry that ID back.
 */
public class restoreUtil
{
	/**
	 * Records this server's ID for the utility and returns the ID a restore left to put back, or
	 * null when there is none.
	 */
	public String restoreDB_treat(Conn_Para conn, int mode)
	{
		CC1KConfig c = new CC1KConfig("InternalConfig");
		if (ADschema_define.thisServerID != null && ADschema_define.thisServerID.length() > 0)
			c.setCfg("Server ID", ADschema_define.thisServerID);
		String id = c.getCfg("Restore Server ID", null);
		if (id != null) {
			c.setCfg("Restore Server ID", "");
			if (id.length() == 0)
				id = null;
		}
		c.flush();
		return id;
	}

	/** gives this server's own entry the ID id; 0 when done or nothing to do */
	public int modifySrvID(Conn_Para conn, String id)
	{
		Server_info self = new Server_Util(conn).getcurrentServ_0();
		if (self == null || id.equals(self.getID()))
			return 0;
		DebugCenter.putDebug("Restored directory: server ID " + self.getID() + " becomes " + id, 3);
		int ret = AD4Manager.getInstance().renameAServinfo(conn, self.getID(), id);
		if (ret == 0) {
			ADschema_define.thisServerID = id;
			CC1KConfig c = new CC1KConfig("InternalConfig");
			c.setCfg("Server ID", id);
			c.flush();
		}
		return ret;
	}
}
