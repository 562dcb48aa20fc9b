/*
 * Sends email over SMTP with JavaMail, building a one-part UTF-8 MIME message from recipients,
 * subject, body, sender and reply-to address. Connection settings are public fields, set directly
 * or through the five-argument constructor, and the ssl flag decides whether sendmail adds
 * secure-transport properties. sendmail builds the Properties and hands them to the private
 * sendemail, which turns every failure into a negative code. When ssl is on and that first try
 * fails, sendmail rebuilds the properties for the other secure mode and tries once more.
 * sendSSLMessage is a separate path that always connects through an SSL socket factory and lets
 * exceptions propagate.
 */
package jcc.loglib.utility;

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

public class UtilMail 
{
  public String SMTP_HOST_NAME = "";
  /**
   * Kept as a string: sendmail compares it literally with "465" and "587" and parses it with
   * Integer.parseInt only on the certificate paths, so it must be a plain decimal with no spaces.
   */
  public String SMTP_PORT      = "25";
  /**
   * Written as "true" or "false" into mail.smtp.auth; in sendemail it also decides whether the
   * session gets an Authenticator at all.
   */
  public boolean authen = false;
  
  /**
   * Username and password, handed back by every Authenticator this class creates.
   */
  public String m_authenticator = "";
  public String m_password = "";
  
  public static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
  /**
   * False by default and reset to false by the parameter constructor, so the secure modes and the
   * retry in sendmail need this field set after construction.
   */
  public boolean ssl = false;
	
  public UtilMail() {
	  
  }
  
  /**
   * Copies server and credential settings; ssl is always left false here.
   */
  public UtilMail(String host,String port,boolean auth,String username,String userpwd) {
	    SMTP_HOST_NAME = host;
	    SMTP_PORT = port;
	    authen = auth;
	    m_authenticator = username;
	    m_password = userpwd;
	    ssl = false;
  }
  
  /**
   * Connects with implicit SSL: the JDK SSLSocketFactory is used on SMTP_PORT and fallback is
   * "false", so no plain connection is tried if the handshake fails. The Authenticator is
   * registered whatever authen says; mail.smtp.auth decides whether it is consulted. Any
   * MessagingException, including a malformed address, reaches the caller.
   */
  public void sendSSLMessage(String recipients[], String subject, String  message ,  String from, String replyto,String Type) throws MessagingException {
          boolean debug = false;

          //Set the host smtp address
          Properties props = new Properties(); 
          props.put("mail.smtp.host", SMTP_HOST_NAME);
          props.put("mail.smtp.auth", String.valueOf(authen));
          props.put("mail.smtp.port", SMTP_PORT);
          props.put("mail.smtp.socketFactory.port", SMTP_PORT);
          props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
          props.put("mail.smtp.socketFactory.fallback", "false");
          // A sun.net.inetaddr.ttl of 0 is a JVM-wide setting that stops caching of successful DNS
          // lookups, so each send resolves SMTP_HOST_NAME again.
          System.setProperty("sun.net.inetaddr.ttl", "0");
          
          Session session = Session.getInstance(props,        
                                                new Authenticator() {            
                                                protected PasswordAuthentication getPasswordAuthentication() {               
                                                    return new PasswordAuthentication(m_authenticator, m_password);
                                                }        
                                                }); 
          session.setDebug(debug);   
          
          //Construct the mail message
          MimeMessage msg = new MimeMessage(session);  
          msg.setFrom(new InternetAddress(from));  
          InternetAddress[] toAddrs = new InternetAddress[recipients.length];  
          for (int i = 0; i <recipients.length; i++) {  
              toAddrs[i] = new InternetAddress(recipients[i]);  
          }  
          msg.setRecipients(Message.RecipientType.TO, toAddrs);
          InternetAddress[] address = {new InternetAddress(replyto)}; 
          msg.setReplyTo(address);
          
          MimeMultipart mp = new MimeMultipart();
          BodyPart html = new MimeBodyPart();
          
          // Only the exact lowercase string "html" selects text/html; "HTML" or any other value
          // gives text/plain, and a null Type throws NullPointerException before sending.
          if(Type.compareTo("html")==0)
        	  html.setContent(message, "text/html;charset=UTF-8");
          else
        	  html.setContent(message, "text/plain;charset=UTF-8");
          mp.addBodyPart(html);
          msg.setSubject(subject,"UTF-8");
          
          msg.setContent(mp);  
          msg.setSentDate(new Date());
          //Send the message  
          Transport.send(msg);

  }  

