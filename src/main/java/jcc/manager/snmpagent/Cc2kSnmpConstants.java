package jcc.manager.snmpagent;

import jcc.loglib.snmp.SNMPTrapSender;

/**
 * OIDs of the program's traps; the values are kept once, in SNMPTrapSender.
 */
public class Cc2kSnmpConstants {
	public static final String CC2K_Enterprise_OID = SNMPTrapSender.CC2K_Enterprise_OID;
	public static final String CC2K_TrapModelName_OID = SNMPTrapSender.CC2K_TrapModelName_OID;
	public static final String CC2K_TrapSeverity_OID = SNMPTrapSender.CC2K_TrapSeverity_OID;
	public static final String CC2K_TrapMessage_OID = SNMPTrapSender.CC2K_TrapMessage_OID;
}
