/*
 * Background worker that drains the MailManager queue forever, one mail per pass. For each mail it
 * takes server settings from the mail when its host is set, else from SMTPClient's defaults,
 * builds JavaMail properties for plain, STARTTLS or SSL-on-connect sending, and calls sendmail. A
 * failed SSL attempt is retried once in the other SSL mode, and a final failure is logged as a
 * timeout or a general failure.
 */
package jcc.loglib.mail;

import com.sun.mail.util.MailSSLSocketFactory;

import java.util.Date;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import jcc.loglib.LogInfo;
import jcc.loglib.utility.InstallCert;

public class MailSender extends Thread {
	MailManager m_manager;
	/**
	 * Set in run before each send and read by the anonymous Authenticator in sendmail, so they
	 * hold the credentials of the mail being sent.
	 */
	private String str_authenticator;
	private String str_password;

	/**
	 * Starts a separate Thread wrapping this object, so run executes on that new thread while this
	 * object itself is never started.
	 */
	MailSender(MailManager mailmanager) {
		m_manager = mailmanager;
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Returns 100 on success, -1 when the failure text contains "timed out", and -2 otherwise,
	 * including authentication failures. The body always goes out as a single UTF-8 HTML part.
	 */
	private int sendmail(Properties props, boolean auth, String subject, String message, String sender, String[] recipient, String reply) {
		try {
			Session session;
			if (auth) {
				session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(str_authenticator, str_password);
					}
				});
			} else {
				session = Session.getInstance(props, null);
			}
			session.setDebug(false);

			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(sender));

			InternetAddress[] addressTo = new InternetAddress[recipient.length];
			for (int i = 0; i < recipient.length; i++) {
				addressTo[i] = new InternetAddress(recipient[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, addressTo);

			InternetAddress[] addressReply = new InternetAddress[1];
			addressReply[0] = new InternetAddress(reply);
			msg.setReplyTo(addressReply);

			msg.setSubject(subject, "UTF-8");
			MimeMultipart mp = new MimeMultipart();

			BodyPart mbp = new MimeBodyPart();
			mbp.setContent(message, "text/html;charset=UTF-8");
			mp.addBodyPart(mbp);

			msg.setContent(mp);

			msg.setSentDate(new Date());

			// JavaMail looks up providers and content handlers through the context class loader,
			// so it is pointed at this class's loader before sending.
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			Transport.send(msg);

			return 100;
		} catch (AuthenticationFailedException a) {
			a.printStackTrace();
			return -2;
		} catch (MessagingException e) {
			e.printStackTrace();
			try {
				// The timeout text is read from the nested exception; when there is none, the
				// resulting NullPointerException lands in the inner catch and gives -2.
				if ((e != null) && (e.getNextException().getMessage().indexOf("timed out") > -1)) {
					return -1;
				}
			} catch (Exception e2) {
				return -2;
			}

			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			if (e != null) {
				if (e.toString().indexOf("timed out") > -1)
					return -1;
				return -2;
			}
		}
		return -2;
	}

	public void run() {
		int sendfail = 0;
		MailInformation mailInfo = null;
		int isSSL = 0;
		while (true) {
			try {
				// poll until a mail with a usable SMTP host arrives, then handle that one mail
				while (true) {
					// Null after the one-second idle wait breaks out so the outer loop polls
					// again.
					mailInfo = (MailInformation) m_manager.getFromQ();
					if (mailInfo == null) {
						break;
					}
					Properties props = new Properties();

					System.setProperty("sun.net.inetaddr.ttl", "0");
					String sendPort = "25";
					String sendHost = "";
					int nRet = 0;
					str_authenticator = "";
					str_password = "";

					String sender = mailInfo.getFrom();
					String reply = mailInfo.getReply();
					String[] recipient = mailInfo.getRecipients();
					String subject = mailInfo.getSubject();
					String message = mailInfo.getMessage();
					boolean authen = false;
					boolean isSSL2 = false;

					SMTPClient tc = SMTPClient.getInstance();
					mailInfo.getContenttype();
					// A host of two or more characters selects the mail's own settings; otherwise
					// SMTPClient's defaults apply, and a missing or one-character default host
					// drops the mail via continue and polls again.
					if (mailInfo.getSMTPHOST().length() > 1) {
						sendHost = mailInfo.getSMTPHOST();
						sendPort = mailInfo.getSMTPPORT();
						authen = mailInfo.getSMTPAUTH();
						isSSL2 = mailInfo.getSMTPSSL();
						str_authenticator = mailInfo.getAuthUsername();
						str_password = mailInfo.getPassword();
						if ((sender == null) || (sender.length() < 1)) {
							sender = tc.getSMTPFROM();
							reply = tc.getSMTPFROM();
						}
					} else {
						sendHost = tc.getServerIP();
						if ((sendHost == null) || (sendHost.length() < 2)) {
							continue;
						}

						sendPort = String.valueOf(tc.getServerPort());
						authen = tc.getSMTPAUTH();
						isSSL2 = tc.getSMTPSSL();
						str_authenticator = tc.getUsername();
						str_password = tc.getPassword();
						if ((sender == null) || (sender.length() < 1)) {
							sender = tc.getSMTPFROM();
							reply = tc.getSMTPFROM();
						}
					}

					boolean isSSL465 = false;
					boolean isSSL587 = false;

					props.put("mail.smtp.host", sendHost);
					props.put("mail.smtp.port", sendPort);
					props.put("mail.smtp.auth", String.valueOf(authen));

					// The port picks the SSL setup: 587 uses STARTTLS, 465 connects over SSL, and
					// any other port with SSL set is handled like 587.
					if (sendPort.equals("465")) {
						isSSL465 = true;
						isSSL587 = false;
					}
					if (sendPort.equals("587")) {
						isSSL587 = true;
						isSSL465 = false;
					}

					if (isSSL2) {
						if (isSSL587) {
							props.setProperty("mail.smtp.socketFactory.port", sendPort);
							props.put("mail.smtp.ssl.checkserveridentity", "false");
							props.put("mail.smtp.ssl.trust", "*");
							props.put("mail.smtp.ssl.socketFactory.port", sendPort);

							props.put("mail.smtp.starttls.enable", "true");
							props.setProperty("mail.smtp.socketFactory.fallback", "false");

							MailSSLSocketFactory sf = new MailSSLSocketFactory();
							sf.setTrustAllHosts(true);
							props.put("mail.smtp.ssl.socketFactory", sf);
						} else if (isSSL465) {
							System.setProperty("sun.net.inetaddr.ttl", "0");
							InstallCert.getKeyFile(sendHost, Integer.parseInt(sendPort));
							System.setProperty("javax.net.ssl.trustStore", "jssecacerts");

							props.setProperty("mail.smtp.ssl.enable", "true");
							props.setProperty("mail.smtp.socketFactory.port", sendPort);
							props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
							props.setProperty("mail.smtp.socketFactory.fallback", "false");

							props.setProperty("mail.smtp.connectiontimeout", "20000");
							props.setProperty("mail.smtp.timeout", "20000");
						} else {
							props.setProperty("mail.smtp.socketFactory.port", sendPort);
							props.put("mail.smtp.ssl.checkserveridentity", "false");
							props.put("mail.smtp.ssl.trust", "*");
							props.put("mail.smtp.ssl.socketFactory.port", sendPort);

							props.put("mail.smtp.starttls.enable", "true");
							props.setProperty("mail.smtp.socketFactory.fallback", "false");

							MailSSLSocketFactory sf = new MailSSLSocketFactory();
							sf.setTrustAllHosts(true);
							props.put("mail.smtp.ssl.socketFactory", sf);
						}

					}

					// Applied to every first attempt, giving 20-second connect and read timeouts.
					props.setProperty("mail.smtp.connectiontimeout", "20000");

					props.setProperty("mail.smtp.timeout", "20000");

					nRet = sendmail(props, authen, subject, message, sender, recipient, reply);
					// A failure without SSL is logged as a general failure even when it timed out;
					// with SSL it sets isSSL so the retry below runs.
					if (nRet < 0) {
						if (isSSL2) {
							isSSL = 1;
						}
						else {
							sendfail = 2;
						}
					}

					// retry with the other SSL mode
					if (isSSL == 1) {
						// The retry swaps modes: a first try on 465 retries with STARTTLS, any
						// other port retries with SSL on connect. Only the retry's result decides
						// the log: -1 a timeout, -2 a failure, 100 nothing.
						Properties props2 = new Properties();
						props2.put("mail.smtp.host", sendHost);
						props2.put("mail.smtp.port", sendPort);
						props2.put("mail.smtp.auth", String.valueOf(authen));

						System.setProperty("sun.net.inetaddr.ttl", "0");

						if (isSSL465) {
							props2.setProperty("mail.smtp.socketFactory.port", sendPort);
							props2.put("mail.smtp.ssl.checkserveridentity", "false");
							props2.put("mail.smtp.ssl.trust", "*");
							props2.put("mail.smtp.ssl.socketFactory.port", sendPort);

							props2.put("mail.smtp.starttls.enable", "true");
							props2.setProperty("mail.smtp.socketFactory.fallback", "false");

							MailSSLSocketFactory sf = new MailSSLSocketFactory();
							sf.setTrustAllHosts(true);
							props2.put("mail.smtp.ssl.socketFactory", sf);
						} else {
							System.setProperty("sun.net.inetaddr.ttl", "0");
							InstallCert.getKeyFile(sendHost, Integer.parseInt(sendPort));
							System.setProperty("javax.net.ssl.trustStore", "jssecacerts");

							props2.setProperty("mail.smtp.ssl.enable", "true");
							props2.setProperty("mail.smtp.socketFactory.port", sendPort);
							props2.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
							props2.setProperty("mail.smtp.socketFactory.fallback", "false");
							props2.setProperty("mail.smtp.connectiontimeout", "20000");
							props2.setProperty("mail.smtp.timeout", "20000");
						}

						props2.setProperty("mail.smtp.connectiontimeout", "20000");

						props2.setProperty("mail.smtp.timeout", "20000");

						nRet = sendmail(props2, authen, subject, message, sender, recipient, reply);
						if (nRet == -1) {
							sendfail = 1;
						}
						else if (nRet < -1) {
							sendfail = 2;
						}
					}
					// Only one mail is handled per outer pass, so the failure flags below belong
					// to that mail.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception thrown outside sendmail counts as a timeout only when its text says
				// "timed out" and a mail was taken; otherwise it is a failure.
				if (e != null) {
					if ((e.toString().indexOf("timed out") > -1) && (mailInfo != null))
						sendfail = 1;
					else {
						sendfail = 2;
					}
				} else {
					sendfail = 2;
				}
			}

			// The log entry carries the recipients joined by ";" and the core message when one is
			// set, else the full message.
			if (sendfail > 0) {
				LogInfo em_log = new LogInfo();

				String receipent = "";
				for (int i = 0; i < mailInfo.getRecipients().length; i++) {
					receipent = receipent + mailInfo.getRecipients()[i] + ";";
				}
				if (receipent.length() > 1) {
					// Drops the trailing separator, e.g. "a;b;" becomes "a;b".
					receipent = receipent.substring(0, receipent.length() - 1);
				}
				mailInfo.getMessage();
				String logmessage = "";
				if (mailInfo.getCoreMessage().length() < 1) {
					logmessage = mailInfo.getMessage();
				} else {
					logmessage = mailInfo.getCoreMessage();
				}
				em_log.addParameters(receipent, 0);
				em_log.addParameters(logmessage, 0);

				if (sendfail == 1)
					em_log.putlog(LogInfo.EVENT_SYSTEM_SEND_EMAIL_TIMEOUT, em_log.mParameters);
				else if (sendfail == 2) {
					em_log.putlog(LogInfo.EVENT_SYSTEM_SEND_EMAIL_FAIL, em_log.mParameters);
				}

			}

			// Both flags return to zero so the next mail starts without a pending failure or
			// retry.
			sendfail = 0;
			isSSL = 0;
		}
	}
}
