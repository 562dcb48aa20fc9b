package jcc.webapp.admin.common.redundant;

import jcc.manager.LicenseInfo;

/**
 * Redundancy licence of this server. The server keeps no separate redundancy licence (the web
 * application entered it): there is no redundancy key, so two servers announcing the same
 * licence serial always fall under the duplicate-installation rules.
 */
public class RedundantStatusMgr
{
	public static void init()
	{
	}

	/**
	 * Whether this server announces its licence to other servers: only when it has a licence key.
	 */
	public static boolean broadlicense()
	{
		return LicenseInfo.getLicense().getAuthenticationKeySN().length() > 0;
	}

	public static String getredt_key()
	{
		return "";
	}

	/**
	 * 1 would accept a server announcing our serial as a licensed redundant partner, 2 would judge
	 * it by its role; without a redundancy licence it is 0: the duplicate rules apply.
	 */
	public static int checklicense(String key)
	{
		return 0;
	}
}