  /**
   * Returns 100 on success, -1 when the failure looks like a timeout and -2 for anything else,
   * including authentication failure; it never throws. Callers treat any value above zero as
   * success.
   */
  private int sendemail(Properties props ,boolean authen,String subject,String message,String from,
			                   String recipients[],String replyto){
	  int ret = -2;
      try { 
          Session session=null; 
          // With authen false the session has no Authenticator, so credentials are never offered.
          if(authen){
        	  session = Session.getInstance(props,        
        	                                                new Authenticator() {            
        	                                                protected PasswordAuthentication getPasswordAuthentication() {               
        	                                                    return new PasswordAuthentication(m_authenticator, m_password);
        	                                                }        
        	                                                });
          }
          else
        	  session = Session.getInstance(props,null);
          
          session.setDebug(false);
          MimeMessage msg = new MimeMessage(session);
          msg.setFrom(new InternetAddress(from));

          InternetAddress[] toAddrs = new InternetAddress[recipients.length];
          for (int i = 0; i < recipients.length; i++) 
              toAddrs[i] = new InternetAddress(recipients[i]);
  
          msg.setRecipients(Message.RecipientType.TO, toAddrs);
          InternetAddress[] address = {new InternetAddress(replyto)}; 
          msg.setReplyTo(address);
          msg.setSubject(subject,"UTF-8");
          MimeMultipart mp = new MimeMultipart();
          BodyPart html = new MimeBodyPart();
          // This path always sends the body as text/html, whatever type the caller of sendmail
          // passed.
          html.setContent(message, "text/html;charset=UTF-8");
          mp.addBodyPart(html);
          msg.setContent(mp);
          msg.setSentDate(new Date());
          Transport.send(msg);
          ret = 100;
          return ret;
      }
      catch (AuthenticationFailedException af){
    	  af.printStackTrace();
    	  ret = -2;
    	  return ret;
      }
      catch (MessagingException me){
    	  me.printStackTrace();
	      try{
	         // The timeout test reads the nested exception, e.g. a wrapped socket timeout whose
	         // message contains "timed out" gives -1. With no nested exception, or one without a
	         // message, the NullPointerException is caught below and the code becomes -2.
	         if(me!=null && me.getNextException().getMessage().indexOf("timed out")>-1)
	        	 ret = -1;
	         else
	        	 ret = -2;
	      }
	      catch(Exception ex){
	    	  ret = -2;  
	      }
	      return ret;
      }
      catch (Exception ex){
    	  ex.printStackTrace(); 
    	  if(ex!=null ){
                // For other exceptions the whole toString text is searched for "timed out".
                if(ex.toString().indexOf("timed out")>-1){
                      ret = -1;                 
                }
               else
                   ret = -2; 
    	  }
    	  else
    		  ret = -2;
    	  
    	  return ret;
      }
  }
  
