/*
 * Holds one launcher's identity and connection fields, plus the SocketUser attached to it through
 * a setter and getter.
 */
package jcc.manager;

public class Launcher
{
	//data member
	int uid=0;
	int vid=0;
	byte[] sip;
	String szSIP;
	byte[] uip;
	String szUIP;
	byte[] un;
	String szName;
	byte[] psw;
	String szPSW;
	String szSVID;
	int remotePort=0;
	String remoteIP="";
	SocketUser user;

	void setSocketUser(SocketUser u)
	{
		this.user=u;
	}

	SocketUser getSocketUser()
	{
		return user;
	}
}
