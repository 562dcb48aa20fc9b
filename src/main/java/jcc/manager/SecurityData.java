package jcc.manager;

/**
 * Connection ID and key pair handed to a viewer for one device, and whether they were sent to the
 * device yet.
 */
public class SecurityData {
	String szConnectID = "";
	String szPublicKey = "";
	String szPrivateKey = "";
	boolean bSend2DeviceFlag = false;
}
