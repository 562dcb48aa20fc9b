/*
 * Sends queued syslog messages to one configured server from a single background worker. Callers
 * hand SyslogEntity objects to PutSyslogIntoQueue, whose first call creates the manager, builds a
 * library instance and starts the worker. The worker takes each entity, works out its facility and
 * severity, and writes it through the udp, tcp or sslTcp instance chosen from SyslogClient's
 * server settings. RefreshSyslogSetting builds that instance and runs again after any failed send;
 * it and the worker share Syslog_Lock, so a rebuild never runs during a write.
 */
package jcc.loglib.syslog;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jcc.loglib.LogInfo;
import jcc.loglib.SyslogClient;

import org.productivity.java.syslog4j.Syslog;
import org.productivity.java.syslog4j.SyslogIF;
import org.productivity.java.syslog4j.impl.net.tcp.TCPNetSyslogConfig;
import org.productivity.java.syslog4j.impl.net.udp.UDPNetSyslogConfig;

public class SyslogManager extends Thread {
	
	/**
	 * Held while the library instances are rebuilt or used for a write, so in this class
	 * reconfiguration and sending never overlap.
	 */
	public static Object Syslog_Lock=new Object();
	/**
	 * Capacity of the shared queue; once it is full, PutSyslogIntoQueue waits up to one second and
	 * then throws.
	 */
	public static final int queue_max_size=20000;
	private static final int SEM_MAX = 10;
	
	private static SyslogManager syslog_mn=null;
	private static LinkedBlockingQueue<SyslogEntity> queue=new LinkedBlockingQueue<SyslogEntity>(queue_max_size);
	
	/**
	 * Rebuilds the library instance for the current server settings: protocol 0 selects udp,
	 * otherwise a positive SSL flag selects sslTcp and any other value tcp. An existing instance
	 * of that name is re-initialized, otherwise a new one is created. Returns 1 on success and -1
	 * when no instance results or any step throws.
	 */
	public static int RefreshSyslogSetting(){
		
		SyslogIF sif=null;
		
		synchronized (Syslog_Lock) {
			try {
				try {
					// Stops existing instances first; a failure here is ignored, so a first-time
					// setup still goes ahead.
					Syslog.shutdown();
				} catch (Exception ex) {
					
				}			
			
				boolean ssl=false;
				if(SyslogClient.getSyslogServer().getSyslogSSL()>0){
					ssl=true;
				}
		  	  			
				if(SyslogClient.getSyslogServer().getSyslogprotocol() == 0){ // udp
					UDPNetSyslogConfig config = new UDPNetSyslogConfig();
							
					try {
						sif =Syslog.getInstance("udp");
					} catch (Exception ex) {
					
					}
							
					if(sif != null){
						sif.initialize("udp", config);
					} else {
						try {
							sif = Syslog.createInstance("udp", config);
						} catch (Exception ex) {
							ex.printStackTrace();
						}		
					}
					
				} 
				else if(ssl == true) { // sslTcp
					SSLTCPNetSyslogConfigEx config =new SSLTCPNetSyslogConfigEx(
							SyslogClient.getSyslogServer().getSysloghost(), 
							SyslogClient.getSyslogServer().getSyslogport());
					// A NUL character separates messages on the TCP stream.
					config.setDelimiterSequence("\000");
					// Initialize and write errors are thrown so that the worker's catch sees them
					// and triggers a rebuild.
					config.setThrowExceptionOnInitialize(true);
					config.setThrowExceptionOnWrite(true);
					
					try {
						sif =Syslog.getInstance("sslTcp");
					} catch (Exception ex) {
						
					}
					
					if(sif != null){
						sif.initialize("sslTcp", config);
					} else {
						try {
							sif = Syslog.createInstance("sslTcp", config);
						} catch (Exception ex) {
							ex.printStackTrace();
						}		
					}
				}
				else { // tcp
					TCPNetSyslogConfig config =new TCPNetSyslogConfig(
							SyslogClient.getSyslogServer().getSysloghost(), 
							SyslogClient.getSyslogServer().getSyslogport());
					config.setDelimiterSequence("\000");
					config.setThrowExceptionOnInitialize(true);
					config.setThrowExceptionOnWrite(true);
					
					try {
						sif =Syslog.getInstance("tcp");
					} catch (Exception ex) {
						
					}
					
					if(sif != null){
						sif.initialize("tcp", config);
					} else {
						try {
							sif = Syslog.createInstance("tcp", config);
						} catch (Exception ex) {
							ex.printStackTrace();
						}		
					}
				}
				
				if(sif == null){
					return -1;
				}
				
				// Applies the configured host and port to whichever instance was chosen, udp
				// included, since the udp config was built without them.
				sif.getConfig().setHost(SyslogClient.getSyslogServer().getSysloghost());
				sif.getConfig().setPort(SyslogClient.getSyslogServer().getSyslogport());
			}
			catch(Exception ex) {
				return -1;
			}
		}
				
		return 1;
	}
	
