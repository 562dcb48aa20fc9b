/*
 * Holds the proxy and server addresses of one device in package-private fields that classes in
 * jcc.manager fill in, with public getters for reading them back.
 */
package jcc.manager;

/**
 * Proxy parameters of a device. It is really POJO class.
 *
 */
public class ProxyParameter {
	/**
	 * 该数字代表代理的类型。
	 */
	int proxytype=0;
	int    vct=0;
	/**
	 * proxy server 所侦听的 IP 地址.
	 */
	String szDIP = "";
	/**
	 * proxy server 所侦听的 Port 区段.
	 */
	int    dpt=0;
	/**
	 *  文件伺服器 Port 地址
	 */
	int    fspt=0;
	/**
	 * 文件伺服器 IP 地址
	 */
	String szFSIP = "";
	/**
	 * 系统伺服器 Port 地址
	 */
	int    sspt=0;
	/**
	 * 系统伺服器 IP 地址
	 */
	String szSSIP = "";
	/**
	 * 管理伺服器 IP 地址
	 */
	String szMSIP = "";
	/**
	 * 管理伺服器 Port 地址
	 */
	int    mspt=0;
	/**
	 * Temperory define to hold parse data.
	 */
	String szTempIP = "";

	/**
	 * Https Port.
	 */
	int    httpsPort=0;
	/**
	 * Https IP.
	 */
	String szHttpsIP = "";

	/**
	 * Device version.
	 */
	String szDeviceSVID = "";
	
	/**
	 * Getters cover proxytype, vct and the DIP/DPT, FS, SS and MS pairs; szTempIP, the HTTPS pair
	 * and szDeviceSVID can be read only inside the package.
	 */
	public int getProxytype() {
		return proxytype;
	}
	
	public int getVct(){
		return vct;
	}

	public String getDIP() {
		return szDIP;
	}

	public int getDPT() {
		return dpt;
	}
	public String getFSIP() {
		return szFSIP;
	}
	public int getFSPT() {
		return fspt;
	}
	public String getSSIP() {
		return szSSIP;
	}
	public int getSSPT() {
		return sspt;
	}
	public String getMSIP() {
		return szMSIP;
	}
	public int getMSPT() {
		return mspt;
	}
	
	

}
