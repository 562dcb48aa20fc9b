package jcc;

import java.util.Arrays;

import jcc.loglib.snmp.SNMPTrapSender;

/**
 * Product constants shared by the server and its utility.
 */
public class CC_def
{
	/** Model name as the licence key carries it: the trap model name, zero-padded to 16 bytes. */
	public static final byte[] MODEL_NAME = Arrays.copyOf(SNMPTrapSender.CC2K_TrapModelName.getBytes(), 16);

	/** Server versions, other than the running one, whose backups may be restored. */
	public static final String[] VerSrv_CanImport_Set = new String[0];
}