	/**
	 * Enqueues one entity for sending. The first call constructs the manager, which configures the
	 * instance and starts the worker. Throws if the queue stays full for one second, for example
	 * with 20000 entries waiting.
	 */
	public static void PutSyslogIntoQueue(SyslogEntity slog_ety) throws Exception{
		if (syslog_mn==null){
			syslog_mn = new SyslogManager();
		}
		if (queue==null){
			queue =new LinkedBlockingQueue<SyslogEntity>(queue_max_size);
		}
		if (queue!=null){
			try{
				if (queue.offer(slog_ety, 1000, TimeUnit.MILLISECONDS)==false)
					throw(new Exception("put syslog failed"));
			}catch(Exception e){
				throw e;
			}
		}
	}
	
	/**
	 * run() executes on a new Thread wrapping this object, and the instance is configured before
	 * that thread starts.
	 */
	private SyslogManager(){
		RefreshSyslogSetting();
		new Thread( this ).start();
	}

	@Override
	public void run() {		
		SyslogEntity sys=null;
		boolean send_fail=false;
		int check_time_limit=0;
		String syslog_server="";
		
		while (true){
			try{	
				send_fail=false;
				sys=queue.take();

				int Facility = 0;
				int Severity = 0;
				int queue_size = queue.size();
				
				// While more than 5000 entries wait, the size is printed about once per 4500 such
				// takes: the counter climbs to 4501, then the next qualifying take prints and
				// resets it.
				if(queue_size > 5000){
					if(check_time_limit > 4500){
						System.out.println("+--+--+--+--+--+--Syslog Queue Size is : " + queue_size);						
						check_time_limit = 0;
					} else {
						check_time_limit++;
					}
				}
								
				String eventid=sys.GetEventID();
				String message=sys.GetMessage();
				Facility=sys.GetFacility();
				Severity=sys.GetSeverity();
				
				boolean tst_ssl = false; 

				synchronized (Syslog_Lock) {
					try {
						SyslogIF sif = null;
						// Chooses udp, tcp or sslTcp from the current settings and looks the
						// instance up by name while holding the lock.
						if(SyslogClient.getSyslogServer().getSyslogprotocol() == 0){
							sif = Syslog.getInstance("udp");
						} else if(SyslogClient.getSyslogServer().getSyslogSSL() == 0) { 
							sif = Syslog.getInstance("tcp");
						} else {
							tst_ssl = true;
							sif = Syslog.getInstance("sslTcp");
						}
						
						if(sif==null){
							System.out.println("%^%^%^%^% Failed to send syslog : could not get a SyslogIF instance");
							send_fail=true;
						} else {
							
							// With or without an event id the facility is shifted left by 3,
							// e.g. 16 becomes 128.
							if (eventid==null || eventid.length()<1){					
								// no event id: use the entity's own values, 255 selects the default
								if(Facility == 255)
									Facility = 23;
								if(Severity == 255)
									Severity = 6;
								
								sif.getConfig().setFacility(Facility << 3);
								// The local host name is left out of messages without an event id
								// and included in those with one.
								sif.getConfig().setSendLocalName(false);
							} else {
								sif.getConfig().setSendLocalName(true);
								
								// device traps keep the entity's facility and severity
								if(eventid.equals(LogInfo.EVENT_DEVTRAP_INFORMATION) ||
										eventid.equals(LogInfo.EVENT_DEVTRAP_WARNING) || 
										eventid.equals(LogInfo.EVENT_DEVTRAP_CRITICAL)){			
								} else {			
									// Both values come from the id text; an id shorter than two
									// characters throws in getFacility and is handled as a failed
									// send.
									Facility = getFacility(eventid);	
									Severity = getSeverity(eventid);
								}			
								sif.getConfig().setFacility(Facility << 3);
							}
							
							// Only severities 0 to 7 are written; any other value matches no case,
							// so nothing is sent and no failure is recorded.
							switch(Severity){
							case 0:
								sif.emergency(message);
								break;
							case 1:
								sif.alert(message);
								break;
							case 2:
								sif.critical(message);
								break;
							case 3:
								sif.error(message);
								break;
							case 4:
								sif.warn(message);
								break;
							case 5:
								sif.notice(message);
								break;
							case 6:
								sif.info(message);
								break;
							case 7:
								sif.debug(message);
								break;
							}
						}
					}
					catch(Exception ex) {
						send_fail=true;
						
						System.out.println(ex.getMessage());
						ex.printStackTrace();
					}	
				}
			}
			catch(Exception ex) {
				send_fail=true;
				
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
			// A failed entity is not re-queued; the instance is rebuilt and the worker moves on to
			// the next entity.
			if (send_fail==true){
				System.out.println("Send syslog fail ^%^%^%^%^%^%");
				RefreshSyslogSetting();
			}
		}
	}
	
	/**
	 * Maps the first two characters of the id to a facility code: 01 gives 3 (2 for the two email
	 * events), 02 gives 4, 03 through 07 give 16 through 20, and anything else gives 3.
	 */
	int getFacility(String eventid) {
		String group = eventid.substring(0,2);

		if(group.equals("01")) {
						
			if(eventid.equals(LogInfo.EVENT_SYSTEM_SEND_EMAIL_TIMEOUT) ||
					eventid.equals(LogInfo.EVENT_SYSTEM_SEND_EMAIL_FAIL)) {
				
				return 2;
			}
			return 3;
		} else if(group.equals("02")) {
			return 4;
		} else if(group.equals("03")) {
			return 16;
		} else if(group.equals("04")) {
			return 17;
		} else if(group.equals("05")) {
			return 18;
		} else if(group.equals("06")) {
			return 19;
		} else if(group.equals("07")) {
			return 20;
		} 
		return 3;
	}

	/**
	 * Returns 1 for three listed ids. Otherwise it reads the third character as a digit and
	 * doubles it, so 1 gives 2 and 4 gives 8. A missing or non-digit third character falls back to
	 * 3, giving 6.
	 */
	int getSeverity(String eventid) {
		String severity = null;

		if(eventid.equals(LogInfo.EVENT_SYSTEM_SSLICVIOLATION) || 
				eventid.equals(LogInfo.EVENT_SYSTEM_MSLICVIOLATION) || 
				eventid.equals(LogInfo.EVENT_SYSTEM_SERVPORTCONFLICT)) {
			
			return 1;
		}
		
		if(eventid == null || eventid.length() < 3) {
			severity = "3";
		} else {
			severity = eventid.substring(2, 3);
		}	
		
		int nSeverity = 3;
		
		try {
			nSeverity = Integer.parseInt(severity);
		} catch (Exception e) {			
		}

		switch(nSeverity){
		case 0:
			return 0;
		case 1:
			return 2;
		case 2:
			return 4;
		case 3:
			return 6;
		}
				
		return nSeverity * 2;
	}

	private static void trustAllCertificates() throws Exception {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] {
				new miTM()
		};    
		// Install the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	public static class miTM implements TrustManager,X509TrustManager {
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		public boolean isServerTrusted(java.security.cert.X509Certificate[] certs) {
			return true;
		}

		public boolean isClientTrusted(java.security.cert.X509Certificate[] certs) {
			return true;
		}

		public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType)
		throws java.security.cert.CertificateException {
			return;
		}

		public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType)
		throws java.security.cert.CertificateException {
			return;
		}

	}
}
