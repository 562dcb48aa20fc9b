/*
 * Holds one process-wide set of SMTP and SNMP settings and sends single plain-text mails through
 * JavaMail. Callers take the shared object from getInstance, load settings with init or
 * updateSMTPSettings, then call sendMessage, which rebuilds its session properties from the
 * current settings on every send. Host, port, SSL flag, language, sender and SNMP info are static
 * fields, while the auth flag and credentials live on the instance, so through getInstance they
 * act as one shared configuration.
 */
package jcc.loglib.mail;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import jcc.auth.Server_info_SNMP;

public class SMTPClient {
	Session session;
	private static String smtpHost="smtp.example";
	private static int smtpPort=25;
	/**
	 * Zero means plain SMTP; any other value turns TLS on, as getSMTPSSL shows.
	 */
	private static int smtpssl=0;
	private static int smtplang=0;
	private static String smtpfrom="alerts@smtp.example";
	private static String smtpUsername="mailuser";
	private static String smtpPassword="PASSWORD_PLACEHOLDER";
	private static Server_info_SNMP  snmpinfo=null;
	public boolean getSMTPSSL(){
		if(smtpssl==0)
			return false;
		else
			return true;
	}
	public int getSMTPLANG(){
		return smtplang;
	}
	public boolean getSMTPAUTH(){
		return authen;
	}
	public String getSMTPFROM(){
		return smtpfrom;
	}
	public String getUsername(){
		return m_authenticator;
	}
	public String getPassword(){
		return m_password;
	}
	String toAddress = "fred@example.com";
	public static String fromAddress = "test@example.com";
	public static String fromName = "Test App";
	String messageSubject;
	String messageBody1;
	private boolean authen=false;
	private String m_authenticator="";
	private String m_password="";
	/**
	 * Created when the class loads; getInstance hands out this same object every time.
	 */
	private static SMTPClient smtpclient=new SMTPClient();
	public static SMTPClient getInstance(){
		return smtpclient;
	}
	/**
	 * Same as updateSMTPSettings except that it also stores the SNMP info; it always returns 0.
	 */
	public int init(String host,boolean auth, String user,String pass,int port,int ssl,String from,int lang,Server_info_SNMP snmpinfo1){
		smtpHost=host;
		smtpPort=port;
		smtpssl=ssl;
		this.authen=auth;
		this.m_authenticator=user;
		this.m_password=pass;
		smtpfrom=from;
		smtplang=lang;
		snmpinfo=snmpinfo1;
		return 0;
	}
	int sendMessage(String to,int lang,String subject,String msg){
		
		Properties props=new Properties();
		props.put("mail.smtp.host",smtpHost);
		props.put("mail.smtp.port",String.valueOf(smtpPort));
		props.put("mail.smtp.auth",String.valueOf(authen));
		// Port 465 gets implicit TLS (mail.smtp.ssl.enable); any other port, e.g. 587 or 25,
		// upgrades with STARTTLS instead.
		if(getSMTPSSL())
			props.put(smtpPort==465?"mail.smtp.ssl.enable":"mail.smtp.starttls.enable","true");
		// Copied into final locals so the anonymous Authenticator captures the credentials as they
		// stand for this send.
		final String user=m_authenticator;
		final String pass=m_password;
		// Session.getInstance builds a new session each call, so changed settings apply on the
		// next send; with auth off no authenticator is attached.
		session=Session.getInstance(props,authen?new Authenticator(){
			protected PasswordAuthentication getPasswordAuthentication(){
				return new PasswordAuthentication(user,pass);
			}
		}:null);
		Message  message=new MimeMessage(session);
		toAddress=to;
		messageSubject=subject;
		try{
			// The personal-name form of InternetAddress can throw UnsupportedEncodingException,
			// which maps to -3.
			message.setFrom(new InternetAddress(smtpfrom,fromName));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
			message.setSubject(messageSubject);
			message.setText(msg);
			message.setSentDate(new Date());
			Transport.send(message);
			
		}catch(AddressException e){
			return -1;
		}catch(MessagingException ex){
			return -2;
		}catch(UnsupportedEncodingException exx){
			return -3;
		}
		return 0;
	}
	public Server_info_SNMP getSNMPInfo(){
		return snmpinfo;
	}
	public void updateSNMPSetting(Server_info_SNMP snmpinfo1){
		snmpinfo=snmpinfo1;
	}
	public void updateSMTPSettings(String host,boolean auth, String user,String pass,int port, int ssl, String from,int lang){
		smtpHost=host;
		smtpPort=port;
		smtpssl=ssl;
		this.authen=auth;
		this.m_authenticator=user;
		this.m_password=pass;
		smtpfrom=from;
		smtplang=lang;
	}
	public String getServerIP(){
		return smtpHost;
	}
	public int getServerPort(){
		return smtpPort;
	}
	public static void main(String[] args) {
	}
}
