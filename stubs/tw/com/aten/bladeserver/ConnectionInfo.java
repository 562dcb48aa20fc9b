package tw.com.aten.bladeserver;

/**
 * Stand-in for the connection settings of the maker's blade-server library: address, login and,
 * for Telnet, the login and password prompts.
 */
public class ConnectionInfo {
	public String ip;
	public int port;
	public String user;
	public String psw;
	public String userFld = "login:";
	public String pswFld = "Password:";

	public ConnectionInfo(String ip, int port, String user, String psw) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.psw = psw;
	}

	public ConnectionInfo(String ip, int port, String user, String psw, String userFld, String pswFld) {
		this(ip, port, user, psw);
		this.userFld = userFld;
		this.pswFld = pswFld;
	}
}
