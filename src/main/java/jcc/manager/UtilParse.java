package jcc.manager;

import java.util.HashMap;

import jcc.webapp.admin.common.AUUtil;

/**
 * One request to another server's web application (/ccadmin/mgrsvr.srv) on behalf of a session,
 * posted through UtilSend. The reply is a list of KEY=value lines read back with getValue.
 */
public class UtilParse
{
	private String address;
	private int port;
	private String request;
	private HashMap<String, String> values = new HashMap<String, String>();

	public UtilParse(int type, int session, String username, String password, String mac,
			String address, int port)
	{
		this.address = address;
		this.port = port;
		request = "type=" + type + "&SID=" + session + "&USERNAME=" + AUUtil.urlencode(username)
				+ "&PASSWORD=" + AUUtil.urlencode(password) + "&MAC=" + mac;
	}

	public UtilParse(int type, int session, String username, String password, String mac,
			String address, int port, String itemdata, String bindata)
	{
		this(type, session, username, password, mac, address, port);
		request += "&ITEM=" + AUUtil.urlencode(itemdata) + "&BIN=" + AUUtil.urlencode(bindata);
	}

	public UtilParse(int type, int session, String username, String password, String mac,
			String address, int port, int sockettype, int userlevel)
	{
		this(type, session, username, password, mac, address, port);
		request += "&SOCKTYPE=" + sockettype + "&LEVEL=" + userlevel;
	}

	public UtilParse(int type, int session, String username, String password, String mac,
			String address, int port, String itemdata, String bindata, int ver, int des)
	{
		this(type, session, username, password, mac, address, port, itemdata, bindata);
		request += "&VER=" + ver + "&DES=" + des;
	}

	public UtilParse(int port, String address, int session, String username, String dcname,
			String password, int operation, int param, int delay)
	{
		this.address = address;
		this.port = port;
		request = "type=22&SID=" + session + "&USERNAME=" + AUUtil.urlencode(username)
				+ "&PASSWORD=" + AUUtil.urlencode(password) + "&DCNAME=" + AUUtil.urlencode(dcname)
				+ "&OP=" + operation + "&PARAM=" + param + "&DELAY=" + delay;
	}

	/**
	 * Posts the request and returns the URL-decoded reply, or "" when the server cannot be reached.
	 */
	private String post(String extra)
	{
		String url = address.indexOf(":") > -1 ? "https://[" + address + "]:" + port
				: "https://" + address + ":" + port;
		UtilSend send = new UtilSend();
		if (send.initPostConnection(url + "/ccadmin/mgrsvr.srv") < 0)
			return "";
		return AUUtil.urldecode(send.postDataRemote(request + extra));
	}

	public String PostComm()
	{
		return post("");
	}

	public String PostOPComm()
	{
		return post("");
	}

	public String PostReduntOPComm()
	{
		return post("");
	}

	public String PostPowerOPComm()
	{
		return post("");
	}

	public String PostWebURLComm(int height)
	{
		return post("&HEIGHT=" + height);
	}

	public void setValue(String reply)
	{
		values.clear();
		for (String line : reply.split("[\r\n&]+"))
		{
			int eq = line.indexOf('=');
			if (eq > 0)
				values.put(line.substring(0, eq), line.substring(eq + 1));
		}
	}

	/**
	 * Returns "" for a key the reply did not hold.
	 */
	public String getValue(String key)
	{
		String value = values.get(key);
		return value == null ? "" : value;
	}
}
