package jcc.manager;

/**
 * An online user that messages can be sent to: "uid@serverID" and "name@clientIP".
 */
public class MessageUser {
	public String msgUserID;
	public String msgUserName;
}
