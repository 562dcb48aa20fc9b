package jcc.manager;

/**
 * One device port as a viewer sees it: IDs, names, the addresses and ports to reach it and its
 * login and blade settings.
 */
public class PortInfo {
	public String szDID = "", szMac = "", szPortID = "", szPortName = "", szDeviceName = "", szCascadeName = "";
	public String szModelName = "", szUserName = "", szUAR = "", szDIP = "", szFSIP = "", szSSIP = "", szMSIP = "";
	public String szLoginName = "", szLoginPSW = "", szBladeHotKey = "", szBladeNumbers = "", szApndixInfo = "";
	public int viewerType, iVCT, iDJCP, iDJLP, iFSPT, iSSPT, iMSPT, iUAR, iGenericFlag, sysMacroID;
	public byte[] mac = new byte[6];
}
