/*
 * Delivers one event as SNMP traps to up to four configured destinations, each batch on its own
 * worker thread. TrapQueueManager hands a queued sender to startThread, which refuses to start
 * when the shared counter already shows 20 running senders; otherwise it starts a thread that
 * executes run and adds one to the counter, and run subtracts it again in its finally block. run
 * walks the destination array and skips entries whose bit in the TrapKind mask is clear or whose
 * address or port fails the checks. It then dispatches on the configured version to sendv1Trap,
 * sendv2cTrap or sendv3Trap, each of which opens its own UDP transport, builds the same five
 * variable bindings and closes everything before returning.
 */
package jcc.loglib.snmp;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;

import jcc.auth.CUtility_IP;
import jcc.auth.Server_info_SNMP;
import jcc.loglib.LogInfo;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends SNMP traps to the configured trap destinations
 */
public class SNMPTrapSender extends Thread 
{
	// enterprise 대문에 필요한 OID (CC2000용)
	public static String CC2K_Enterprise_OID = "1.3.6.1.4.1.21317";
	/**
	 * These are built once when the class loads, so reassigning CC2K_Enterprise_OID later leaves
	 * them unchanged, while the enterprise field and snmpTrapOID values in the send methods read
	 * it on every send.
	 */
	public static String CC2K_TrapModelName_OID = CC2K_Enterprise_OID + ".1.1.4.1";
	public static String CC2K_TrapSeverity_OID = CC2K_Enterprise_OID + ".1.1.4.2";
	public static String CC2K_TrapMessage_OID = CC2K_Enterprise_OID + ".1.1.4.3";
	public static String CC2K_TrapDeviceName_OID = CC2K_Enterprise_OID + ".1.1.4.4";
	public static String CC2K_TrapSpecificType_OID = CC2K_Enterprise_OID + ".1.1.4.5";
	
	// Trap 모델명
	public static final String CC2K_TrapModelName = "CC2000";
		
	private String message = ""; /* trap 을 통해 보낸 메시지 */	
	private String eventid = "";  /* 이벤트 ID */
	
	/**
	 * Index i is enabled by bit i of TrapOpt, and only indexes 0 to 3 can ever be enabled (see
	 * getStatus).
	 */
	private Server_info_SNMP.Server_info_SNMPtrap[] traps;	
	
	/**
	 * For example, TrapKind 5 (binary 101) sends to traps[0] and traps[2] only.
	 */
	private int TrapOpt = 0; /* bit mask of trap destinations to send to (bit n = traps[n]) */	
	
	/**
	 * Set by startThread and used in run's finally block to release the slot, so run must only
	 * execute after startThread has assigned it.
	 */
	private TrapQueueManager trapQManagerHandle;
	
	/**
	 * Compared against the manager's shared count of running senders, not a per-instance value.
	 */
	final int maxThreadLimit = 20;
	

	
	/**
	 * Only stores references; the event ID format is first checked when a send method parses it.
	 */
	public SNMPTrapSender(String eventid, String message, Server_info_SNMP.Server_info_SNMPtrap[] traps, int TrapKind)
	{
		this.message = message;
		this.eventid = eventid;
		this.traps = traps;
		
		this.TrapOpt = TrapKind;
	}
	
	/**
	 * Returns -1 without starting when the limit is reached, so the caller can requeue this
	 * sender, and 1 otherwise. A new Thread wrapping this object executes run(); this object
	 * itself is never started as a thread. The count is raised after start and lowered in run's
	 * finally, so each started sender nets zero once finished.
	 */
	public int startThread(TrapQueueManager trapManager)
	{
		trapQManagerHandle = trapManager;
		// 현재 Trap 전송 thread 열린 개수
		int trapQCount = trapQManagerHandle.getTrapQCount();
		if (trapQCount >= maxThreadLimit)
		{
			System.out.println("INFO: Trap sender threads reach to maximum: " + trapQCount);
			return -1;
		}
		new Thread(this).start();
		trapQManagerHandle.setTrapQCount(1);
		return 1;	// started
	}
	
