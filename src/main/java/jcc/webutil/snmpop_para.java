package jcc.webutil;

/**
 * One SNMP object of a device definition: OID, method ("1" get, "2" walk a table) and value index.
 */
public class snmpop_para
{
	private String oid;
	private String method;
	private String vindex;

	public snmpop_para(String oid, String method, String vindex)
	{
		this.oid = oid;
		this.method = method;
		this.vindex = vindex;
	}

	public String getOID()
	{
		return oid;
	}

	public String getmethod()
	{
		return method;
	}

	public String getvindex()
	{
		return vindex;
	}
}
