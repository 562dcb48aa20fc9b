package jcc.manager;

/**
 * Out-parameter filled by ServletUser and ThirdPartyUser for the web application.
 */
public class ServletData {
	public int iUserID, iDevStatus, iDevType, iDownPort, iDevAType, iDevAPort, iManagerPort, iDevServerHttpsPort;
	public int viewerDPT, viewerFSPT, viewerSSPT, viewerMSPT, viewerHttpsPT;
	public int serverDPT, serverFSPT;
	public int directDPT, directFSPT, directSSPT, directMSPT;
	public String szUserServerID, szDevIP, szDisplayIP, szModelName, szManagerIP, szDevServerID;
	public String szDevTmpPI, szDevTmpDIR, szDevTmpUPC, szDevTmpUSC;
	public String szDirectWebURL, szDirectWebSVID, szDirectDIP, szDirectTempIP, szDirectFSIP, szDirectSSIP, szDirectMSIP;
	public String szViewerDIP, szViewerTempIP, szViewerFSIP, szViewerSSIP, szViewerMSIP, szViewerHttpsIP, szViewerStartupParam;
	public String szServerDIP, szServerTempIP, szServerFSIP;
}
