package jcc.manager;

/**
 * One message of a session's message board.
 */
public class MessageRecord {
	public String senderinfo;
	public String receivers;
	public String message;
	public String datetime;
	public boolean ownerflag = false;

	public MessageRecord(String senderinfo, String receivers, String message, String datetime) {
		this.senderinfo = senderinfo;
		this.receivers = receivers;
		this.message = message;
		this.datetime = datetime;
	}
}
