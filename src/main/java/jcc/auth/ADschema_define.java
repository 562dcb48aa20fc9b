package jcc.auth;

import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.webapp.admin.ApplicationServlet;
import jcc.webutil.globaltype;

/**
 * Names of the directory layout (suffix, containers, attributes) and the device-type codes.
 * The suffix, the device containers and the polling-data attribute are the ones that
 * upgrade/v21201/NodeInfo reads (it also reads the device type, which jcc.schema defines).
 */
public class ADschema_define
{
	public static final String BASE_DN = "dc=tl,dc=com";
	public static final String ROOT_DN = "cn=CC2000," + BASE_DN;
	public static final String SERVERS_DN = "cn=Servers," + ROOT_DN;
	public static final String DEVICES_DN = "cn=Devices," + ROOT_DN;
	public static final String DEVDETACHED_DN = "cn=DevDetached," + DEVICES_DN;
	public static final String USERS_DN = "cn=Users," + ROOT_DN;
	public static final String MACROS_DN = "cn=Macros," + ROOT_DN;
	public static final String USERMACROS_DN = "cn=UserMacros," + ROOT_DN;
	public static final String SETTINGS_DN = "cn=Settings," + ROOT_DN;
	/** the entries a first start creates, parents first */
	public static final String[] BASE_ENTRIES = {ROOT_DN, SERVERS_DN, DEVICES_DN, DEVDETACHED_DN, USERS_DN,
			MACROS_DN, USERMACROS_DN, SETTINGS_DN};

	public static final String OBJ_CLASS = "ccObject";
	public static final String ATTR_VALUE = "ccValue";
	public static final String ATTR_DATA = "ccData";
	public static final String ATTR_BLDVM = "atenCCDevicebldvmsrv";
	public static final String ATTR_BINARY = ATTR_DATA + " " + ATTR_BLDVM;

	/** device-type codes: a root type is (id << 8) | 0xff */
	public static final int CCTYPE_SNMP = 0x1eff;
	public static final int CCTYPE_APCPDU = 0x1fff;
	public static final int CCTYPE_APCKVM = 0x20ff;

	public static boolean BillMng_support = false;
	public static String thisServerID = "";
	public static String thisServerName = "";

	public Conn_Para m_AuthSvrConfig = new Conn_Para();

	/**
	 * The connection settings kept in the internal configuration.
	 */
	public static ADschema_define getreg_Internal()
	{
		ADschema_define def = new ADschema_define();
		CC1KInternalConfig iconfig = CC1KConfigApi.GetInternalConfig();
		def.m_AuthSvrConfig.copy((iconfig != null ? iconfig : new CC1KInternalConfig()).m_AuthSvrConfig);
		return def;
	}

	public static globaltype getGlobalType()
	{
		return ApplicationServlet.getGlobalType();
	}

	public static boolean isSNMP_root(int ccType)
	{
		return ccType == CCTYPE_SNMP;
	}

	public static boolean isAPCPDU_root(int ccType)
	{
		return ccType == CCTYPE_APCPDU;
	}

	public static boolean isAPCKVM_root(int ccType)
	{
		return ccType == CCTYPE_APCKVM;
	}

	public static boolean isAPCdev_root(int ccType)
	{
		return isAPCPDU_root(ccType) || isAPCKVM_root(ccType);
	}

	/**
	 * Device type of an installed model name, -1 when the model is not known.
	 */
	public static int getCCType_byInstMdNM(String modelName)
	{
		if (modelName == null)
			return -1;
		return getGlobalType().getCCType_byInstMdNM(modelName);
	}

	/**
	 * The model-ID part of an installed model name ("model@id"), 0 when it has none.
	 */
	public static int getType2ID(String modelName)
	{
		int at = modelName == null ? -1 : modelName.lastIndexOf('@');
		if (at < 0)
			return 0;
		try
		{
			return Integer.parseInt(modelName.substring(at + 1).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