	/**
	 * An exception escaping a send method, such as from a malformed event ID, leaves the loop, so
	 * later destinations for this event are skipped; the finally block still releases the sender
	 * slot.
	 */
	public void run()
	{
		try
		{
			if (traps != null) 
			{
				for (int i = 0; i < traps.length; i++)
				{
					if (getStatus(i) == false)
						continue;
					
					Server_info_SNMP.Server_info_SNMPtrap Trap = traps[i];
					String ipaddr = Trap.gettrapIP();
					int port = Trap.gettrapPort();
					int ver = Trap.gettrapVer();
					String comm = Trap.gettrapComm();
					// A null community becomes the empty string so the OctetString built from it
					// has a value.
					if (comm == null)
						comm = "";
					
					// 수신 IP 정보에 대하여 filtering 수행
					if (ipaddr == null || ipaddr.length() <= 0) {
						continue;
					}
					if (!(CUtility_IP.ValidateIP4(ipaddr)) && !(LogInfo.isIPV6Format(ipaddr))){
						continue;
					}
					
					// 수신 Port 범위 확인
					if (port <= 0 || port >= 65535) {
						continue;
					}
					
					// Version codes: 0 is SNMPv1, 1 is v2c, 2 is v3; any other value sends nothing
					// to that destination.
					switch(ver)
					{
					case 0:
						sendv1Trap(ipaddr, port, comm, eventid, message);
						break;
					case 1:
						sendv2cTrap(ipaddr, port, comm, eventid, message);
						break;
					case 2:
						// The v3 path takes the user record; the community string read above is
						// not used here.
						Server_info_SNMP.Server_info_SNMPuser usr = Trap.gettrapUsr();
						sendv3Trap(ipaddr, port, usr.getusrname(), eventid, message, usr.getsclevel(), usr.getauthptl(), usr.getauthpsw(), usr.getprivptl(), usr.getprivpsw());						
						break;
					}
				}				
			}
		
		} catch (Exception ex) {
			ex.printStackTrace();
		
		} finally {
			trapQManagerHandle.setTrapQCount(-1);
		}
		
	}
	
	/**
	 * Maps a destination index to its enable bit, index 0 testing 0x01 up to index 3 testing 0x08;
	 * any larger index returns false.
	 */
	private boolean getStatus(int kind) 
	{
		switch(kind) {
		case 0:
			if((TrapOpt & 0x01) == 0x01)	return true;
			break;
		case 1:
			if((TrapOpt & 0x02) == 0x02)	return true;
			break;
		case 2:
			if((TrapOpt & 0x04) == 0x04)	return true;
			break;
		case 3:
			if((TrapOpt & 0x08) == 0x08)	return true;
			break;
		}
		return false;
	}
	
