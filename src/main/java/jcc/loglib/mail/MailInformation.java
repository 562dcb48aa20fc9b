/*
 * Holds one outgoing mail: optional SMTP settings, credentials, sender, reply-to, recipients,
 * subject and body. Constructors and setters clean input as they store it: ports fall back to 25,
 * null strings become empty, and recipient text becomes an array of addresses that each pass
 * ValidateEmail, or null if any fails. MailSender reads an instance through the getters once it
 * leaves the MailManager queue.
 */
package jcc.loglib.mail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailInformation {
	/**
	 * Content-type codes accepted by setContentype; any other code is stored as PLAIN.
	 */
	public static final int PLAIN = 0;
	public static final int HTML = 1;
	public static final int BASE64 = 2;
	
	public static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
	
	/**
	 * Stays empty unless set; the sender uses these per-mail settings only when this host has two
	 * or more characters, else its default server.
	 */
	private String smtpHost = "";
	private int smtpPort = 25;
	private boolean smtpSSL = false;
	private boolean authen = false;
	
	private String m_authenticator = "";
	private String m_password = "";
	
	private String m_from = "";
	private String m_reply = "";
	/**
	 * Null means no usable recipients: missing, blank, or some address failed validation.
	 */
	private String[] m_recipients;
	private String m_subject = "";
	private String m_message = "";
	/**
	 * Optional shorter text; when non-empty the sender logs it on failure instead of the full
	 * message.
	 */
	private String m_coremessage = "";
	private int m_contenttype = PLAIN;
	
	/**
	 * Recipient text loses spaces and CRLF pairs, is kept whole if it validates as one address,
	 * and is otherwise split on commas and then on semicolons, where one failing part makes the
	 * list null. For example, two valid addresses joined by ", " lose the space, fail as a whole,
	 * and split into a two-element array.
	 */
	public MailInformation(String to, String sub, String text) {
		if(to == null)
			m_recipients = null;
		else {
			String checkto = to.replace(" ", "");
			checkto = checkto.replace("\r\n", "");
			if(checkto.length() < 1)
				m_recipients = null;
			else {
				if(ValidateEmail(checkto)) {
					m_recipients = new String [] {checkto};
				}
				else {
					if(checkto.indexOf(",") > 0) {
						String[] tmp = checkto.split(",");
						m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								m_recipients = null;
								break;
							}
							m_recipients[i] = tmp[i];
						}
					}
					// Runs after the comma pass, so when both separators appear this split
					// replaces the comma result.
					if(checkto.indexOf(";") > 0) {
						String[] tmp = checkto.split(";");
						m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								m_recipients = null;
								break;
							}
							m_recipients[i] = tmp[i];
						}
					}
				}
			}
		}
		m_subject = sub;
		m_message = text;
		m_contenttype = PLAIN;
	}
	
	/**
	 * Recipients are parsed as in the three-argument form; from and reply are stored as given,
	 * without the check setFrom and setReply apply.
	 */
	public MailInformation(String from, String reply, String to, String sub, String text) {
		m_from = from;
		m_reply = reply;
		if(to == null)
			m_recipients = null;
		else {
			String checkto = to.replace(" ", "");
			checkto = checkto.replace("\r\n", "");
			if(checkto.length() < 1)
				m_recipients = null;
			else {
				if(ValidateEmail(checkto)) {
					m_recipients = new String [] {checkto};
				}
				else {
					if(checkto.indexOf(",") > 0) {
						String[] tmp = checkto.split(",");
						m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								m_recipients = null;
								break;
							}
							m_recipients[i] = tmp[i];
						}
					}
					if(checkto.indexOf(";") > 0) {
						String[] tmp = checkto.split(";");
						m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								m_recipients = null;
								break;
							}
							m_recipients[i] = tmp[i];
						}
					}
				}
			}
		}
		m_subject = sub;
		m_message = text;
		m_contenttype = PLAIN;
	}
	
	/**
	 * sa only enables authentication by being non-empty and must not be null; sl of zero means no
	 * SSL, any other value SSL. Ports 1 to 65534 are kept and anything else becomes 25, so 0 or
	 * 70000 both give 25.
	 */
	public MailInformation(String sh, int sp, String sa, int sl, String ac, String pw, String frm, String rply, String to, String sub, String text) {
		smtpHost = sh;
		smtpPort = sp;
		if(sp > 0 && sp < 65535) {
			smtpPort = sp;
		}
		else {
			smtpPort = 25;
		}
		if(sa.length() > 0) {
			authen = true;
		}
		else {
			authen = false;
		}
		if(sl == 0) {
			smtpSSL = false;
		}
		else {
			smtpSSL = true;
		}
		
		m_authenticator = ac;
		m_password = pw;
		
		m_from = frm;
		m_reply = rply;
		
		if(to == null)
			m_recipients = null;
		else {
			String checkto = to.replace(" ", "");
			checkto = checkto.replace("\r\n", "");
			if(checkto.length() < 1)
				m_recipients = null;
			else {
				if(ValidateEmail(checkto)) {
					m_recipients = new String [] {checkto};
				}
				else {
					if(checkto.indexOf(",") > 0) {
						String[] tmp = checkto.split(",");
						m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								m_recipients = null;
								break;
							}
							m_recipients[i] = tmp[i];
						}
					}
					if(checkto.indexOf(";") > 0) {
						String[] tmp = checkto.split(";");
						m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								m_recipients = null;
								break;
							}
							m_recipients[i] = tmp[i];
						}
					}
				}
			}
		}
		m_subject = sub;
		m_message = text;
		m_contenttype = PLAIN;
	}
	
	/**
	 * Recipients are copied element by element with no validation, so to must be non-null and its
	 * entries reach the sender unchecked; contenttype stays PLAIN.
	 */
	public MailInformation(String sh, int sp, String sa, int sl, String ac, String pw, String frm, String rply, String[] to, String sub, String text) {
		smtpHost = sh;
		smtpPort = sp;
		if(sp > 0 && sp < 65535) {
			smtpPort = sp;
		}
		else {
			smtpPort = 25;
		}
		if(sa.length() > 0) {
			authen = true;
		}
		else {
			authen = false;
		}
		if(sl == 0) {
			smtpSSL = false;
		}
		else {
			smtpSSL = true;
		}
		
		m_authenticator = ac;
		m_password = pw;
		
		m_from = frm;
		m_reply = rply;
		
		m_recipients = new String [to.length];
		for(int i = 0; i < to.length; i++) {
			m_recipients[i] = to[i];;
		}
		m_subject = sub;
		m_message = text;
		m_contenttype = PLAIN;
	}
	
	/**
	 * Stores contenttype directly, without the mapping of unknown codes that setContentype
	 * applies.
	 */
	public MailInformation(String sh, int sp, String sa, int sl, String ac, String pw, String frm, String rply, String[] to, String sub, String text, int contenttype) {
		smtpHost = sh;
		smtpPort = sp;
		if(sp > 0 && sp < 65535) {
			smtpPort = sp;
		}
		else {
			smtpPort = 25;
		}
		if(sa.length() > 0) {
			authen = true;
		}
		else {
			authen = false;
		}
		if(sl == 0) {
			smtpSSL = false;
		}
		else {
			smtpSSL = true;
		}
		
		m_authenticator = ac;
		m_password = pw;
		
		m_from = frm;
		m_reply = rply;
		
		m_recipients = new String [to.length];
		for(int i = 0; i < to.length; i++) {
			m_recipients[i] = to[i];;
		}
		m_subject = sub;
		m_message = text;
		m_contenttype = contenttype;
	}
	
	public String getSMTPHOST() {
		return this.smtpHost;
	}
	
	public void setSMTPHOST(String host) {
		if(host != null)
			this.smtpHost = host;
		else
			this.smtpHost = "";
	}
	
	/**
	 * Returns text because the sender puts the port straight into the mail properties and compares
	 * it with "465" and "587".
	 */
	public String getSMTPPORT() {
		if(this.smtpPort > 0 && this.smtpPort < 65535) {
			return String.valueOf(this.smtpPort);
		}
		else {
			return "25";
		}
	}
	
	public void setSMTPPORT(int port) {
		if(port > 0 && port < 65535) {
			this.smtpPort = port;
		}
		else {
			this.smtpPort = 25;
		}
	}
	
	public boolean getSMTPAUTH() {
		return this.authen;
	}
	
	public void setSMTPAUTH(String sa) {
		if(sa.length() > 0) {
			this.authen = true;
		}
		else {
			this.authen = false;
		}
	}
	
	public boolean getSMTPSSL() {
		return this.smtpSSL;
	}
	
	public void setSMTPSSL(int sl) {
		if(sl == 0) {
			this.smtpSSL = false;
		}
		else {
			this.smtpSSL = true;
		}
	}
	
	public String getAuthUsername() {
		return this.m_authenticator;
	}
	
	public void setAuthUsername(String u) {
		if(u != null)
			this.m_authenticator = u;
		else
			this.m_authenticator = "";
	}
	
	public String getPassword() {
		return this.m_password;
	}
	
	public void setPassword(String p) {
		if(p != null)
			this.m_password = p;
		else
			this.m_password = "";
	}
	
	public String getSubject() {
		return this.m_subject;
	}
	
	public void setSubject(String sub) {
		if(sub != null)
			this.m_subject = sub;
		else
			this.m_subject = "";
	}
	
	public String getCoreMessage() {
		return this.m_coremessage;
	}
	
	public void setCoreMessage(String text) {
		if(text != null)
			this.m_coremessage = text;
		else
			this.m_coremessage = "";
	}
	
	public String getMessage() {
		return this.m_message;
	}
	
	public void setMessage(String text) {
		if(text != null)
			this.m_message = text;
		else
			this.m_message = "";
	}
	
	public int getContenttype() {
		return this.m_contenttype;
	}
	
	/**
	 * Codes other than PLAIN, HTML and BASE64 fall back to PLAIN, e.g. 7 is stored as 0.
	 */
	public void setContentype(int type) {
		switch(type) {
		case PLAIN:
			this.m_contenttype = PLAIN;
			break;
		case HTML:
			this.m_contenttype = HTML;
			break;
		case BASE64:
			this.m_contenttype = BASE64;
			break;
		default:
			this.m_contenttype = PLAIN;
			break;
		}
	}
	
	public String getFrom() {
		return this.m_from;
	}
	
	/**
	 * An address failing ValidateEmail is stored as empty, which makes the sender use its default
	 * from address for both sender and reply-to.
	 */
	public void setFrom(String s) {
		if(ValidateEmail(s))
			this.m_from = s;
		else
			this.m_from = "";
	}
	
	public String getReply() {
		return this.m_reply;
	}
	
	public void setReply(String s) {
		if(ValidateEmail(s))
			this.m_reply = s;
		else
			this.m_reply = "";
	}
	
	/**
	 * Returns the field itself, so a caller changing the array changes this mail's recipients.
	 */
	public String[] getRecipients() {
		return this.m_recipients;
	}
	
	/**
	 * Parses as the constructors do, except a failing part in the semicolon pass returns at once.
	 */
	public void setRecipients(String to) {
		if(to == null)
			this.m_recipients = null;
		else {
			String checkto = to.replace(" ", "");
			checkto = checkto.replace("\r\n", "");
			if(checkto.length() < 1)
				this.m_recipients = null;
			else {
				if(ValidateEmail(checkto)) {
					this.m_recipients = new String [] {checkto};
				}
				else {
					if(checkto.indexOf(",") > 0) {
						String[] tmp = checkto.split(",");
						this.m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								this.m_recipients = null;
								break;
							}
							this.m_recipients[i] = tmp[i];
						}
					}
					if(checkto.indexOf(";") > 0) {
						String[] tmp = checkto.split(";");
						this.m_recipients = new String[tmp.length];
						for(int i = 0; i < tmp.length; i++) {
							if(ValidateEmail(tmp[i]) == false) {
								this.m_recipients = null;
								return;
							}
							this.m_recipients[i] = tmp[i];
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every entry must validate; the first failure, a null array or an empty one leaves the list
	 * null.
	 */
	public void setRecipients(String[] to) {
		if(to != null && to.length > 0) {
			this.m_recipients = new String[to.length];
			for(int i = 0; i < to.length; i++) {
				if(ValidateEmail(to[i]) == false) {
					this.m_recipients = null;
					return;
				}
				this.m_recipients[i] = to[i];
			}
		}
		else {
			this.m_recipients = null;
		}
	}
	
	/**
	 * The pattern needs word characters, optionally joined by single -, + or . marks, before the
	 * @, and a domain with at least one dot, so a host without a dot fails, as do null and empty
	 * input. The pattern is compiled on every call.
	 */
	private boolean ValidateEmail(String strEmail) {
		if(strEmail == null || strEmail.length() < 1) {
			return false;
		}
        Pattern login=Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher mlogin=login.matcher(strEmail);
        if (mlogin.matches()) {
            return true; 
        }
        else {
        	return false;
        }
	}
}
