package jcc.webutil;

import jcc.auth.ADschema_define;

/**
 * The web application's device-type table: the device models the server supports, each with its
 * device type (a root type, (id << 8) | 0xff), and the device definitions by type. The models are
 * those the server's version tables and device simulator name.
 */
public class globaltype
{
	private static final String[] MODELS = {
		"KN4140v", "KN4124v", "KN2140v", "KN2124v", "KN4132v", "KN4116v", "KN2132v", "KN2116v",
		"KN4132", "KN4116", "KN2132", "KN2116A", "KN1108v", "KN1116v", "CN8600", "CN8000A", "KN1000A",
		"CN8000R2", "KN1000R2", "KH1516Ai", "KH1508Ai", "KL1516Ai", "KL1508Ai", "KN9016", "KN9008",
		"CS1716i", "CS1708i", "SN0148", "SN0132", "SN0116", "SN0108", "SN3101", "SN0116A", "SN0108A",
		"SN9116", "SN9108", "PE7216rA", "PE7216rB", "PE7216rG", "PE8216rA", "PE8216rB", "PE8216rG",
		"PE9216rA", "PE9216rB", "PE9216rG", "PE7324rA", "PE7324rB", "PE7324rJ", "PE7324rG", "PE8324rA",
		"PE8324rB", "PE8324rJ", "PE8324rG", "PE9324rA", "PE9324rB", "PE9324rJ", "PE9324rG", "PE9324B",
		"PN9108", "PN7320", "PN5101", "KN4140", "KN2116", "KN9116", "KL9116", "CN8001", "IP8000",
		"CN8002", "KH1516", "CS1716", "KH2516Ai", "KN1000", "KN1001", "KN1116", "KN1002", "CN8000LG",
		"KN8164", "KVM2116P" };
	private static final int FIRST_ID = 0x40;

	private static final struct_DevDetail NO_DEF = new struct_DevDetail(null);
	private static final struct_DevDetail SNMP_DEF = new struct_DevDetail(new String[][] {
		{ "autoBasic", "1.3.6.1.4.1.21317.1.3.2.2.20.1.0", "1", "0" },
		{ "autoRating", "1.3.6.1.4.1.21317.1.3.2.2.20.2.0", "1", "0" },
		{ "UUID", "1.3.6.1.4.1.21317.1.3.2.2.3.4.1.0", "1", "0" },
		{ "portnum", "1.3.6.1.4.1.21317.1.3.2.2.2.1.13.0", "1", "0" },
		{ "cldname", "1.3.6.1.4.1.21317.1.3.2.2.2.2.10.1.2", "2", "0" },
		{ "cldpowerst", "1.3.6.1.4.1.21317.1.3.2.2.2.1.5.1.2", "2", "0" } });

	/**
	 * Device type of an installed model name (an "@id" suffix is ignored), -1 when not supported.
	 */
	public int getCCType_byInstMdNM(String modelName)
	{
		int at = modelName.lastIndexOf('@');
		String model = (at < 0 ? modelName : modelName.substring(0, at)).trim();
		for (int i = 0; i < MODELS.length; i++)
		{
			if (MODELS[i].equalsIgnoreCase(model))
				return ((FIRST_ID + i) << 8) | 0xff;
		}
		return -1;
	}

	private String modelOf(int ccType)
	{
		int i = (ccType >> 8) - FIRST_ID;
		return ((ccType & 0xff) == 0xff && i >= 0 && i < MODELS.length) ? MODELS[i] : "";
	}

	/**
	 * Display name of a device type: its model name, with the model ID when it has one.
	 */
	public String getModelNameDisp(int ccType, int id)
	{
		String model = modelOf(ccType);
		return id > 0 ? model + "@" + id : model;
	}

	/**
	 * Model whose firmware serves the device type, "" for an unknown type.
	 */
	public String getFWDefByCCType(int ccType)
	{
		return modelOf(ccType);
	}

	/**
	 * Template folder of a model: named after the model, "" for an unknown one.
	 */
	public String getTemplatePath(String modelName)
	{
		int at = modelName.lastIndexOf('@');
		return getCCType_byInstMdNM(modelName) < 0 ? "" : (at < 0 ? modelName : modelName.substring(0, at)).trim();
	}

	/**
	 * Definition of a device type. SNMP devices poll the OIDs of the PDU MIB; no other type
	 * defines backup, upgrade or SNMP data, so it gets an empty definition.
	 */
	public struct_DevDetail getDevdef(int ccType)
	{
		return ADschema_define.isSNMP_root(ccType) ? SNMP_DEF : NO_DEF;
	}
}