	/**
	 * Severity comes from the third character of the event ID and the specific-trap number from
	 * the whole ID parsed as an int; e.g. event "10201" gives digit 2, Warning, and snmpTrapOID
	 * 1.3.6.1.4.1.21317.10201. An ID shorter than three characters or not numeric throws before
	 * the try block, so the exception reaches run rather than the printout below.
	 */
	public void sendv1Trap(String ipaddr, int trapport, String community, String event, String message) 
	{		
		//Severity
		int severity_int		= Integer.parseInt(event.substring(2, 3));
		String severity_str 	= "Unknown";
		if(severity_int == 1)
			severity_str = "Critical";
		else if(severity_int == 2)
			severity_str = "Warning";
		else if(severity_int == 3)
			severity_str = "Information";

		//Event ID 
		int EventID = Integer.parseInt(event);
		String EventIDOID = CC2K_Enterprise_OID + "." + EventID;
				
		TransportMapping transport = null;
		try
		{
			//UDP 통신 사용
			UdpAddress udpAddress = (UdpAddress) GenericAddress.parse("0.0.0.0/0");
			transport = new DefaultUdpTransportMapping(udpAddress);
			transport.listen();
			
			// setting the target (destination IP/UDP port/SNMP version/community name)
			CommunityTarget cTarget = new CommunityTarget();
			cTarget.setCommunity(new OctetString(community));
			cTarget.setVersion(SnmpConstants.version1);
			cTarget.setAddress(new UdpAddress(ipaddr + "/" + trapport));
			cTarget.setRetries(2);
			cTarget.setTimeout(5000);
			
			// creating the Pdu
			PDUv1 pdu = new PDUv1();
			pdu.setType(PDU.V1TRAP);	//V1만 사용
			pdu.setEnterprise(new OID(CC2K_Enterprise_OID));
			pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC); //always 6 per the spec.
			// JVM uptime is in milliseconds and TimeTicks count hundredths of a second, so
			// dividing by 10 converts it; e.g. 123456 ms becomes 12345 ticks.
			pdu.setTimestamp(this.getJVMUptime()/10L);	/* 내 CC2000 서버 시간 */
			pdu.setSpecificTrap(EventID);
			pdu.setAgentAddress(new IpAddress(getMyLocalIP(ipaddr)));		/* 보내는 쪽 IP */

			/*
			 * creating varbind (sysUptime = current CC2000 system time)
			 * Varbind1 이 가장 처음 VariableBinding 임.
			 */
			TimeTicks uptime = new TimeTicks(this.getJVMUptime()/10L);
			// Besides the v1 header fields, the PDU carries sysUpTime and snmpTrapOID bindings, so
			// its payload matches the v2c and v3 notifications.
			pdu.add(new VariableBinding(SnmpConstants.sysUpTime, uptime));
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(EventIDOID)));
			// Trap Model name, Severity, Message 순서
			pdu.add(new VariableBinding(new OID(CC2K_TrapModelName_OID), new OctetString(CC2K_TrapModelName)));			
			pdu.add(new VariableBinding(new OID(CC2K_TrapSeverity_OID), new OctetString(severity_str)));
			pdu.add(new VariableBinding(new OID(CC2K_TrapMessage_OID), new OctetString(message)));
			
			// sending the PDU
			Snmp snmp = new Snmp(transport);
			snmp.send(pdu, cTarget);
			snmp.close();
	            
		}
		catch(Exception e)
		{
			System.err.println("Error in Sending v1 Trap to " + ipaddr + " on Port " + trapport);
			System.err.println("Exception Message = " + e.getMessage());
		}
		finally
		{
			// Runs even when building or sending fails, so the UDP socket opened above is released
			// on every path through the try block.
			closeTransport(transport);
		}
  
	}
	
	/**
	 * Same payload and severity parsing as sendv1Trap, sent as a v2c notification where the trap
	 * identity travels only in the snmpTrapOID binding, with no enterprise, agent address or
	 * specific-trap field.
	 */
	public void sendv2cTrap(String ipaddr, int trapport, String community, String event, String message)
	{		
		//Severity
		int severity_int		= Integer.parseInt(event.substring(2, 3));
		String severity_str 	= "Unknown";
		if(severity_int == 1)
			severity_str = "Critical";
		else if(severity_int == 2)
			severity_str = "Warning";
		else if(severity_int == 3)
			severity_str = "Information";
		//Event ID 
		int EventID = Integer.parseInt(event);
		String EventIDOID = CC2K_Enterprise_OID + "." + EventID;
				
	    TransportMapping transport = null;
	    try
	    {    
	         //UDP 통신 사용
	         UdpAddress udpAddress = (UdpAddress)GenericAddress.parse("0.0.0.0/0");
	         transport = new DefaultUdpTransportMapping(udpAddress);
		     transport.listen();
		            
		     // set the target (destination IP/UDP port/SNMP version)
		     CommunityTarget cTarget = new CommunityTarget();
		     cTarget.setCommunity(new OctetString(community));
		     cTarget.setVersion(SnmpConstants.version2c);
		     cTarget.setAddress(new UdpAddress(ipaddr + "/" + trapport));
		     cTarget.setRetries(2);
		     cTarget.setTimeout(5000);
		            
		     // creating the Pdu
		     PDU pdu = new PDU();
		     pdu.setType(PDU.NOTIFICATION);	//V2c 사용
		           
		     TimeTicks uptime = new TimeTicks(this.getJVMUptime()/10L);		//현재 CC2000 시간
		     pdu.add(new VariableBinding(SnmpConstants.sysUpTime, uptime));
		     pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(EventIDOID)));
		     // Trap Model name, Severity, Message 순서
		     pdu.add(new VariableBinding(new OID(CC2K_TrapModelName_OID), new OctetString(CC2K_TrapModelName)));			
		     pdu.add(new VariableBinding(new OID(CC2K_TrapSeverity_OID), new OctetString(severity_str)));
		     pdu.add(new VariableBinding(new OID(CC2K_TrapMessage_OID), new OctetString(message)));
		           
		     // sending the PDU
		     Snmp snmp = new Snmp(transport);
		     snmp.send(pdu, cTarget);
		     snmp.close();
	            
	    }
	    catch(Exception e)
	    {
	        System.err.println("Error in Sending v2c Trap to " + ipaddr + " on Port " + trapport);
	        System.err.println("Exception Message = " + e.getMessage());
	    }
	    finally
	    {
	        closeTransport(transport);
	    }    
	}

	/**
	 * Installs a temporary USM user built from the security level and protocol names, sends the
	 * notification, then removes that user and restores any user that had the same name. Only
	 * IOException is caught here, so parse failures and other runtime exceptions propagate to run.
	 */
	public void sendv3Trap(String ipaddr, int trapport, String name, String event, String message, int sclevel, String authptl, String authpsw, String privptl, String privpsw)
	{
		//Severity
		int severity_int		= Integer.parseInt(event.substring(2, 3));
		String severity_str 	= "Unknown";
		if(severity_int == 1)
			severity_str = "Critical";
		else if(severity_int == 2)
			severity_str = "Warning";
		else if(severity_int == 3)
			severity_str = "Information";
		//Event ID 
		int EventID = Integer.parseInt(event);
		String EventIDOID = CC2K_Enterprise_OID + "." + EventID;
				
	    try
	    {
	         //UDP 통신 사용
	         UdpAddress udpAddress = (UdpAddress) GenericAddress.parse("0.0.0.0/0");
	         TransportMapping transport = new DefaultUdpTransportMapping(udpAddress);
	         transport.listen();

	         Snmp snmp = new Snmp(transport);
	         USM usm = snmp.getUSM();
			 // When the Snmp instance has no USM, a new one with a fresh local engine ID and
			 // engine boots 0 is created and registered in the process-wide SecurityModels
			 // registry.
			 if (usm == null) {
					usm = new USM(SecurityProtocols.getInstance(), 
							      new OctetString(MPv3.createLocalEngineID()), 0 /*engineBoots*/ );
					SecurityModels.getInstance().addSecurityModel(usm);
			 } 

	         UsmUser user = null;
	         UsmUser removeUser = null;
	                
	         // sclevel: 0 = noAuthNoPriv, 1 = authNoPriv, 2 = authPriv
	         if(sclevel == 0)
	         {
	        	 user = new UsmUser(new OctetString(name), null, null, null, null);
	         }
	         else if(sclevel == 1)
	         {
	        	 // Protocol names must match exactly, case included; e.g. "sha" matches neither
	        	 // branch and leaves user null.
	        	 if(authptl.equals("MD5"))
	        	 {
	        		 user = new UsmUser(new OctetString(name), AuthMD5.ID, new OctetString(authpsw), null, null); 
	        	 }
	        	 else if(authptl.equals("SHA"))
	        	 {
	        		 user = new UsmUser(new OctetString(name), AuthSHA.ID, new OctetString(authpsw), null, null);
	        	 }	        	 	        	 
	         }
	         else if(sclevel == 2)
	         {
	        	 if(authptl.equals("MD5"))
	        	 {
	        		 if(privptl.equals("DES"))
	        		 {
	        			 user = new UsmUser(new OctetString(name), AuthMD5.ID, new OctetString(authpsw), PrivDES.ID, new OctetString(privpsw)); 
	        		 }
	        		 else if(privptl.equals("AES128"))
	        		 {
	        			 user = new UsmUser(new OctetString(name), AuthMD5.ID, new OctetString(authpsw), PrivAES128.ID, new OctetString(privpsw)); 
	        		 }
	        		 else if(privptl.equals("AES192"))
	        		 {
	        			 user = new UsmUser(new OctetString(name), AuthMD5.ID, new OctetString(authpsw), PrivAES192.ID, new OctetString(privpsw)); 
	        		 }
	        		 else if(privptl.equals("AES256"))
	        		 {
	        			 user = new UsmUser(new OctetString(name), AuthMD5.ID, new OctetString(authpsw), PrivAES256.ID, new OctetString(privpsw)); 
	        		 }
	        	 }
	        	 else if(authptl.equals("SHA"))
	        	 {
	        	 	if(privptl.equals("DES"))
		        	{
		        		user = new UsmUser(new OctetString(name), AuthSHA.ID, new OctetString(authpsw), PrivDES.ID, new OctetString(privpsw)); 
		        	}
		        	else if(privptl.equals("AES128"))
		        	{
		        		user = new UsmUser(new OctetString(name), AuthSHA.ID, new OctetString(authpsw), PrivAES128.ID, new OctetString(privpsw)); 
		        	}
		        	else if(privptl.equals("AES192"))
		        	{
		        		user = new UsmUser(new OctetString(name), AuthSHA.ID, new OctetString(authpsw), PrivAES192.ID, new OctetString(privpsw)); 
		        	}
		        	else if(privptl.equals("AES256"))
		        	{
		        		user = new UsmUser(new OctetString(name), AuthSHA.ID, new OctetString(authpsw), PrivAES256.ID, new OctetString(privpsw)); 
		        	}
				 }	        	
			  }
	         
	         // Reached for an sclevel other than 0, 1 or 2, or an unrecognized protocol name;
	         // nothing is sent.
	         if (user == null) {
	        	 snmp.close();
	        	 return;
	         }
	         
	         // 같은 이름의 기존 사용자는 전송 후 복원
	         synchronized (SNMPTrapSender.class)
	         {
	         // The class-wide lock keeps the remove, add, send and restore steps of concurrent v3
	         // senders from interleaving, so one thread cannot displace the user another is
	         // sending with. removeUser returns the displaced entry, or null when none existed.
	         removeUser	= usm.removeUser(usm.getLocalEngineID(), user.getSecurityName());
	         usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
	         try
	         {

	         // setting the target (destination IP/UDP port/SNMP version/security name)
	         UserTarget cTarget = new UserTarget();
	         cTarget.setAddress(new UdpAddress(ipaddr+"/"+trapport));
	         cTarget.setRetries(3);
	         cTarget.setTimeout(5000);
	         cTarget.setVersion(SnmpConstants.version3);
	                
	         // The else branch only ever sees sclevel 2, because every other unhandled value
	         // returned at the null-user check.
	         if(sclevel == 0)
	         {
	        	 cTarget.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
	         }
	         else if(sclevel == 1)
	         {
	        	 cTarget.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
	         }
	         else
	         {
	        	 cTarget.setSecurityLevel(SecurityLevel.AUTH_PRIV);
	         }
	         cTarget.setSecurityName(new OctetString(user.getSecurityName()));

	         // creating the Pdu
	         ScopedPDU pdu = new ScopedPDU();
	         pdu.setType(PDU.NOTIFICATION);
	                
	         TimeTicks uptime = new TimeTicks(this.getJVMUptime()/10L);	//현재 CC2000 시간 
	                
	         pdu.add(new VariableBinding(SnmpConstants.sysUpTime, uptime));
	         pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(EventIDOID)));
		     // Trap Model name, Severity, Message 순서
		     pdu.add(new VariableBinding(new OID(CC2K_TrapModelName_OID), new OctetString(CC2K_TrapModelName)));			
		     pdu.add(new VariableBinding(new OID(CC2K_TrapSeverity_OID), new OctetString(severity_str)));
		     pdu.add(new VariableBinding(new OID(CC2K_TrapMessage_OID), new OctetString(message)));
	                
	         // sending the PDU
	         snmp.send(pdu, cTarget);
	         }
	         finally
	         {
	                
	         // Runs even if send throws, so the temporary user does not outlive this call and a
	         // displaced user is put back.
	         usm.removeUser(usm.getLocalEngineID(), user.getSecurityName());
	         
	         if (removeUser != null)
	        	 usm.addUser(removeUser.getSecurityName(), usm.getLocalEngineID(), removeUser);
	         
	         snmp.close();
	         }
	         }
	            
	     }
	     catch(IOException e)
	     {
	          System.err.println("Error in Sending v3 Trap to " + ipaddr + " on Port " + trapport);
	          System.err.println("Exception Message = " + e.getMessage());
	          e.printStackTrace();
	     }        
	}
	
	/**
	 * Returns milliseconds since JVM start, or 0 if the runtime bean cannot be read, which makes
	 * every timestamp 0.
	 */
	private long getJVMUptime()
	{
		long uptime = 0;
		try
		{
			RuntimeMXBean mxb = ManagementFactory.getRuntimeMXBean();
			uptime = mxb.getUptime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uptime;
	}
	
	private void closeTransport(TransportMapping transport)
	{
		if (transport == null)
			return;
		try
		{
			transport.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String getMyLocalIP(String ipaddr)
	{
		String[] IP_List_Curr = null;
		String IP_Default = "127.0.0.1";		/* 기본값: localhost */
		try
		{
			InetAddress inadd =  InetAddress.getByName(ipaddr);
			byte[] my_add = inadd.getAddress();
			
			// IPV6 format 판별
			if (my_add.length != 4) {
				IP_List_Curr =  CUtility_IP.m_LocalIPs_V6;
			} else {
				IP_List_Curr = CUtility_IP.m_LocalIPs_V4;
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(IP_List_Curr != null && IP_List_Curr.length > 0) {
			IP_Default = IP_List_Curr[0];
		}
		
		return IP_Default;
	}
}
