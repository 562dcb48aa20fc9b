package jcc.webutil;

import jcc.webapp.admin.action.devices.deviceInstallcfg;

/**
 * Definition of one device type: its SNMP objects (key, OID, method, value index) and its backup
 * and upgrade requests. Types without a backup or upgrade request give "" for them.
 */
public class struct_DevDetail
{
	private String[][] oids;

	public struct_DevDetail(String[][] oids)
	{
		this.oids = oids == null ? new String[0][] : oids;
	}

	/**
	 * The idx-th SNMP object named key, null when the type has none.
	 */
	public snmpop_para getOID(String key, int idx)
	{
		for (String[] o : oids)
		{
			if (o[0].equals(key) && idx-- == 0)
				return new snmpop_para(o[1], o[2], o[3]);
		}
		return null;
	}

	/**
	 * Power state of an outlet status text: "on"/"1" on, "off"/"0" off, anything else an error.
	 */
	public int getpowerst(String status)
	{
		String s = status.trim();
		if (s.equalsIgnoreCase("on") || s.equals("1"))
			return deviceInstallcfg.INST_POWER_ON;
		if (s.equalsIgnoreCase("off") || s.equals("0"))
			return deviceInstallcfg.INST_POWER_OFF;
		return deviceInstallcfg.INST_POWER_err;
	}

	public String getBackupAction()
	{
		return "";
	}

	public String getBackupPara(String password)
	{
		return "";
	}

	public String getUpgradeAction()
	{
		return "";
	}

	public String getUpgradePara(String ids, String option)
	{
		return "";
	}
}