  /**
   * Picks the transport mode from ssl and SMTP_PORT and throws Exception("Sending email failed")
   * when every attempt fails; with ssl false only one plain attempt is made. recipients[0] is
   * printed first, so an empty array throws ArrayIndexOutOfBoundsException before anything is
   * sent. Type is not passed on.
   */
  public void sendmail (String recipients[], String subject, 
          String  messages ,  String from, String replyto,String Type) throws Exception {
	
	  System.out.println("From address info : " + from);
      System.out.println("Send to address info : " + recipients[0]);
      int sslport = 0;
      int tlsport = 0;	  
	  Properties props =new Properties();
	  
	  System.setProperty("sun.net.inetaddr.ttl", "0");
	  props.put("mail.smtp.host", SMTP_HOST_NAME);
      props.put("mail.smtp.auth", String.valueOf(authen));
      props.put("mail.smtp.port", SMTP_PORT);
      // Both values are milliseconds, so connecting and each read give up after 20 seconds,
      // producing the error sendemail maps to -1.
      props.setProperty("mail.smtp.connectiontimeout", "20000");
      props.setProperty("mail.smtp.timeout", "20000");
  
      // Port matching is exact string equality: "465" selects implicit SSL, "587" STARTTLS, and
      // any other port with ssl on also goes to the STARTTLS branch.
      if(SMTP_PORT.equals("465"))
    	  sslport = 1;	  
      
      if(SMTP_PORT.equals("587"))
    	  tlsport = 1;
      
      if(ssl)
      {
          // STARTTLS upgrades the plain connection after the greeting, using a
          // MailSSLSocketFactory with setTrustAllHosts(true), mail.smtp.ssl.trust set to "*" and
          // server identity checking turned off.
          if(tlsport!=0)
          {
        	  	props.setProperty("mail.smtp.socketFactory.port", SMTP_PORT);
 		        props.put("mail.smtp.ssl.checkserveridentity", "false");
 	            props.put("mail.smtp.ssl.trust", "*");
 		        props.put("mail.smtp.ssl.socketFactory.port",SMTP_PORT);
 		        props.put("mail.smtp.starttls.enable", "true");
 		        props.setProperty("mail.smtp.socketFactory.fallback", "false");
 		        MailSSLSocketFactory sf = new MailSSLSocketFactory();
 		   		sf.setTrustAllHosts(true);
 		   		props.put("mail.smtp.ssl.socketFactory", sf);   
          }
          else
             if(sslport!=0)
             {
            	  System.setProperty("sun.net.inetaddr.ttl", "0");
            	  if(ssl==true){
            		  // InstallCert.getKeyFile runs before javax.net.ssl.trustStore is pointed at
            		  // the relative file jssecacerts; the property is JVM-wide and stays set for
            		  // later connections.
            		  InstallCert.getKeyFile(SMTP_HOST_NAME,Integer.parseInt(SMTP_PORT));
            		  System.setProperty("javax.net.ssl.trustStore", "jssecacerts");

            		  // mail.smtp.ssl.enable makes the connection TLS from the first byte, the way
            		  // a port 465 server expects.
            		  props.setProperty("mail.smtp.ssl.enable", "true");
	        		  props.setProperty("mail.smtp.socketFactory.port", SMTP_PORT); 
	        		  props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");  
	        		  props.setProperty("mail.smtp.socketFactory.fallback", "false");
	        		  props.setProperty("mail.smtp.connectiontimeout", "20000");
	        		  props.setProperty("mail.smtp.timeout", "20000");
            	  }
    		  
             }
             else
             {
		        props.setProperty("mail.smtp.socketFactory.port", SMTP_PORT);
		        props.put("mail.smtp.ssl.checkserveridentity", "false");
	            props.put("mail.smtp.ssl.trust", "*");
		        props.put("mail.smtp.ssl.socketFactory.port",SMTP_PORT);
		        props.put("mail.smtp.starttls.enable", "true");
		        props.setProperty("mail.smtp.socketFactory.fallback", "false");
		        MailSSLSocketFactory sf = new MailSSLSocketFactory();
		   		sf.setTrustAllHosts(true);
		   		props.put("mail.smtp.ssl.socketFactory", sf);
             }
      }
      
      int nret = sendemail(props,authen,subject,messages,from,recipients,replyto);
      // Either negative code, timeout or other, leads to the retry when ssl is on.
      if(nret < 0)
      {
    	  if(ssl==false)
    		  throw new Exception("Sending email failed");
    	  
    	  // retry once with the other secure connection mode
    	  if(sslport!=0)
    	  {
        	  //use ssl port 465
        	  props = new Properties();
        	  System.setProperty("sun.net.inetaddr.ttl", "0");
        	  props.put("mail.smtp.host", SMTP_HOST_NAME);
        	  props.put("mail.smtp.port", SMTP_PORT);
        	  props.put("mail.smtp.auth", String.valueOf(authen));
              props.setProperty("mail.smtp.connectiontimeout", "20000");
              props.setProperty("mail.smtp.timeout", "20000");
    		  props.setProperty("mail.smtp.socketFactory.port", SMTP_PORT);
		      props.put("mail.smtp.ssl.checkserveridentity", "false");
	          props.put("mail.smtp.ssl.trust", "*");
		      props.put("mail.smtp.ssl.socketFactory.port",SMTP_PORT);
		      props.put("mail.smtp.starttls.enable", "true");
		      props.setProperty("mail.smtp.socketFactory.fallback", "false");
    		  
    		  MailSSLSocketFactory sf = new MailSSLSocketFactory();
    	   	  sf.setTrustAllHosts(true);
    	   	  props.put("mail.smtp.ssl.socketFactory", sf);
    	   	  
    	   	  // Only the success code 100 is above zero, so -1 and -2 both end in the exception.
    	   	  if(sendemail(props,authen,subject,messages,from,recipients,replyto)>0)
    	   		 return;
    	   	  else
    	   		 throw new Exception("Sending email failed");
    	  }
    	  else
    	  {    
    	      props = new Properties();
        	  System.setProperty("sun.net.inetaddr.ttl", "0");
        	  props.put("mail.smtp.host", SMTP_HOST_NAME);
        	  props.put("mail.smtp.auth", String.valueOf(authen));
        	  props.put("mail.smtp.port", SMTP_PORT);
        	  props.setProperty("mail.smtp.connectiontimeout", "20000");
              props.setProperty("mail.smtp.timeout", "20000");
        	  
        	  InstallCert.getKeyFile(SMTP_HOST_NAME,Integer.parseInt(SMTP_PORT));
    		  System.setProperty("javax.net.ssl.trustStore", "jssecacerts");

    		  props.setProperty("mail.smtp.ssl.enable", "true");
    		  props.setProperty("mail.smtp.socketFactory.port", SMTP_PORT); 
    		  props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");  
    		  props.setProperty("mail.smtp.socketFactory.fallback", "false");
    		  props.setProperty("mail.smtp.connectiontimeout", "20000");
    		  props.setProperty("mail.smtp.timeout", "20000");
    		  
    		  if(sendemail(props,authen,subject,messages,from,recipients,replyto)>0){
    	    		 return;
    		  }
    	   	  else
    	   		 throw new Exception("Sending email failed");
    	  }
       } 
      return;
  }
  
  
  public static void main(String[] args) {
  } 


}
