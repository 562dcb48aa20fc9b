/*
 * Acts as the single bridge between servlet calls and the manager's event listener. Each public
 * method turns web arguments (MAC text, session IDs, and device strings split on commas, colons or
 * pipes) into listener calls, then hands results back as return codes or by filling a ServletData
 * holder. init must run first to bind the MainEventListener and the SnmpAgent. Login, logout and
 * session kill build a byte packet behind a six-byte header and may forward it with
 * i2cFWD2NextServer. Status, monitoring and name-push methods cut or build "ID=" text blocks, and
 * SetPortInfo parses launch strings into PortInfo records before LaunchDeviceViewer registers a
 * Viewer.
 */
package jcc.manager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import jcc.auth.PollingDevInfo;
import jcc.loglib.mail.SMTPClient;

/**
 * A single shared instance holds the listener and SNMP agent, and nearly every public operation is
 * synchronized on it. Calls therefore run one at a time, and a slow call such as the promote path
 * in UpdateCCServerInfo makes every other servlet call wait.
 */
public class ServletUser implements Serializable
{
	/**
	 * Set by init; nearly every operation delegates to it. Only GetNewMessageFlag tests it for
	 * null, so other calls made before init throw a NullPointerException.
	 */
	private MainEventListener  listener = null;
	/**
	 * Also set by init; read only by UpdateCCServerInfo, which refreshes the SNMP server settings
	 * and table after each server change.
	 */
	private SnmpAgent snmpagent = null;

	/**
	 * Created when the class loads, so getInstance never returns null, but this instance's
	 * listener stays null until init runs.
	 */
	private static ServletUser servletuser = new ServletUser();

  public static ServletUser getInstance()
	{
		return servletuser;
	}

	/**
	 * Binds the listener and fetches the SnmpAgent singleton. It is not synchronized, so it has to
	 * complete before servlet threads start calling the other methods.
	 */
	public void init(MainEventListener listener)
	{
	    this.listener = listener;
	    this.snmpagent = SnmpAgent.getInstance();
	}

	public MainEventListener getListener()
	{
	    return this.listener;
	}

	/**
	 * Builds a Session from the login arguments, passes it to i2cUserLogin and, when the session's
	 * ut is non-zero, forwards an encoded login packet to the next server. Returns -1 on an
	 * encoding, address or packing error or a null servletData, and -2 when the listener rejects
	 * the login. Otherwise it returns the session uid, which is also written to
	 * servletData.iUserID along with the local server ID.
	 */
	public synchronized int LoginSuccessInform(int tp, int unexpectedTP, int clientType, String clientAccount, String clientSecret, String clientIP, String serverIP, String ntpTime, int loginMode, int billingType, ServletData servletData) {
        Session session = new Session();
        int account_SIZE = 0;
        int secret_SIZE = 0;
        int server_SIZE = 0;
        int client_SIZE = 0;
        int dx = 0;
        byte[] client_acc = null;
        byte[] client_sec = null;

        try
        {
            // UTF-8 byte counts, not String lengths, go into the packet's one-byte length fields,
            // so the account and the secret must each stay within 255 encoded bytes for their
            // length byte to match the data.
            client_acc = clientAccount.getBytes("UTF-8");
            client_sec = clientSecret.getBytes("UTF-8");
            account_SIZE = client_acc.length;
            secret_SIZE = client_sec.length;
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return -1;
        }

        // Checked after encoding but before any address work, so a null holder returns -1 without
        // contacting the listener.
        if(servletData == null)
        {
            return -1;
        }

		try {
			// Only these three literal loopback spellings are tested. In that case both the server
			// and client addresses become the host's own IPv4 from NetworkManager, and both IPv6
			// strings stay empty.
			if (serverIP.equals("127.0.0.1") ||
					serverIP.equalsIgnoreCase("localhost") ||
					serverIP.equalsIgnoreCase("0:0:0:0:0:0:0:1")) {
				String camServerIP = NetworkManager.getInstance().getMyLocalIPv4();
				String camClientIP = camServerIP;
				
				session.szServerIPv6 = "";
				session.szUserIPv6 = "";
				
				// Only four address bytes go into sip, and szServerIP is rebuilt from those bytes
				// so the text and byte forms always agree.
				System.arraycopy(InetAddress.getByName(camServerIP).getAddress(), 0, session.sip, 0, 4);
				session.szServerIP = MyUtils.getIPString(session.sip);
				
				System.arraycopy(InetAddress.getByName(camClientIP).getAddress(), 0, session.uip, 0, 4);
				session.szUserIP = MyUtils.getIPString(session.uip);
			} else {
				InetAddress camServerAddress = InetAddress.getByName(serverIP);
				String camServerIP = null;
				
				// A 16-byte server address cannot fill sip. The IPv4 that NetworkManager returns
				// for it goes into sip, and the IPv6 text is kept in szServerIPv6. Plain IPv4
				// input is used directly and szServerIPv6 is emptied.
				if ( camServerAddress.getAddress().length != 4 ) {
					camServerIP = NetworkManager.getInstance().getMyLocalIPv4(camServerAddress.getHostAddress());
					session.szServerIPv6 = camServerAddress.getHostAddress();
				} else {
					camServerIP = serverIP;
					session.szServerIPv6 = "";
				}
				
				System.arraycopy(InetAddress.getByName(camServerIP).getAddress(), 0, session.sip, 0, 4);
				session.szServerIP = MyUtils.getIPString(session.sip);
			
				InetAddress camClientAddress = InetAddress.getByName(clientIP);
				String camClientIP = null;
				
				// A non-IPv4 client gets the fixed IPv4 string below in uip, and its IPv6 text is
				// kept in szUserIPv6 instead.
				if ( camClientAddress.getAddress().length != 4 ) {
					camClientIP = "0.0.0.0";
					session.szUserIPv6 = camClientAddress.getHostAddress();
				} else {
					camClientIP = clientIP;
					session.szUserIPv6 = "";
				}
				
				System.arraycopy(InetAddress.getByName(camClientIP).getAddress(), 0, session.uip, 0, 4);
				session.szUserIP = MyUtils.getIPString(session.uip);
			}
	        
	    	// These sizes feed the buffer length and the length bytes in front of each IPv6 text.
	    	// Both are 0 for IPv4 peers. The default charset is used, which gives one byte per
	    	// character for IPv6 address text.
	    	server_SIZE = session.szServerIPv6.getBytes().length;
	    	client_SIZE = session.szUserIPv6.getBytes().length;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

        session.billingtype = billingType;

        // fixed part (message type, addresses, flags, account length byte) followed by the variable fields
        byte[] bx = new byte[17 + account_SIZE + 1 + secret_SIZE + 1 + server_SIZE + 1 + client_SIZE];
        // The two leading bytes are written directly. After that, dx is the write offset: each
        // asmPkt call returns how many bytes it wrote, so dx always points just past the last
        // field.
        bx[dx++] = 1;
        bx[dx++] = 17;
        try
        {
            dx += MyUtils.asmPkt(bx, dx, session.sip, 4);
            dx += MyUtils.asmPkt(bx, dx, session.uip, 4);
            dx += MyUtils.asmPkt(bx, dx, (byte)clientType);
            // Each value goes both into the packet and into the Session, so the forwarded packet
            // and the session given to the listener carry the same data.
            session.ut = (byte)clientType;
            dx += MyUtils.asmPkt(bx, dx, tp);
            session.setTP(tp);
            dx += MyUtils.asmPkt(bx, dx, unexpectedTP);
            session.setUnexpectedTP(unexpectedTP);
            dx += MyUtils.asmPkt(bx, dx, (byte)loginMode);
            session.lmt = (byte)loginMode;
            // un and psw receive their own new arrays filled by arraycopy, so they do not share
            // storage with client_acc and client_sec.
            session.un = new byte[account_SIZE];
            dx += MyUtils.asmPkt(bx, dx, (byte)account_SIZE);
            dx += MyUtils.asmPkt(bx, dx, client_acc, account_SIZE);
            System.arraycopy(client_acc, 0, session.un, 0, account_SIZE);
            session.psw = new byte[secret_SIZE];
            dx += MyUtils.asmPkt(bx, dx, (byte)secret_SIZE);
            dx += MyUtils.asmPkt(bx, dx, client_sec, secret_SIZE);
            System.arraycopy(client_sec, 0, session.psw, 0, secret_SIZE);
            // The IPv6 texts are written as a raw length byte followed by arraycopy rather than
            // through asmPkt. With IPv4 peers the length is 0 and nothing is copied.
            bx[dx++] = (byte)server_SIZE;
            System.arraycopy(session.szServerIPv6.getBytes(), 0, bx, dx, server_SIZE);
            dx += server_SIZE;
            bx[dx++] = (byte)client_SIZE;
            // This is the final field, so dx is not advanced; bx is exactly full at this point.
            System.arraycopy(session.szUserIPv6.getBytes(), 0, bx, dx, client_SIZE);

            // session.uid is read only after i2cUserLogin returns. servletData takes it before the
            // result is checked, so even a rejected login that returns -2 leaves iUserID and
            // szUserServerID set.
            int result = listener.i2cUserLogin(session);
            byte[] key = listener.getLocalServerID();

			servletData.iUserID = session.uid;
			servletData.szUserServerID = new String(key, 0, key.length);

			int totalLen = bx.length;
			// packet header: start tag, login tag, marker and big-endian payload length
			byte[] hd = {27, 36, (byte)0xB2, (byte)0xB3, (byte)(totalLen >> 8), (byte)(totalLen)};
			// lb is the header followed by the payload. For the 33-byte example the length bytes
			// are 0 and 33, and lb is 39 bytes long.
			byte[] lb = new byte[hd.length + totalLen];
			System.arraycopy(hd, 0, lb, 0, hd.length);
			System.arraycopy(bx, 0, lb, hd.length, totalLen);

            // A rejected login returns before forwarding. A session whose ut is 0 is logged in
            // locally but never forwarded.
            if (result != 0) {
	            return -2;
            }
            if (session.ut != 0) {
                listener.i2cFWD2NextServer(lb, 0, hd.length + totalLen, session.uid);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }
		DebugCenter.putDebug("***** ServletUser login uid="+session.uid+" username="+new String(session.un), 3);

		return servletData.iUserID;
	}

	/**
	 * Points an existing session at a new server address using the same IPv4/IPv6 rules as login.
	 * Returns 0 on success, -1 for an unknown session ID, and -2 when an address cannot be
	 * resolved. The client address of the session is not touched.
	 */
	public synchronized int updateServerIP2Session(int SessionID, String szServerIP)
	{
		Session session = listener.i2cGetSessionStatus(SessionID);
		int return_val = -1;
		if (session == null) {
			return return_val;
		}
		
		try
		{
			String camServerIP = szServerIP;
			
			InetAddress camServerAddress = InetAddress.getByName(szServerIP);
			
			if ( camServerAddress.getAddress().length != 4 ) {
	            camServerIP = NetworkManager.getInstance().getMyLocalIPv4(camServerAddress.getHostAddress());
				session.szServerIPv6 = camServerAddress.getHostAddress();
			} else {
				camServerIP = szServerIP;
				session.szServerIPv6 = "";
			}
			
			// Logged before the arraycopy, so oldIP still shows the session's previous szServerIP.
			DebugCenter.putDebug("***** ServletUser updateServerIP2Session uid="+session.uid+" oldIP="+session.szServerIP+", newIP="+camServerIP, 3);

			System.arraycopy(InetAddress.getByName(camServerIP).getAddress(), 0, session.sip, 0, 4);
			session.szServerIP = MyUtils.getIPString(session.sip);
			
			return_val = 0;
		}
		catch(Exception e)
		{
			return_val = -2;
		}
		
		return return_val;
	}
    

	/**
	 * Logs the session out with reason 0. When the listener returned the session and its ut is
	 * non-zero, it also forwards a logout packet carrying the session ID and reason. Returns 0, or
	 * 2 when no session was found; the packet is built either way but sent only in the first case.
	 */
	public synchronized int LogoutRequest(int SessionID)
	{
		int reason = 0;
		int return_val = 0;
		Session session = listener.i2cLogoutSession(SessionID, reason);

		if (session == null) {
			return_val = 2;
		}

		// Sized for the two leading bytes, the session ID and the reason byte, so the header's
		// length field here is 5.
		byte[] bx = new byte[2 + 2 + 1];
		int dx = 0;
		bx[dx++] = 1;
		bx[dx++] = 22;
		dx += MyUtils.asmPkt(bx, dx, SessionID);
		dx += MyUtils.asmPkt(bx, dx, (byte)reason);
		
		int totalLen = bx.length;
		byte[] hd = {27, 36, (byte)0xB2, (byte)0xB3, (byte)(totalLen >> 8), (byte)(totalLen)};

		byte[] fwddt = new byte[hd.length + bx.length];

		System.arraycopy(hd, 0, fwddt, 0, hd.length);
		System.arraycopy(bx, 0, fwddt, hd.length, bx.length);

		// Because of short-circuit evaluation, a zero return_val guarantees session is non-null
		// before session.ut is read.
		if (return_val == 0 && session.ut != 0) {
            listener.i2cFWD2NextServer(fwddt, 0, fwddt.length, SessionID);			
		}
		
		DebugCenter.putDebug("***** ServletUser logout uid="+SessionID, 3);
		
		return return_val;
	}
	
	/**
	 * Asks the listener to end another session. Only when the listener returns 0 does it forward a
	 * kill packet naming the requesting session, the target session and the target's server ID.
	 * Unlike login and logout, forwarding here does not look at ut. The listener's code is
	 * returned unchanged.
	 */
	public synchronized int KillSession(int SessionID, int KillSessionID, String KillServerID)
	{
		int return_val = listener.i2cKillSession(SessionID, KillSessionID, KillServerID);

		// A fixed 14-byte payload holds the two leading bytes, both session IDs and the server ID;
		// its size does not depend on how long KillServerID is.
		byte[] bx = new byte[14];
		int dx = 0;
		bx[dx++] = 1;
		bx[dx++] = 21;
		dx += MyUtils.asmPkt(bx, dx, SessionID);
		dx += MyUtils.asmPkt(bx, dx, KillSessionID);
		dx += MyUtils.asmPkt(bx, dx, KillServerID);
		
		int totalLen = bx.length;
		byte[] hd = {27, 36, (byte)0xB2, (byte)0xB3, (byte)(totalLen >> 8), (byte)(totalLen)};

		byte[] fwddt = new byte[hd.length + bx.length];
		
		System.arraycopy(hd, 0, fwddt, 0, hd.length);
		System.arraycopy(bx, 0, fwddt, hd.length, bx.length);

		if(return_val == 0)
		{
			listener.i2cFWD2NextServer(fwddt, 0, fwddt.length, SessionID);
		}
		
		DebugCenter.putDebug("***** ServletUser kill session uid="+KillSessionID+" @ SVID="+KillServerID, 3);
		
		return return_val;
	}
    
	/**
	 * Returns 1 for a session that exists and has not expired. In every other case, including an
	 * unknown ID, it calls i2cLogoutSession with reason -1 and returns -1, logging a timeout entry
	 * first when the session exists. So this check is not read-only: an expired session is removed
	 * as a side effect.
	 */
	public synchronized int IsSessionTimeout(int SessionID)
	{
		Session session = null;
		session = listener.i2cGetSessionStatus(SessionID);
		if(session!=null && !session.isTimeout())
			return 1;
		else if(session!=null && session.isTimeout())
		{
			DebugCenter.putDebug("Session "+session.toString()+" timed out, uid="+session.uid, 3);
			DebugCenter.putDebug("***** ServletUser session timed out when get session status, uid="+SessionID, 3);
			LogCenter.getInstance().putSessionLog(ManagerConstants.SES_TIMEOUT, session.getUsername(), session.getClientIP());
		}
		listener.i2cLogoutSession(SessionID, -1);
		
		return -1;
	}
    
    
	/**
	 * Refreshes the session's idle timer, turning the listener's 0 into 1 and any other code into
	 * -1.
	 */
	public synchronized int ClearSessionTimer(int SessionID)
	{
		if(listener.i2cRefreshSession(SessionID)==0)
			return 1;
		else 
			return -1;
	}
	
	/**
	 * Lists active sessions for display. Each Session gets its gmt Calendar switched to the
	 * caller's zone, the formatted gmt time written into lt, and the result of getSessionIdleTime
	 * stored in it. Returns null when the listener has nothing; otherwise returns the map's
	 * values, which is empty when every entry has ut 0.
	 */
	public synchronized Object[] EnumerateSession(int SessionID, int GMT_offset, String SVID) 
	{
		HashMap session_hash_map = new HashMap();
		
		Object[] session_list = listener.i2cGetActiveSessionsInfo(SessionID, GMT_offset, SVID);

        if(session_list==null||session_list.length==0){
        	return null;
        } else {
			// Compared with SVID below; when the requested SVID differs from the local one, every
			// listed session gets an idle time of -1.
			String local_SVID = listener.getDBLocalServerID();

    		for (int i=0; i<session_list.length; i++) 
    		{
    	    	Session session = (Session)session_list[i];

    	    	// Sessions with ut 0, the same ones login never forwards, are left out of the
    	    	// listing.
    	    	if(session.ut == 0)
    	    	    continue;
    	    	
    	    	String GMT_zone;
    	    	
    	    	// Offset minutes become a whole-hour zone ID with the sign flipped. 480 gives
    	    	// "GMT-8", -300 gives "GMT+5", and -330 also gives "GMT+5" because integer
    	    	// division drops the half hour.
    	    	if( GMT_offset > 0 ){
    	    			GMT_zone = "GMT-"+GMT_offset/60;    	    	    		    	    		
    	    	}else if( GMT_offset < 0 ){
    	    			GMT_zone = "GMT+"+(0-GMT_offset/60);    	    	    		
    	    	}else{
    	    			GMT_zone = "GMT";
    	    	}
    	
    	    	// This sets the zone on session.gmt itself, not on a copy, so the Calendar keeps
    	    	// the caller's zone after this method returns.
    	    	session.gmt.setTimeZone(TimeZone.getTimeZone(GMT_zone));
    	    	Calendar gmt = session.gmt;
    	
                // Calendar.MONTH is zero-based, hence the +1. The text has the form yyyy/MM/dd
                // HH:mm:ss, which is 19 bytes for a four-digit year, and lt must have room for it.
                String logTime = ""+gmt.get(Calendar.YEAR)+"/"+(fillInt(gmt.get(Calendar.MONTH)+1))+"/"+fillInt(gmt.get(Calendar.DAY_OF_MONTH));
    	
    	        String dayTime = fillInt(gmt.get(Calendar.HOUR_OF_DAY))+":"+fillInt(gmt.get(Calendar.MINUTE))+":"+fillInt(gmt.get(Calendar.SECOND));        		

    	        logTime+=" "+dayTime;    	        
    	
    	        System.arraycopy(logTime.getBytes(), 0, session.lt, 0, logTime.getBytes().length);
    	
    	        session.it = session.getSessionIdleTime();

				if( !local_SVID.equals(SVID) ){
						session.it = -1;
				}

    	        // Keyed by uid, so if two entries share a uid only the later one survives. The
    	        // returned order follows HashMap iteration, not the listener's order.
    	        session_hash_map.put(new Integer(session.uid), session);            	                                
    		}
        }

        return session_hash_map.values().toArray();
	}
	
	/**
	 * Pads single-digit date and time parts: 7 gives "07", while 12 stays "12".
	 */
	String fillInt( int i )
	{
	        if( i < 10 ){
	                return "0"+i;	                
	        }else{
	                return i+"";
	        }        
	}

	
	/**
	 * Keeps only devices with both info-update flags set, one per MAC ID. Returns an empty array,
	 * never null, when none qualify or the listener returns null.
	 */
	public synchronized Object[] GetUnregisterDeviceList(int SessionID)
	{
		HashMap device_hash_map = new HashMap();
		Object[] device_list = listener.getUnregisterDevices(SessionID); 	
		
		if (device_list != null) {
			for (int i=0; i<device_list.length; i++) {
				DeviceInformation device = (DeviceInformation)device_list[i];
				if (device.binstInfoUpdate && device.bsttsInfoUpdate)
					device_hash_map.put(device.getMacID(), device);
			}
		}
		
			return device_hash_map.values().toArray();
	}
    
	/**
	 * The MAC text is turned into bytes by str2mac; the listener's code is returned as is.
	 */
	public synchronized int SetRegisterDeviceInfo(int SessionID, String Mac, int dsr)
	{
		byte[] ba = MyUtils.str2mac(Mac);
		
		return listener.i2cSetRegisteredDeviceInformation(SessionID, ba, dsr);
	}
	
	public synchronized int DeleteRegisterDeviceInfo(int SessionID, String Mac, String szServerID)
	{
		byte[] ba = MyUtils.str2mac(Mac);
		return listener.i2cDeleteDevice(SessionID, ba, szServerID);
	}

	/**
	 * For a device that is online and has both info flags set, fills servletData with its details
	 * and returns its ds. Returns 0 for an unknown or not-ready device, and -1 when servletData is
	 * null.
	 */
	public synchronized int IsDeviceActive(int SessionID, String Macid, ServletData servletData)
	{
		byte[] macIDByteArray = MyUtils.str2mac(Macid);

    	if(servletData == null)
		{
			return -1;
		}

		// Cleared first so a holder reused from an earlier call reports 0 when the device is not
		// found.
		servletData.iDevStatus = 0;
    	
		DeviceInformation device = listener.i2cGetDeviceInfo(SessionID, macIDByteArray);
		
		if( device == null ){
            servletData.iDevStatus = 0;
			return servletData.iDevStatus;
		} else {
		
			if (device.isOnline() && device.binstInfoUpdate && device.bsttsInfoUpdate) {
				servletData.iDevStatus = device.ds;
		    	servletData.iDevType = device.dt;
		    	servletData.iDownPort = 0;
		    	servletData.szDevIP = device.szDevWebIP;
		    	servletData.szDisplayIP = device.szDisplayIP;
		    	servletData.szModelName = new String(device.mn, 0, device.mn.length);
		    	servletData.iDevAType = device.at;
		    	// at selects the access port: 0 copies hp, 1 copies hsp, and any other value
		    	// leaves iDevAPort as it was.
		    	if (device.at == 0 )
		    		servletData.iDevAPort = device.hp;
		    	else if (device.at == 1 )
		    		servletData.iDevAPort = device.hsp;
		    		
		    	servletData.szManagerIP = device.szMngWebIP;
		    	// mnghttps fills both iManagerPort and iDevServerHttpsPort.
		    	servletData.iManagerPort = device.mnghttps;
		    	servletData.szDevServerID = device.registeredServID;
		    	servletData.iDevServerHttpsPort = device.mnghttps;
		    	
		    	return servletData.iDevStatus;
			} else {
                servletData.iDevStatus = 0;
				return servletData.iDevStatus;
			}
		}
	}
	

	/**
	 * Returns a new array copied from installinfo, so callers never write into the device's
	 * buffer. Returns an empty array when the device is offline or has no install data.
	 */
	public synchronized byte[] GetDevInstallationInfo(int SessionID, String Mac) 
	{
		byte[] macByte = MyUtils.str2mac(Mac);
		DeviceInformation dev = listener.i2cGetOnlineDevice4PLC(macByte);
		
		if (dev == null || dev.installinfo == null)
			return new byte[0] ;
		else {
			byte[] DevInstallPkt = new byte[ dev.installinfo.length ] ;
			System.arraycopy(dev.installinfo, 0, DevInstallPkt, 0, dev.installinfo.length);
			return DevInstallPkt;
		}
	}

	/**
	 * Returns status text blocks for the requested IDs of the online device with this MAC. The IDs
	 * are packed in tmpDeviceID as consecutive 16-byte slots, and each matched block runs from its
	 * "ID=" to the next "ID=" or the end of the data. Blocks are appended in request order.
	 * Returns an empty array when the device is offline, has no status, or no IDs are requested.
	 */
	public synchronized byte[] GetDevStatusInfo(int SessionID, String Mac, int tmpDevNum, String tmpDeviceID) 
	{
		byte[] macByte = MyUtils.str2mac(Mac);
		DeviceInformation newOldDev = listener.i2cGetOnlineDevice4PLC(macByte);

		if (newOldDev == null)
			return new byte[0] ;

		int idCount = countDeviceIDs(tmpDevNum, tmpDeviceID);
		if (idCount <= 0)
			return new byte[0] ;

		// Sized for exactly idCount 16-byte slots. asmPkt writes the ID list at the start, and the
		// slots are read back one at a time below.
		byte[] tmpPktBuff = new byte[idCount*16];
		int tmpOffset = 0;
		tmpOffset += MyUtils.asmPkt(tmpPktBuff, tmpOffset, tmpDeviceID);
		
		int tmpNewDevNum = idCount;
		byte[] m_DeviceIDG = new byte[16];
		
		int tmpOffsetNext = 0;
		System.arraycopy(tmpPktBuff, tmpOffsetNext, m_DeviceIDG, 0, 16);
		tmpOffsetNext += 16;
		
		String m_DeviceID = new String(m_DeviceIDG);

		byte[] fullST = newOldDev.getStatusInfo();
		if (fullST == null)
			return new byte[0] ;

		// a single all-zero ID requests the complete status
		if (tmpDevNum == 1 && m_DeviceID.equals("0000000000000000"))
			return fullST;

		String FullST = "";
		String strFullST = new String(fullST);
		// Example: with status "ID=<A>\nNM=x\nID=<B>\nNM=y\n" and a request for <B>, no later
		// "ID=" follows <B>'s, so nextIDPos becomes the string length and "ID=<B>\nNM=y\n" is
		// appended. IDs that are absent add nothing.
		while (tmpNewDevNum > 0) {
			int startIDPos = strFullST.indexOf("ID="+ m_DeviceID);
			// When startIDPos is -1 this search starts at index 2, but no block is taken, because
			// the next test requires startIDPos >= 0.
			int nextIDPos = strFullST.indexOf("ID=", (startIDPos + 3));
			if (startIDPos >= 0 && nextIDPos < 0)
				nextIDPos = strFullST.length();
			if (startIDPos >= 0 && nextIDPos > 0 && nextIDPos > startIDPos) {
				FullST += strFullST.substring(startIDPos, nextIDPos);
			}
			// The decrement and break come before the next slot is read, so no more than idCount
			// slots of tmpPktBuff are ever read.
			if (--tmpNewDevNum <= 0)
				break;
			System.arraycopy(tmpPktBuff, tmpOffsetNext, m_DeviceIDG, 0, 16);
			tmpOffsetNext += 16;
			m_DeviceID = new String(m_DeviceIDG);
		}
		
		return FullST.getBytes();
	}
	
	/**
	 * Variant without a MAC. For each requested ID it looks up the device's MAC. If one is found,
	 * a block is taken only from that device, and only when it is online and registered. Otherwise
	 * every online device visible to SessionID is scanned. Blocks are concatenated in request
	 * order.
	 */
	public synchronized byte[] GetDevStatusInfo(int SessionID, int tmpDevNum, String tmpDeviceID) {

		String szLatestID = "";
		int idCount = countDeviceIDs(tmpDevNum, tmpDeviceID);
		if (idCount <= 0)
			return new byte[0];

		byte[] tmpPktBuff = new byte[idCount*16];
		int tmpOffset = 0;
		byte[] m_DeviceIDG = new byte[16];
	        
		tmpOffset += MyUtils.asmPkt(tmpPktBuff, tmpOffset, tmpDeviceID);

		int tmpDevOffset = 0;
		
		for( int i=0; i<idCount; i++ )
		{
			System.arraycopy(tmpPktBuff, tmpDevOffset, m_DeviceIDG, 0, 16);
			tmpDevOffset += 16;
			
			String m_DeviceID = new String(m_DeviceIDG);
			// An empty MAC sends this ID to the scan-all branch below.
			String m_MacID = listener.s2cGetDeviceMAC(m_DeviceID);
			
			if( m_MacID.length() > 0 )
			{
				byte[] ba = MyUtils.str2mac(m_MacID);
				DeviceInformation device = listener.i2cGetOnlineDevice4PLC(ba);

				boolean bRegisteredDevice= listener.isRegisteredDevice(ba);
				if (device != null && bRegisteredDevice)
				{
					byte[] tmpFullST = device.getStatusInfo();
					if (tmpFullST == null)
						continue;
	
					if( tmpDevNum == 1 && m_DeviceID.equals("0000000000000000") )
						continue;

					String strTmpLatestST = new String(tmpFullST);
					int startIDPos = strTmpLatestST.indexOf("ID="+m_DeviceID);
                    int nextIDPos = strTmpLatestST.indexOf("ID=", startIDPos+3);
                    
                    if( startIDPos >= 0 && nextIDPos < 0)
                    	nextIDPos = strTmpLatestST.length();
                    
                    if( startIDPos >= 0 && nextIDPos > 0 && nextIDPos > startIDPos  )
                    {
                    	szLatestID += strTmpLatestST.substring(startIDPos, nextIDPos);
                    }
				}
			} else {
				// The scan stops at the first device whose status contains the ID, so an ID
				// reported by several devices adds one block.
				Object[] oa = listener.getAllOnlineDevices(SessionID);

				if (oa != null) {
					for (int j = 0; j < oa.length; j++) {
						byte[] tmpFullST = ((DeviceInformation)oa[j]).getStatusInfo();
						if (tmpFullST == null)
							continue;

						if( tmpDevNum == 1 && m_DeviceID.equals("0000000000000000") )
							break;

						String strDevST = new String(tmpFullST);
						int startIDPos = strDevST.indexOf("ID="+m_DeviceID);
                        int nextIDPos = strDevST.indexOf("ID=", startIDPos+3);
                        
                        if( startIDPos >= 0 && nextIDPos < 0)
                        	nextIDPos = strDevST.length();
                        
                        if( startIDPos >= 0 && nextIDPos > 0 && nextIDPos > startIDPos  )
                        {
                        	szLatestID += strDevST.substring(startIDPos, nextIDPos);
                        	break;
                        }
					}
				}
			}		
		}

		return (szLatestID.getBytes());
	}
	
	/**
	 * Uses the same slot-by-slot extraction as the MAC-based GetDevStatusInfo, applied to the
	 * device's monitoring data instead of its status data.
	 */
	public synchronized byte[] GetDevMonitoringInfo(int SessionID, String mac, int devNum, String devIDList)
	{
		byte[] ba = MyUtils.str2mac(mac);
		DeviceInformation device = listener.i2cGetOnlineDevice4PLC(ba);
		
		if( device == null )
			return new byte[0];
		
		int idCount = countDeviceIDs(devNum, devIDList);
		if( idCount <= 0 )
			return new byte[0];

		byte[] baIDList = new byte[idCount*16];
		int dx = 0;
		
		dx += MyUtils.asmPkt(baIDList, dx, devIDList);

		int remainDevNum = idCount;
		byte[] m_DeviceIDG = new byte[16];
		
		// dx was the write offset for asmPkt; it is reset here and reused as the read cursor over
		// the 16-byte slots.
		dx = 0;
		System.arraycopy(baIDList, dx, m_DeviceIDG, 0, 16);
		dx += 16;
		
		String m_DeviceID = new String(m_DeviceIDG);

		byte[] adValue = device.getMonitoringInfo();
		if (adValue == null)
			return new byte[0];

		// a single all-zero ID requests the complete monitoring data
		if( devNum == 1 && m_DeviceID.equals("0000000000000000") )
			return adValue;

		String szLatestID = "";
		String strTmpLatestST = new String(adValue);
		while( remainDevNum > 0 )
		{
            int startIDPos = strTmpLatestST.indexOf("ID="+m_DeviceID);
            int nextIDPos = strTmpLatestST.indexOf("ID=", startIDPos+3);
            
            if( startIDPos >= 0 && nextIDPos < 0)
            	nextIDPos = strTmpLatestST.length();
            
            if( startIDPos >= 0 && nextIDPos > 0 && nextIDPos > startIDPos )
            {
            	szLatestID += strTmpLatestST.substring(startIDPos, nextIDPos);	                	
            }

            if( --remainDevNum <= 0 )
            	break;

            System.arraycopy(baIDList, dx, m_DeviceIDG, 0, 16);
            dx += 16;
            m_DeviceID = new String(m_DeviceIDG);
		}

		return (szLatestID.getBytes());
	}

	/**
	 * Returns the number of 16-byte slots to read: the smaller of devNum and the slots the list's
	 * bytes fill, rounded up. devNum 3 with a 40-byte list gives min(3, 55/16 = 3) = 3, and devNum
	 * 5 with 32 bytes gives 2. Returns 0 for a non-positive devNum or a null list, and every
	 * caller then returns an empty array.
	 */
	private int countDeviceIDs(int devNum, String devIDList)
	{
		if (devNum <= 0 || devIDList == null)
			return 0;
		return Math.min(devNum, (devIDList.getBytes().length + 15) / 16);
	}

	/**
	 * Copies viewer connection parameters into servletData and returns para.vct. The exception is
	 * vct 4, which is reported as 0 after its temporary IP replaces the direct IP. vct 1, 2 and 3
	 * add the FS, FS+SS and FS+SS+MS address/port pairs; 0 and other values set only the direct
	 * pair. Returns -1 when the listener has no parameters.
	 */
	public synchronized int GetDeviceViewerParameters(int SessionID, String mac, ServletData servletData) {

		byte[] ba = MyUtils.str2mac(mac);
		ProxyParameter para = listener.i2cGetDeviceViewerParameters(SessionID, ba);
		
		if (para == null) {
			return -1;
		} else {
			servletData.szViewerDIP = para.szDIP;
			servletData.viewerDPT = para.dpt;
			
			int returnVCT = para.vct;
			if( para.vct != 0 )
			{
				if( para.vct == 4)
				{
					servletData.szViewerTempIP = para.szTempIP;
					servletData.szViewerDIP = para.szTempIP;
					returnVCT = 0;
				}
				else if( para.vct == 1 )
				{
					servletData.szViewerFSIP = para.szFSIP;
					servletData.viewerFSPT = para.fspt;
				}
				else if( para.vct == 2 )
				{
					servletData.szViewerFSIP = para.szFSIP;
					servletData.viewerFSPT = para.fspt;
					servletData.szViewerSSIP = para.szSSIP;
					servletData.viewerSSPT = para.sspt;
				}
				else if( para.vct == 3 )
				{
					servletData.szViewerFSIP = para.szFSIP;
					servletData.viewerFSPT = para.fspt;
					servletData.szViewerSSIP = para.szSSIP;
					servletData.viewerSSPT = para.sspt;
					servletData.szViewerMSIP = para.szMSIP;
					servletData.viewerMSPT = para.mspt;
				}
			}

			return returnVCT;
		}

	}

	public synchronized String GetDeviceViewerSettings(int SessionID)
	{
		return listener.i2cGetDeviceViewerSettings(SessionID);
	}	

	/**
	 * Logs in to the device and copies its pi, plus the optional tmpdir, tmpupc and tmpusc byte
	 * fields, trimmed, into servletData; absent optional fields become empty strings. Returns -1
	 * when the login fails, is not acknowledged, or servletData is null. Otherwise returns 0, even
	 * when an exception was caught and printed.
	 */
	public synchronized int LoginDevice4PLC(int UserID, String szSVID, String Macid, ServletData servletData)
	{
		try {
			byte[] ba = MyUtils.str2mac(Macid);

			DeviceInformation device = listener.i2cLoginDevice4PLC(UserID, szSVID, ba);
			if (device == null || device.ack != 0 || servletData == null) {
				return -1;
			}

			servletData.szDevTmpPI = (new String(device.pi)).trim();
			if (device.tmpdir != null)
				servletData.szDevTmpDIR = (new String(device.tmpdir)).trim();
			else
				servletData.szDevTmpDIR = "";
			if (device.tmpupc != null)
				servletData.szDevTmpUPC = (new String(device.tmpupc)).trim();
			else
				servletData.szDevTmpUPC = "";
			if (device.tmpusc != null)
				servletData.szDevTmpUSC = (new String(device.tmpusc)).trim();
			else
				servletData.szDevTmpUSC = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Stores the trimmed direct web URL (empty when absent) and the registered server ID in
	 * servletData and returns webDirectDS. Returns -1 when the login fails, is not acknowledged,
	 * or the holder is null.
	 */
	public synchronized int LoginDeviceDirectAccess(int protocol, int sessionID, int type, int port, String szServerID, String Macid, ServletData servletData)
	{
		byte[] ba = MyUtils.str2mac(Macid);
		DeviceInformation device = listener.i2cLoginDeviceDirectAccess(protocol, sessionID, type, port, szServerID, ba);

		if (device == null || device.ack != 0 || servletData == null) {
			return -1;
		} else {
			if (device.webDirectURL != null) {
				servletData.szDirectWebURL = (new String(device.webDirectURL)).trim();
			} else {
				servletData.szDirectWebURL = "";
			}
				servletData.szDirectWebSVID = device.registeredServID;
			return device.webDirectDS;
		}
	}
	    
	/**
	 * Works in two steps. First it fetches viewer parameters into servletData's Direct fields,
	 * following GetDeviceViewerParameters' vct rules. Then it logs in for direct access with a
	 * numeric viewer language. Returns -1 when parameters are missing, -2 when the login fails,
	 * and otherwise the vct, with 4 reported as 0.
	 */
	public synchronized int AtenDeviceDirectAccess(String viewerLang, int UserID, int type, int port, String szServerID, String Macid, ServletData servletData)
	{
		byte[] ba = MyUtils.str2mac(Macid);
		int return_val = -1;

		ProxyParameter para = listener.i2cGetDeviceViewerParameters(UserID, ba);

		if (para == null) {
			return -1;
		} else {
			servletData.szDirectDIP = para.szDIP;
			servletData.directDPT = para.dpt;
			
			return_val = para.vct;
			if( para.vct != 0 )
			{
				if( para.vct == 4)
				{
					servletData.szDirectTempIP = para.szTempIP;
					servletData.szDirectDIP = para.szTempIP;
					return_val = 0;
				}
				else if( para.vct == 1 )
				{
					servletData.szDirectFSIP = para.szFSIP;
					servletData.directFSPT = para.fspt;
				}
				else if( para.vct == 2 )
				{
					servletData.szDirectFSIP = para.szFSIP;
					servletData.directFSPT = para.fspt;
					servletData.szDirectSSIP = para.szSSIP;
					servletData.directSSPT = para.sspt;
				}
				else if( para.vct == 3 )
				{
					servletData.szDirectFSIP = para.szFSIP;
					servletData.directFSPT = para.fspt;
					servletData.szDirectSSIP = para.szSSIP;
					servletData.directSSPT = para.sspt;
					servletData.szDirectMSIP = para.szMSIP;
					servletData.directMSPT = para.mspt;
				}
			}
		}

		// The language codes map to 0–9 in the order tested, and an unrecognized code keeps 0, the
		// same value as "en". The number goes in the first argument of i2cLoginDeviceDirectAccess,
		// the position where LoginDeviceDirectAccess passes its protocol.
		int lNld = 0;
		if (viewerLang.equals("en")) {
			lNld = 0;
		} else if (viewerLang.equals("zh_CN")) {
			lNld = 1;
		} else if (viewerLang.equals("zh_TW")) {
			lNld = 2;
		} else if (viewerLang.equals("ja")) {
			lNld = 3;
		} else if (viewerLang.equals("fr")) {
			lNld = 4;
		} else if (viewerLang.equals("es")) {
			lNld = 5;
		} else if (viewerLang.equals("pt")) {
			lNld = 6;
		} else if (viewerLang.equals("de")) {
			lNld = 7;
		} else if (viewerLang.equals("ru")) {
			lNld = 8;
		} else if (viewerLang.equals("ko")) {
			lNld = 9;
		}

		DeviceInformation device = listener.i2cLoginDeviceDirectAccess(lNld, UserID, type, port, szServerID, ba);

		if (device == null || device.ack != 0 || servletData == null)
			return -2;
		else {
			if (device.webDirectURL != null) {
				servletData.szDirectWebURL = (new String(device.webDirectURL)).trim();
			} else {
				servletData.szDirectWebURL = "";
			}
			servletData.szDirectWebSVID = device.registeredServID;
			return return_val;
		}
	}

	/**
	 * Sends status text for one port of an online device. Returns 1 when the listener's code is
	 * non-negative, and -1 when the device is offline, _status is null, or the listener fails. The
	 * status map is optional and is passed as null when absent.
	 */
	public synchronized int SetDevPortStatus(int UserID, String szServerID, String Macid, int PortID, String _status, String _status_map )
	{
		byte[] ba = MyUtils.str2mac(Macid);

		DeviceInformation device = listener.i2cGetOnlineDevice4PLC(ba);
		byte[] statusData = null;
		
		if( device == null )
		{
			return -1;
		}
		
		if( _status == null )
		{
			 return -1;
		}
		statusData = _status.getBytes();
		
		byte[] status_map = _status_map==null? null : _status_map.getBytes();

		int status = listener.i2cSetDeviceStatusByPLC(UserID, szServerID, ba, PortID, statusData, status_map);
		if (status >= 0)
			return 1;
		else
		{
			// Newlines are replaced so the rejected status text stays on one debug line.
			DebugCenter.putDebug("Failed to set device status by web: + " + (new String(statusData)).replace('\n', ' ') + ", error: " + status, 0);
			return -1;
		}
	
	}
	    
	/**
	 * Works like SetDevPortStatus for redundant ports: iFlag and bladeSID are passed through
	 * unchanged, and the same 1/-1 results apply.
	 */
	public synchronized int SetDevRedundantPortStatus(int UserID, String szServerID, String Macid, int PortID, int iFlag, int bladeSID, String _status, String _status_map )
	{
		byte[] ba = MyUtils.str2mac(Macid);

		DeviceInformation device = listener.i2cGetOnlineDevice4PLC(ba);
		byte[] statusData = null;
		
		if( device == null )
		{
			return -1;
		}
		
		if( _status == null )
		{
			 return -1;
		}
		statusData = _status.getBytes();
		
		byte[] status_map = _status_map==null? null : _status_map.getBytes();

		int status = listener.i2cSetDevRedundantPortStatus(UserID, szServerID, ba, PortID, iFlag, bladeSID, statusData, status_map);

		if (status >= 0)
			return 1;
		else
		{
			DebugCenter.putDebug("Failed to set redundant port status by web: + " + (new String(statusData)).replace('\n', ' ') + ", error: " + status, 0);
			return -1;
		}
	}
	
	/**
	 * Returns two bytes, server status then role, each cast to a byte so only its low 8 bits
	 * survive. Returns null when the listener knows no such server.
	 */
	public synchronized byte[] GetCCServerStatus(int UserID, String szServerID)
	{
		byte[] Status = new byte[2];
		ExchangeServerInfo server = listener.i2cGetCCServerStatus(UserID, szServerID);
		if( server != null )
		{
	        Status[0] = (byte)server.serverstatus;
	        Status[1] = (byte)server.m_ServerRole;
		}
		else
			return null;
		
		return Status;
	}

	/**
	 * The listener's outcome is not examined; the result is always 0.
	 */
	public synchronized int UpgradeAuthKeyInfo(int UserID, String szServerID)
	{
		listener.i2cUpgradeAuthKeyInfo(UserID, szServerID);
		return 0;
	}

	/**
	 * Sends op 0–3 to a settings update, delete, promote or restart and returns the listener's
	 * code; any other op returns 2 without a listener call.
	 */
	public synchronized int UpdateCCServerInfo(int iUserID, String szServerID, int op)
	{
		DebugCenter.putDebug("***** ServletUser update server info uid="+iUserID+" & SVID="+szServerID+" OP="+op, 3);
		int return_val;
		
		switch(op)
		{
			case 0:
				return_val = listener.i2cUpdateServerSettings(iUserID, szServerID, op);
				break;
			case 1:
                return_val = listener.i2cDeleteServer(iUserID, szServerID, op);
				break;
			case 2:
				return_val = listener.i2cPromoteServer(iUserID, szServerID, op);
				break;
			case 3:
				return_val = listener.i2cRestartServer(iUserID, szServerID, op);
        break;
      default:
      	return_val = 2;
    }
      
    // For a promotion it pauses through MyUtils.sleep(6000) and then calls promoteRole2Master.
    // Because the method is synchronized, every other call on this instance waits through that
    // pause.
    if( op == 2 )
    {
        MyUtils.sleep(6000);
        listener.promoteRole2Master(szServerID, false);
    }
    
    // Both SNMP refreshes run after every op, including an unknown op that returned 2.
    snmpagent.updateServerSettings();
    snmpagent.updateServerTable();
    
		return return_val;
	}
	  
	/**
	 * The listener's result is returned as the role and logged under the label priority.
	 */
	public synchronized int RegisterCCServerInfo(int iRT, String szSVID, int iSP, int iCCServerPort, String szDIP, String szComputerName)
	{
		int role = listener.i2cRegisterServerInfo(iRT, szSVID, iSP, iCCServerPort, szDIP, szComputerName);
		DebugCenter.putDebug("***** ServletUser register server info iRT="+iRT+" & SVID="+szSVID+" priority="+role, 3);
		return role;
	}

	/**
	 * Narrowing to int keeps the low 32 bits, so 0x100000005L becomes 5. That value is passed as
	 * the task group and logged as iTID.
	 */
	public synchronized int TaskRequest(int iRTT, String szRTID, int iTaskID, long taskGroup, String szAdminPSW, String version)
	{
		int tid = (int)(taskGroup);
		int result = listener.i2cTaskRequest(iRTT, szRTID, iTaskID, tid, szAdminPSW, version);

		DebugCenter.putDebug("***** ServletUser task request iRTT="+iRTT+" & iTID="+tid, 3);

		return result;
	}


	/**
	 * Every setting goes straight to the SMTPClient singleton; nothing is checked here.
	 */
	public synchronized void UpdateSMTPSettings(	String host, 
                                                                                                                                                boolean auth,
                                                                                                                                                String account,
                                                                                                                                                String secret,
                                                                                                                                                int    port,
                                                                                                                                                int    timeout,
                                                                                                                                                String from,
                                                                                                                                                int    protocol)
	{
		SMTPClient.getInstance().updateSMTPSettings(host, auth, account, secret, port, timeout, from, protocol);
	}
	
	public synchronized String GetDeviceMac(String DeviceID)
	{
		return listener.s2cGetDeviceMAC(DeviceID);
	}
	
	/**
	 * A null UAR broadcasts the server settings to all devices; otherwise they are multicast to
	 * devices matching szUAR.
	 */
	public synchronized int BroadcastServerSettings2Device(int UserID, String szUAR)
	{
		int return_val;
		
        if(szUAR == null)
        {
                return_val = listener.i2cBroadcastCCSetings2Device(UserID);
        }
        else
        {
                return_val = listener.i2cMulticastCCSetings2Device(UserID, szUAR);
        }

		return return_val;
	}


	public synchronized Object[] GetUnsupportDeviceList(int UserID)
	{
		return listener.getUnsupportDevices(UserID);
	}

	public synchronized int UpgradeDeviceFirmware(int UserID, String tarDevOemstring, String devFWName, String szExSvrID, String szMD5)
	{
		return 0;
	}

	/**
	 * Returns the pi text, the connect IP and hsp as text at indices 0, 1 and 2, or null when the
	 * listener finds no device.
	 */
	public synchronized ArrayList<String> GetDeviceFirmwareUpgradeInfo(int UserID, String tarDevOemstring)
	{

		DeviceInformation device;
		ArrayList<String> DevDetail = new ArrayList<String>();

		device = listener.s2cGetDeviceFirmwareUpgradeInfo(UserID, tarDevOemstring);
		if (device != null) {
			DevDetail.add(0,	(new String(device.pi)));
			DevDetail.add(1,		device.getConnectIP());
			DevDetail.add(2,		device.hsp+"");
		} else {
			DevDetail = null;
		}

		return DevDetail;
	}

	public synchronized Object[] GetLocalOnlineDeviceList(int UserID)
	{
		return listener.getLocalOnlineDevices(UserID);
	}
	
	public synchronized String GetCCServerVersion()
	{
		return VersionManager.GetCCServerVersion();
	}
	
	public synchronized boolean IsSupportCCServer(String peerServertVersion)
	{
		return VersionManager.IsSupportCCServer(peerServertVersion);
	}

	public synchronized boolean isSupportDevice(String devVersionInfo)
	{
		if(VersionManager.IsSupportDevice(devVersionInfo))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * The presence of a version is tested on fwversion, but the returned text comes from
	 * szFWVersion. Unknown or versionless devices yield the fixed "No Version Info" text.
	 */
	public synchronized String GetDeviceVersion(int UserID, String Macid)
	{
		byte[] ba = MyUtils.str2mac(Macid);
		DeviceInformation device = listener.i2cGetOnlineDevice4PLC(ba);
		
		if (device == null || device.fwversion == null)
			return "No Version Info";
		else
			return device.szFWVersion;
	}


	/**
	 * true means hide. It is returned for an offline device, a device without version data, or a
	 * model and version that VersionManager reports as unsupported; false only when support is
	 * reported.
	 */
	public synchronized boolean GetCSRMenuHideFlag(int UserID, String Macid)
	{
		byte[] ba = MyUtils.str2mac(Macid);
		DeviceInformation device = listener.i2cGetOnlineDevice4PLC(ba);
		
		if (device == null || device.fwversion == null)
		{
			return true;
		} else {
			if ( VersionManager.getCSRSupportFlag(device.getModelName(), device.szFWVersion))
				return false;
			else
				return true;
		}
	}

	/**
	 * The primary server is first in the two-element list handed to NTPClient, and NTPClient's
	 * result is returned.
	 */
	public synchronized int NTPAdjustTime(String primaryNTPServerIP, String secondaryNTPServerIP)
	{
		String [] pszNTPServer = new String[2];
		pszNTPServer[0] = primaryNTPServerIP;
		pszNTPServer[1] = secondaryNTPServerIP;
		
		return NTPClient.startNTPClient(pszNTPServer);
	}

	public synchronized int NTPUpdateSettings(boolean time_enable, String primary_server, String secondary_server, int resync_interval)
	{
		return listener.i2cUpdateNTPSettings(time_enable, primary_server, secondary_server, resync_interval);
	}
	
	public synchronized void UpdateNamePushPullSettings(boolean bSyncNamePushPullEnable, boolean bSyncNameEnOEMPush, boolean bSyncNameEnOEMPull, boolean bSyncNameOverWritePush,
																	   boolean bSyncNameEverOverWritePull, boolean bSyncNamePushAll, boolean bSyncNamePullAll, boolean bSyncNameAftUpLogin)
  {
          listener.i2cUpdateNamePushPullSettings(bSyncNamePushPullEnable, bSyncNameEnOEMPush, bSyncNameEnOEMPull, bSyncNameOverWritePush,
                                          bSyncNameEverOverWritePull, bSyncNamePushAll, bSyncNamePullAll, bSyncNameAftUpLogin);
  }

  /**
   * Logs in to the device, then sends every port name as "ID=<id>\nNM=<name>\n" through
   * i2cSetDeviceStatusByPLC on port 0. Returns -1 for null inputs, -2 when login fails or is not
   * acknowledged, -3 when the listener rejects the payload, and 1 on success. port_name_array
   * needs at least as many entries as port_id_array.
   */
  public synchronized int PushName2Device(int iUserID, String szDeviceID, String szMac, String[] port_id_array, String[] port_name_array)
  {
	  if( szDeviceID == null || szMac == null || port_id_array == null || port_name_array == null )
	  {
	  		DebugCenter.putDebug("Failed to push device name by web because of null input parameters", 0);
	  		return -1;
	  }
	  
	  byte[] macID = MyUtils.str2mac(szMac);
	  
	  DeviceInformation device = listener.i2cLoginDevice4PLC(iUserID, szDeviceID, macID);
	  if( device == null )
	  {
		  	DebugCenter.putDebug("Failed to push device name by web because login failed", 0);
		  	return -2;
	  }
	  
	  if( device.ack != 0 )
	  {
		  	DebugCenter.putDebug("Failed to push device name by web because login failed", 0);
		  	return -2;
	  }
	  
	  int queryIndex = 0;
	  int queryLen = 0 ;
	  ArrayList port_name_array_new = new ArrayList();
	  byte[] tmpBuff = null;
	  
	  for( int i=0; i<port_id_array.length ; i++ )
	  {
		  // A non-null result from multiLanguageFilter is sent in the prefixed form; otherwise the
		  // name's default-charset bytes are sent unchanged.
		  tmpBuff = MyUtils.multiLanguageFilter(port_name_array[i]);
		  if( tmpBuff != null )
		  {
			  // multi-language names are prefixed with a zero byte and their length
			  byte[] tmpBuffNew = new byte[tmpBuff.length + 2];
			  tmpBuffNew[0] = 0;
			  // The second prefix byte carries the filtered length, which has to fit in one byte.
			  tmpBuffNew[1] = (byte)tmpBuff.length;
			  System.arraycopy(tmpBuff, 0, tmpBuffNew, 2, tmpBuff.length);
			  port_name_array_new.add(tmpBuffNew);
			  // The 24 bytes per entry cover 3 for "ID=", 1 newline, 3 for "NM=", 1 final newline
			  // and 16 for the ID, so a 5-byte name takes 29 bytes. The sizing is exact when every
			  // ID is 16 bytes.
			  queryLen += 24 + tmpBuffNew.length;
		  }
		  else
		  {
			  tmpBuff = port_name_array[i].getBytes();
			  port_name_array_new.add(tmpBuff);
			  queryLen += 24 + tmpBuff.length;
		  }
	  }

	  byte[] queryBuff = new byte[queryLen];
	  for( int i=0; i<port_id_array.length ; i++ )
	  {
		  	// Entries are laid out in array order from queryIndex, which ends at queryLen when
		  	// every ID is 16 bytes.
		  	String strID = "ID="+port_id_array[i] + "\n";
		  	System.arraycopy(strID.getBytes(), 0, queryBuff, queryIndex,  strID.getBytes().length );
		  	queryIndex += strID.getBytes().length;
		  	String strNM = "NM=";
		  	System.arraycopy(strNM.getBytes(), 0, queryBuff, queryIndex,  strNM.getBytes().length );
		  	queryIndex += strNM.getBytes().length;
		  	System.arraycopy((byte[])port_name_array_new.get(i), 0, queryBuff, queryIndex,  ((byte[])port_name_array_new.get(i)).length );
		  	queryIndex += ((byte[])port_name_array_new.get(i)).length;
		  	queryBuff[queryIndex++] = '\n';
	  }


	  int status = listener.i2cSetDeviceStatusByPLC(iUserID, szDeviceID, macID, 0, queryBuff, null);
		if (status >= 0)
			return 1;
		else
		{
			DebugCenter.putDebug("Failed to push device name by web: + " + (new String(queryBuff)).replace('\n', ' ') + ", ack: " + status, 0);
			return -3;
		}
		
 }


 /**
  * Same as PushName2Device, except the names arrive already encoded as bytes, so no filtering or
  * prefix is applied. name_array must cover every index of id_array.
  */
 public synchronized int PushName2DeviceII(int iUserID, String szDeviceID, String szMac, ArrayList<String> id_array, ArrayList<byte[]> name_array)
 {
	  if( szDeviceID == null || szMac == null || id_array == null || name_array == null )
	  {
	  		DebugCenter.putDebug("Failed to push device name by web because of null input parameters", 0);
	  		return -1;
	  }
	  
	  byte[] macID = MyUtils.str2mac(szMac);
	  
	  DeviceInformation device = listener.i2cLoginDevice4PLC(iUserID, szDeviceID, macID);
	  if( device == null )
	  {
		  	DebugCenter.putDebug("Failed to push device name by web because login failed", 0);
		  	return -2;
	  }
	  
	  if( device.ack != 0 )
	  {
		  	DebugCenter.putDebug("Failed to push device name by web because login failed", 0);
		  	return -2;
	  }
	  
	  int queryIndex = 0;
	  int queryLen = 0 ;
	  
	  for( int i=0; i<id_array.size() ; i++ )
	  {
		  queryLen += 24 + name_array.get(i).length;
	  }

	  byte[] queryBuff = new byte[queryLen];
	  for( int i=0; i<id_array.size() ; i++ )
	  {
		  	String strID = "ID="+id_array.get(i) + "\n";
		  	System.arraycopy(strID.getBytes(), 0, queryBuff, queryIndex,  strID.getBytes().length );
		  	queryIndex += strID.getBytes().length;
		  	String strNM = "NM=";
		  	System.arraycopy(strNM.getBytes(), 0, queryBuff, queryIndex,  strNM.getBytes().length );
		  	queryIndex += strNM.getBytes().length;
		  	System.arraycopy(name_array.get(i), 0, queryBuff, queryIndex,  name_array.get(i).length );
		  	queryIndex += name_array.get(i).length;
		  	queryBuff[queryIndex++] = '\n';
	  }


	  int status = listener.i2cSetDeviceStatusByPLC(iUserID, szDeviceID, macID, 0, queryBuff, null);
		if (status >= 0)
			return 1;
		else
		{
			DebugCenter.putDebug("Failed to push device name by web: + " + (new String(queryBuff)).replace('\n', ' ') + ", ack: " + status, 0);
			return -3;
		}
		
 }
  
  
  /**
   * Compares the desired port names with the names in the device's current status data and pushes
   * only the ones that differ. Returns 0 when the device has no status data or nothing differs, 1
   * when the changes are accepted, and -3 when they are rejected. Null input returns -1 and a
   * failed login -2, as in PushName2Device.
   */
  public synchronized int SyncNameWithServer(int iUserID, String szDeviceID, String szMac, ArrayList<String> id_array, ArrayList<String> name_array)
  {
	  if( szDeviceID == null || szMac == null || id_array == null || name_array == null )
	  {
	  		DebugCenter.putDebug("Failed to synchronize name with server by web because of null input parameters", 0);
	  		return -1;
	  }
	  
	  byte[] macID = MyUtils.str2mac(szMac);
	  
	  DeviceInformation device = listener.i2cLoginDevice4PLC(iUserID, szDeviceID, macID);
	  if( device == null )
	  {
		  	DebugCenter.putDebug("Failed to synchronize name with server by web because login failed", 0);
		  	return -2;
	  }
	  
	  if( device.ack != 0 )
	  {
		  	DebugCenter.putDebug("Failed to synchronize name with server by web because login failed", 0);
		  	return -2;
	  }
	  
	  ArrayList m_DeviceStatusList = new ArrayList();
	  ArrayList m_DeviceID_List = new ArrayList();
	  ArrayList m_DeviceName_List = new ArrayList();
	  byte[] status_info = device.getStatusInfo();
	  if( status_info == null )
		  return 0;

	  // split the status data into one block per "ID=" entry
	  for( int i=0 ; i < status_info.length-3 ; i++ )
	  {
		  if( status_info[i] == 'I' && status_info[i+1] == 'D' && status_info[i+2] == '=' )
		  {
			  int j=0;
			  
			  // The inner loop finds the next "ID=". When found, [i, j) becomes a block and the
			  // outer loop moves on, reaching that next "ID=" on a later step. When none appears
			  // before the last three bytes, the rest of the data becomes the final block and the
			  // outer loop stops. Data shorter than four bytes yields no blocks, so the method
			  // later returns 0.
			  for( j=i+3 ; j < status_info.length-3 ; j++ )
			  {
				  if( status_info[j] == 'I' && status_info[j+1] == 'D' && status_info[j+2] == '=' )
				  {
					  byte[] ba = new byte[j-i];
					  System.arraycopy(status_info, i, ba, 0, j-i);
					  m_DeviceStatusList.add(ba);
					  break;
				  }
			  }
			  
			  if( j == status_info.length-3 )
			  {
				  byte[] ba = new byte[status_info.length-i];
				  System.arraycopy(status_info, i, ba, 0, status_info.length-i);
				  m_DeviceStatusList.add(ba);
				  break;
			  }
		  }
	  }
	  
	  for( int i=0; i < m_DeviceStatusList.size(); i++ )
	  {
		String strDeviceStatus = new String((byte[])m_DeviceStatusList.get(i));
		
		// The ID is the text between "ID=" and the first newline after it. Blocks without that
		// newline or without "NM=" are skipped. The name is decoded from the raw block bytes
		// starting just after "NM=".
		int offset_i = strDeviceStatus.indexOf("ID=");
        int offset_j = strDeviceStatus.indexOf("\n", offset_i+3);
        
        if( offset_i >= 0 && offset_j > 0 && offset_j > offset_i  )
        {
        	String tmpID = strDeviceStatus.substring(offset_i, offset_j);
        	int NM_position = strDeviceStatus.indexOf("NM=");
        	
        	if( NM_position >= 0 )
        	{
        		String deviceID = tmpID.substring(3);
        		String deviceName =  MyUtils.multiLanguageDecoder((byte[])m_DeviceStatusList.get(i), NM_position+3);
        		m_DeviceID_List.add(deviceID);
        		m_DeviceName_List.add(deviceName);
        	}
        }
	  }
	  
	  ArrayList m_ModifiedID_List = new ArrayList();
	  ArrayList m_ModifiedName_List = new ArrayList();
	  // Only IDs present both in the request and on the device are compared, and the break stops
	  // at the first differing match. Requested IDs that the device does not report are dropped.
	  for( int i=0; i<id_array.size() ; i++ )
	  {
		  for( int j=0; j< m_DeviceID_List.size() ; j++ )
		  {
			  if( id_array.get(i).equals((String)m_DeviceID_List.get(j)) )
			  {
				  if( name_array.get(i).equals((String)m_DeviceName_List.get(j)) == false )
				  {
					  m_ModifiedID_List.add(id_array.get(i));
					  m_ModifiedName_List.add(name_array.get(i));
					  break;
				  }
			  }
		  }
	  }

	  if( m_ModifiedID_List.size() == 0 )
	  {
		  return 0;
	  }
	  
	  ArrayList port_name_array_new = new ArrayList();
	  int queryIndex = 0;
	  int queryLen = 0 ;
	  byte[] tmpBuff = null;
	  
	  // Encoded and laid out exactly as in PushName2Device, including the zero-and-length prefix
	  // for filtered names and the 24 fixed bytes per entry.
	  for( int i=0; i<m_ModifiedID_List.size() ; i++ )
	  {
		  tmpBuff = MyUtils.multiLanguageFilter((String) m_ModifiedName_List.get(i));
		  if( tmpBuff != null )
		  {
			  byte[] tmpBuffNew = new byte[tmpBuff.length + 2];
			  tmpBuffNew[0] = 0;
			  tmpBuffNew[1] = (byte)tmpBuff.length;
			  System.arraycopy(tmpBuff, 0, tmpBuffNew, 2, tmpBuff.length);
			  port_name_array_new.add(tmpBuffNew);
			  queryLen += 24 + tmpBuffNew.length;
		  }
		  else
		  {
			  tmpBuff = ((String)m_ModifiedName_List.get(i)).getBytes();
			  port_name_array_new.add(tmpBuff);
			  queryLen += 24 + tmpBuff.length;
		  }
	  }

	  byte[] queryBuff = new byte[queryLen];
	  for( int i=0; i < m_ModifiedID_List.size() ; i++ )
	  {
		  	String strID = "ID="+m_ModifiedID_List.get(i) + "\n";
		  	System.arraycopy(strID.getBytes(), 0, queryBuff, queryIndex,  strID.getBytes().length );
		  	queryIndex += strID.getBytes().length;
		  	String strNM = "NM=";
		  	System.arraycopy(strNM.getBytes(), 0, queryBuff, queryIndex,  strNM.getBytes().length );
		  	queryIndex += strNM.getBytes().length;
		  	System.arraycopy((byte[])port_name_array_new.get(i), 0, queryBuff, queryIndex,  ((byte[])port_name_array_new.get(i)).length );
		  	queryIndex += ((byte[])port_name_array_new.get(i)).length;
		  	queryBuff[queryIndex++] = '\n';
	  }

	  int status = listener.i2cSetDeviceStatusByPLC(iUserID, szDeviceID, macID, 0, queryBuff, null);
		if (status >= 0)
			return 1;
		else
		{
			DebugCenter.putDebug("Failed to synchronize name with server by web: + " + (new String(queryBuff)).replace('\n', ' ') + ", ack: " + status, 0);
			return -3;
		}
  }
  
  /**
   * Only the device ID and MAC are checked; the ID and name lists reach the listener as given,
   * even when null.
   */
  public synchronized int SyncNameWithDevice(int iUserID, String szDeviceID, String szMac, ArrayList<String> id_array, ArrayList<String> name_array)
  {
	  if( szDeviceID == null || szMac == null )
	  {
	  		DebugCenter.putDebug("Failed to synchronize name with device because of null input parameters", 0);
	  		return -1;
	  }
	  
	  byte[] macID = MyUtils.str2mac(szMac);
	  return listener.i2cSyncNameWithDevice(iUserID, szDeviceID, macID, id_array, name_array);
  }
  
  /**
   * Opens or raises a viewer for a session. Returns -1 for an unknown session. If the viewer
   * exists and is connected, it is brought to the top and 0 is returned. Without port data it
   * returns -2 when no viewer exists and -3 when one exists but is not connected. Otherwise it
   * builds and registers a new Viewer and returns i2cViewerRegister's result.
   */
  public synchronized int LaunchDeviceViewer(int iUserID, int viewerID, Object[] aDevInfo, PowerportInfo ppi, int dispIDMode, String szNodeName, String appletHistParam)
  {
	     String exID = listener.getDBLocalServerID();
	     
	     Session session = listener.i2cGetSessionStatus(iUserID);
  	     
  	if( session == null )
  		return -1;
  	
  	Viewer viewer = session.getViewer(viewerID);
  		
  	if( viewer == null )
  	{
  		if( aDevInfo == null )
  			return -2;
  	}
  	else
  	{
  		if( viewer.connectedFlag > 0 )
  		{
  			listener.i2cViewerPush2Top(iUserID, viewerID);
  			return 0;
  		}
  	}
  	
  	if( aDevInfo == null )
  		return -3;
  		
	  viewer = new Viewer();
  	// Keeps only the low four bits, so 0x23 becomes 3.
  	viewer.dispIDMode = dispIDMode & 0xf;
  	viewer.szName = session.getUsername();
  	viewer.szNodeName = szNodeName;
        
  	String tmpDIDCompare = "";
  	int tmpServiceCompare = 0;
  	
  	// Every port is added to the viewer, but an online device is added only once, matched by its
  	// mac. Ports whose device is offline are not given a model name and only print a console line.
  	for (int i = 0; i < aDevInfo.length; i++)
  	{
        	PortInfo portInfo = (PortInfo)aDevInfo[i];
    		viewer.addPort(portInfo);
                portInfo.szUserName = session.getUsername();
    		if( portInfo.szMac.equals("000000000000") )
    		{
    			portInfo.szModelName = "N/A";
    			viewer.addDevice(new DeviceInformation());
    		}
    		else
    		{
	        	MyUtils.hexStringToBytes(portInfo.szMac, portInfo.mac, 0, 12);
	        	
	        	DeviceInformation device = listener.i2cGetOnlineDevice4PLC(portInfo.mac);
	        	
	        	if( device != null )
	        	{
	        		portInfo.szModelName = device.getModelName();
	                if( viewer.getDevice(device.mac) == null )
	                {
		                viewer.addDevice(device);
		                // These record the DID and viewer type of the last port that added a new
		                // device; they drive the security-data check below.
		                tmpDIDCompare = portInfo.szDID;
		                tmpServiceCompare = portInfo.viewerType;
	                }
	        	}
				else
				{
					System.out.println("Device is offline when servlet is going to launch viewer to access it, what happened for: " + portInfo.szMac );
				}
    		}
  	}

    viewer.pportInfo = ppi;
    viewer.launchedFlag = 1;
    viewer.connectedFlag = 0;
    viewer.szSVID = exID;
  	int ret = listener.i2cViewerRegister(iUserID, viewerID, viewer);
  	
  	// The check runs only for viewer types of 100 or more (SetPortInfo names 100 and 101 SSH and
  	// TELNET), a single port and a non-empty DID. A missing result is only logged and does not
  	// stop the launch.
  	if( tmpServiceCompare >= 100 )
  	{
        if( tmpDIDCompare.length() > 0 && aDevInfo.length == 1 )
        {
		      if( listener.v2cGetViewerSecurityData(iUserID, viewerID, tmpDIDCompare) == null )
		      {
		      		DebugCenter.putDebug("Launching viewer, no security data(Maybe Generic Device), uid="+iUserID+" vid="+viewerID, 2);
		      }
        }
  	}
  	
  	// Runs after registration on every launch that reaches this point, whatever i2cViewerRegister
  	// returned.
  	listener.i2cPassLauncherPara(iUserID, viewerID, appletHistParam);

  	return ret;
  }
  
  /**
   * Parses the launcher's encoded device string into PortInfo records, builds optional power-port
   * settings and calls LaunchDeviceViewer, discarding its result. A non-empty UAR_string selects
   * the single-device format; an empty one selects the "#"-separated multi-device format, where
   * each record carries its own access-rights text.
   */
  public synchronized void SetPortInfo(String userName_device_service_IP_string, String UAR_string, int viewerID, int iUserID, 
  													String powerOp, int [] opPara, int dispIDMode, String szNodeName, String appletHistParam)
  {
      ArrayList<PortInfo> devicePortInfo = new ArrayList<PortInfo>();
        
      if( UAR_string.length() != 0 )
      {
        PortInfo portInfo = new PortInfo();
        // The single-device comma fields are: 0 user name; 1 DID:MAC:port number:URL-encoded port
        // name:URL-encoded device name; 2 viewer type; 3 VCT; 4 DIP|DJCP#DJLP; 5 to 7 FS, SS and
        // MS as IP|port; 13 and 14 the blade hot key and numbers, with "@" written for each comma.
        String[] aTmpPara = userName_device_service_IP_string.split(",");
        
        if( aTmpPara.length > 14 )
        {
			portInfo.szBladeHotKey = aTmpPara[13].replaceAll("@", ",");
			portInfo.szBladeNumbers = aTmpPara[14].replaceAll("@", ",");
        }
        
        portInfo.szUserName = aTmpPara[0];
        portInfo.szUAR = UAR_string;
        portInfo.iUAR = GetUARFlag(UAR_string);

        String[] aDID_MAC_PortName =  aTmpPara[1].split(":");
        portInfo.szDID = aDID_MAC_PortName[0];
        portInfo.szMac = aDID_MAC_PortName[1];

        try
        {
        	// Port names read "[<port number>] <decoded name>", so fields "03" and "Rack%20A" give
        	// "[03] Rack A". If UTF-8 decoding were unsupported, the raw fields would be used.
        	portInfo.szPortName = "[" + aDID_MAC_PortName[2] + "] " + URLDecoder.decode(aDID_MAC_PortName[3], "UTF-8");
       		portInfo.szDeviceName = URLDecoder.decode(aDID_MAC_PortName[4], "UTF-8");
        }
  		catch(UnsupportedEncodingException eexx)
  		{
  				portInfo.szPortName = "[" + aDID_MAC_PortName[2] + "] " + aDID_MAC_PortName[3];
       			portInfo.szDeviceName = aDID_MAC_PortName[4];
  		}
        
        portInfo.viewerType = Integer.parseInt(aTmpPara[2]);
        portInfo.iVCT = Integer.parseInt(aTmpPara[3]);
        String[] aDIP_DJ =  aTmpPara[4].split("\\|");
        portInfo.szDIP = aDIP_DJ[0];
        String[] aDJCP_DJLP =  aDIP_DJ[1].split("#");
        portInfo.iDJCP = Integer.parseInt(aDJCP_DJLP[0]);
        // DJLP is optional; without a "#<n>" part it keeps PortInfo's default.
        if( aDJCP_DJLP.length > 1 )
            portInfo.iDJLP = Integer.parseInt(aDJCP_DJLP[1]);
        String[] aFIP = aTmpPara[5].split("\\|") ;
        // A server pair without its "|port" part is skipped, leaving those fields at their
        // defaults.
        if( aFIP.length > 1 )
        {
            portInfo.szFSIP = aFIP[0];
            portInfo.iFSPT = Integer.parseInt(aFIP[1]);
        }
        String[] aSIP = aTmpPara[6].split("\\|") ;
        if( aSIP.length > 1 )
        {
            portInfo.szSSIP = aSIP[0];
            portInfo.iSSPT = Integer.parseInt(aSIP[1]);
        }
        String[] aMIP = aTmpPara[7].split("\\|") ;
        if( aMIP.length > 1 )
        {
            portInfo.szMSIP = aMIP[0];
            portInfo.iMSPT = Integer.parseInt(aMIP[1]);
        }
        
        // The port ID and macro ID come from the listener by DID, not from the string.
        portInfo.szPortID = listener.s2cGetDevicePortID(portInfo.szDID);
        portInfo.sysMacroID = listener.s2cGetSystemMacroID(portInfo.szDID, portInfo.viewerType);
        
        devicePortInfo.add(portInfo);
      }
      else
      {
      	// In the multi-device format, records are separated by "#" and fields within a record by
      	// commas. Field 9 equal to "GEN" marks a generic device, and fields 14 and 15 carry blade
      	// data when present.
      	String[] aDevInfo = userName_device_service_IP_string.split("#");
      	
      	for( int i=0 ; i<aDevInfo.length ; i++ )
      	{
            PortInfo portInfo = new PortInfo();
            
            String[] aTmpPara = aDevInfo[i].split(",");
            
            if( aTmpPara.length > 15 )
            {
            	
            	{
            		portInfo.szBladeHotKey = aTmpPara[14].replaceAll("@", ",");
            		portInfo.szBladeNumbers = aTmpPara[15].replaceAll("@", ",");
            	}
            }
            
            // Generic records use these fields: 0 login name, 1 password, 2 viewer type, 3 VCT, 4
            // DIP|DJCP, 5–7 server pairs, 8 URL-encoded device name, 10 DID. They get UAR "F" and
            // iUAR 0xff directly instead of going through GetUARFlag.
            if( aTmpPara[9].equalsIgnoreCase("GEN") == true )
            {
	            portInfo.szLoginName = aTmpPara[0];
	            portInfo.szLoginPSW = aTmpPara[1];
                portInfo.iGenericFlag = 1;
                
                portInfo.viewerType = Integer.parseInt(aTmpPara[2]);
                portInfo.iVCT = Integer.parseInt(aTmpPara[3]);
                
                String[] aPoint = aTmpPara[4].split("\\|");
                
                portInfo.szDIP = aPoint[0];
                portInfo.iDJCP = Integer.parseInt(aPoint[1]);
                
                String[] aFIP = aTmpPara[5].split("\\|") ;
                if( aFIP.length > 1 )
                {
                    portInfo.szFSIP = aFIP[0];
                    portInfo.iFSPT = Integer.parseInt(aFIP[1]);
                }
                String[] aSIP = aTmpPara[6].split("\\|") ;
                if( aSIP.length > 1 )
                {
                        portInfo.szSSIP = aSIP[0];
                        portInfo.iSSPT = Integer.parseInt(aSIP[1]);
                }
                String[] aMIP = aTmpPara[7].split("\\|") ;
                if( aMIP.length > 1 )
                {
                    portInfo.szMSIP = aMIP[0];
                    portInfo.iMSPT = Integer.parseInt(aMIP[1]);
                }
                
                try
                {
                        portInfo.szDeviceName = URLDecoder.decode(aTmpPara[8], "UTF-8");
                }catch(UnsupportedEncodingException e){}
                
                if( portInfo.viewerType == 100 )
	            	portInfo.szPortName = "[n/a] SSH";
	            if( portInfo.viewerType == 101 )
	            	portInfo.szPortName = "[n/a] TELNET";
	            
                portInfo.szDID = aTmpPara[10];
                
                // pad the device ID with NUL characters to 16 bytes
                int remainBytes = 16 - portInfo.szDID.getBytes().length;
                    
                // A 12-byte DID gets four NUL characters. A DID of 16 bytes or more stays as it
                // is, because remainBytes is then not positive.
                for( int j=0; j<remainBytes; j++)
                    portInfo.szDID += "\0";
                portInfo.szUAR = "F";
                portInfo.iUAR = 0xff;
            }
            else
            {
                String temp_querystring = "";
                portInfo.szUserName = aTmpPara[0];

                portInfo.viewerType = Integer.parseInt(aTmpPara[2]);

                // A "?query" suffix on field 1 is cut off before the colon split and appended to
                // the access-rights text. For example, "...:J@W?x" yields szUAR "J,W,x" and iUAR
                // 8|1 = 9; without a "?" the text simply ends in a comma.
                int pos = aTmpPara[1].indexOf("?");
                
                if( pos >= 0 )
                {
                	temp_querystring = aTmpPara[1].substring(pos+1);
                	aTmpPara[1] = aTmpPara[1].substring(0, pos);
                }
                
                String[] aDID_MAC_PortName =  aTmpPara[1].split(":");
                portInfo.szDID = aDID_MAC_PortName[0];
                portInfo.szMac = aDID_MAC_PortName[1];
                
                portInfo.szUAR = aDID_MAC_PortName[4].replaceAll("@", ",") + ","+temp_querystring ;
                portInfo.iUAR = GetUARFlag(portInfo.szUAR);

                try
                {
                	portInfo.szPortName = "[" + aDID_MAC_PortName[2] + "] " + URLDecoder.decode(aDID_MAC_PortName[3], "UTF-8");
               	}
          		catch(UnsupportedEncodingException eexx)
          		{
          				portInfo.szPortName = "[" + aDID_MAC_PortName[2] + "] " + aDID_MAC_PortName[3];
          		}

                portInfo.iVCT = Integer.parseInt(aTmpPara[3]);
                          
                String[] aDIP_DJ =  aTmpPara[4].split("\\|");
                portInfo.szDIP = aDIP_DJ[0];
                // Here DJCP and DJLP are separated by "^" rather than "#", since "#" already
                // separates device records in this format.
                String[] aDJCP_DJLP =  aDIP_DJ[1].split("\\^");
                
                portInfo.iDJCP = Integer.parseInt(aDJCP_DJLP[0]);
                if( aDJCP_DJLP.length > 1 )
                        portInfo.iDJLP = Integer.parseInt(aDJCP_DJLP[1]);
                
                String[] aFIP = aTmpPara[5].split("\\|") ;
                if( aFIP.length > 1 )
                {
                        portInfo.szFSIP = aFIP[0];
                        portInfo.iFSPT = Integer.parseInt(aFIP[1]);
                } 
                String[] aSIP = aTmpPara[6].split("\\|") ;
                if( aSIP.length > 1 )
                {
                        portInfo.szSSIP = aSIP[0];
                        portInfo.iSSPT = Integer.parseInt(aSIP[1]);
                } 
                String[] aMIP = aTmpPara[7].split("\\|") ;
                if( aMIP.length > 1 )
                {
                        portInfo.szMSIP = aMIP[0];
                        portInfo.iMSPT = Integer.parseInt(aMIP[1]);
                } 

                try
                {
                   portInfo.szDeviceName = URLDecoder.decode(aTmpPara[8], "UTF-8");
                }
                catch(UnsupportedEncodingException e)
                {
                	e.printStackTrace();
                }

                portInfo.szPortID = listener.s2cGetDevicePortID(portInfo.szDID);
                portInfo.sysMacroID = listener.s2cGetSystemMacroID(portInfo.szDID, portInfo.viewerType);
            }
            
            devicePortInfo.add(portInfo);
      	}
      }

      PowerportInfo ppi = null;
      
      // Power settings are attached only for a non-empty powerOp, and opPara must then hold at
      // least three values: delay enable, on delay and off delay.
      if( powerOp != null && powerOp.length() > 0 )
      {
            ppi = new PowerportInfo();
            ppi.delayEnable = opPara[0];
            ppi.onDelay = opPara[1];
            ppi.offDelay = opPara[2];
            ppi.pportIDs = powerOp;
            ppi.powerStatus = listener.v2cGetPowerportStatus(iUserID, powerOp);
      }
      
      LaunchDeviceViewer(iUserID, viewerID, devicePortInfo.toArray(), ppi, dispIDMode, szNodeName, appletHistParam);
  }
    
  /**
   * Builds an access bit mask from the rights text. Bit 3 is always set, and bits 0–2 come from
   * the first matching pattern, tested case-insensitively in the order written. Longer patterns
   * come first because indexOf matches substrings: "J,W,S" gives 8|3 = 11, but would be taken as
   * "J,W" if tested later. "F,M1" and "J,W,M" give 15, "F,M2" gives 11, "J,W", "J" and "F" give 9,
   * and "PV", "J,W,V", "J,V", "V" or no match give 8.
   */
  public synchronized int GetUARFlag(String szUAR)
  {
    	int uar = (1<<3);
    	String tmpUAR = szUAR.toUpperCase();

    	if (tmpUAR.indexOf("F,M1") > -1) {
    		uar |= (1|2|4);
    	} else if (tmpUAR.indexOf("F,M2") > -1) {
    		uar |= (1|2);
    	} else if (tmpUAR.indexOf("PV") > -1) {
    		uar |= 0;
    	} else if (tmpUAR.indexOf("J,W,M") > -1) {
    		uar |= (1|2|4);
    	}else if (tmpUAR.indexOf("J,W,S") > -1){
    		uar |= (1|2);
    	}else if (tmpUAR.indexOf("J,W,V") > -1) {
                uar |= 0;
        } else if (tmpUAR.indexOf("J,W") > -1) {
                uar |= (1);
        } else if (tmpUAR.indexOf("J,V") > -1) {
                uar |= 0;
        } else if (tmpUAR.indexOf("J") > -1) {
                uar |= (1);
        } else if (tmpUAR.indexOf("V") > -1) {
                uar |= 0;
        } else if (tmpUAR.indexOf("F") > -1) {
                uar |= (1);
    	}
	return uar;
      
  }
  
  /**
   * The listener's outcome is not examined; the result is always 0.
   */
  public synchronized int EndViewerConnection(int iUserID, int viewerID, String szSessionID)
  {
    listener.i2cEndViewerConnection(iUserID, viewerID, szSessionID);
    return 0;
  }

  /**
   * Returns the entries that failed the ping test, in input order; an empty list means every
   * target answered.
   */
  public synchronized ArrayList<String> OOBVerifyPingList(String[] PingValues)
  {
          ArrayList<String> resultSet = new ArrayList<String>();
          NetworkMonitor netMonitor = NetworkMonitor.getInstance();
          for(int i=0; i<PingValues.length; i++)
          {
              if( !netMonitor.PingAServerTest(PingValues[i]) )
              {
                      resultSet.add(PingValues[i]);
              }
          }
          
          return resultSet;
  }
  
  /**
   * Returns the URLs whose connection test failed, in input order; an empty list means all
   * succeeded.
   */
  public synchronized ArrayList<String> OOBVerifyHttpList(String[] httpServerList)
  {
          ArrayList<String> resultSet = new ArrayList<String>();
          NetworkMonitor netMonitor = NetworkMonitor.getInstance();
          for(int i=0; i<httpServerList.length; i++)
          {
              if( !netMonitor.URLConnectionTest(httpServerList[i]) )
              {
                      resultSet.add(httpServerList[i]);
              }
          }
          
          return resultSet;
  }

  public synchronized int OOBUpdateSettings()
  {
          NetworkMonitor netMonitor = NetworkMonitor.getInstance();
          {
                  netMonitor.UpdateOOBSettings();
          }

          return 0;
  }

  public synchronized void OOBHangupConnection()
  {
      NetworkMonitor netMonitor = NetworkMonitor.getInstance();
      netMonitor.HangupPPPConnection();
  }
  
  /**
   * Copies the monitoring arguments into a new GenericDevInfo and hands it to the listener to be
   * added. ap_type lands in m_iTimeout and ver_port in m_iPort2. With monitoring off (flag 0) the
   * interval is forced to 20. An SVID that is null or shorter than 8 characters is replaced by a
   * fixed eight-character default.
   */
  public synchronized void AddMonitorGenericDevice(String szSVID, String szDID, String szIP, int port, int type, String oemstring, String account, String secret, int ap_type, String ap_uuid, int vnc_type,
  																								 String vnc_un, String vnc_psw, int ver_port, int monitor_flag, int monitor_interval, PollingDevInfo pdevinfo)
  {
          GenericDevInfo g_dev_info = new GenericDevInfo();
          
          g_dev_info.m_iType = type;
          g_dev_info.m_subType = oemstring;
          g_dev_info.m_DID = szDID;
          g_dev_info.m_SVID = szSVID;
          g_dev_info.m_IP = szIP;
          g_dev_info.m_iPort = port;
          g_dev_info.m_adminName = account;
          g_dev_info.m_adminPSW = secret;
          g_dev_info.m_iTimeout = ap_type;
          g_dev_info.m_UUID = ap_uuid;
          g_dev_info.m_iConnType = vnc_type;
          g_dev_info.m_unField = vnc_un;
          g_dev_info.m_pswField = vnc_psw;
          g_dev_info.m_iPort2 = ver_port;
          g_dev_info.m_iMonitFlag = monitor_flag;
          g_dev_info.m_iMonitInterval = monitor_interval;
          g_dev_info.m_Pdevinfo.copy(pdevinfo);
          
          if( g_dev_info.m_iMonitFlag == 0 )
            g_dev_info.m_iMonitInterval = 20;
          
          if( g_dev_info.m_SVID == null || g_dev_info.m_SVID.length() < 8 )
          {
              g_dev_info.m_SVID = "00000000";
          }  
          
          listener.i2cAddMonitorGenericDevice(g_dev_info);
  }
  
  /**
   * Uses the same field mapping and defaults as AddMonitorGenericDevice, but asks the listener to
   * update an existing entry.
   */
  public synchronized void UpdateMonitorGenericDevice(String szSVID, String szDID, String szIP, int port, int type, String oemstring, String account, String secret, int ap_type, String ap_uuid, 
                                                      int vnc_type, String vnc_un, String vnc_psw, int ver_port, int monitor_flag, int monitor_interval, PollingDevInfo pdevinfo)
  {
          GenericDevInfo g_dev_info = new GenericDevInfo();
          
          g_dev_info.m_iType = type;
          g_dev_info.m_subType = oemstring;
          g_dev_info.m_DID = szDID;
          g_dev_info.m_SVID = szSVID;
          g_dev_info.m_IP = szIP;
          g_dev_info.m_iPort = port;
          g_dev_info.m_adminName = account;
          g_dev_info.m_adminPSW = secret;
          g_dev_info.m_iTimeout = ap_type;
          g_dev_info.m_UUID = ap_uuid;
          g_dev_info.m_iConnType = vnc_type;
          g_dev_info.m_unField = vnc_un;
          g_dev_info.m_pswField = vnc_psw;
          g_dev_info.m_iPort2 = ver_port;
          g_dev_info.m_iMonitFlag = monitor_flag;
          g_dev_info.m_iMonitInterval = monitor_interval;
          g_dev_info.m_Pdevinfo.copy(pdevinfo);
          
          if( g_dev_info.m_iMonitFlag == 0 )
            g_dev_info.m_iMonitInterval = 20;

          if( g_dev_info.m_SVID == null || g_dev_info.m_SVID.length() < 8 )
          {
              g_dev_info.m_SVID = "00000000";
          }  
          
          listener.i2cUpdateMonitorGenericDevice(g_dev_info);
  }
  
  /**
   * Only the device ID is passed to the listener.
   */
  public synchronized void DeleteMonitorGenericDevice(String szSVID, String szDID)
  {
          listener.i2cDeleteMonitorGenericDevice(szDID);
  }
  
  public synchronized int pollingGenericDeviceStatus(String szDeviceID)
  {
          return listener.i2cPollingGenericDeviceStatus(szDeviceID);
  }
	
  /**
   * Stores the caller's server DIP and DPT in servletData, along with the device's server ID from
   * the listener, and adds the FS address and port whenever vct is non-zero. Returns vct, or -1
   * when the listener has no parameters or servletData is null.
   */
  public synchronized int GetGenericDeviceStatus(int iUserID, String szSVID, String szGenericDeviceID, String szServerDIP, int serverDPT, ServletData servletData)
  {
  	  ProxyParameter para = listener.i2cGetGenericDeviceStatus(iUserID, szGenericDeviceID, szServerDIP, serverDPT);
      	
      	if( para == null )
      	  return -1;
      	
        if(servletData == null)
        {
            return -1;
        } 	
    
      	servletData.szServerDIP = szServerDIP;
    	servletData.serverDPT = serverDPT;
      	servletData.szDevServerID = para.szDeviceSVID;
        int return_val = para.vct;
      	if( para.vct != 0 )
      	{
      		servletData.szServerFSIP = para.szFSIP;
      		servletData.serverFSPT = para.fspt;
      	}

      	return return_val;
  }
 
  /**
   * Follows GetDeviceViewerParameters' vct handling, with three differences: the direct pair comes
   * from the arguments, vct 1 also resets the SS pair to the fixed IP string and port 0, and the
   * HTTPS IP and port are copied in every case.
   */
  public synchronized  int GetGenericViewerParameters(int iUserID, String szSVID, String szGenericDeviceID, String szViewerDIP, int viewerDPT, String szVNCID, int isGeneric, ServletData servletData)
  {
    	ProxyParameter para = listener.i2cGetGenericDeviceViewerParameters(iUserID, szGenericDeviceID, szViewerDIP, viewerDPT, szVNCID, isGeneric);
    	
    	if( para == null )
    	  return -1;
    	
      if(servletData == null)
      {
          return -1;
      } 
    
    	servletData.szViewerDIP = szViewerDIP;
    	servletData.viewerDPT = viewerDPT;
    	
        int return_val = para.vct;
    	if( para.vct != 0 )
    	{
	        if( para.vct == 4 )
	        {
							servletData.szViewerTempIP = para.szTempIP;
							servletData.szViewerDIP = para.szTempIP;
							return_val = 0;
	        }
	        else if( para.vct == 1 )
	        {
							servletData.szViewerFSIP = para.szFSIP;
							servletData.viewerFSPT = para.fspt;
							servletData.szViewerSSIP = "0.0.0.0";
							servletData.viewerSSPT = 0;
	        }
	        else if( para.vct == 2 )
	        {
							servletData.szViewerFSIP = para.szFSIP;
							servletData.viewerFSPT = para.fspt;
							servletData.szViewerSSIP = para.szSSIP;
							servletData.viewerSSPT = para.sspt;
	        }
	        else if( para.vct == 3 )
	        {
							servletData.szViewerFSIP = para.szFSIP;
							servletData.viewerFSPT = para.fspt;
							servletData.szViewerSSIP = para.szSSIP;
							servletData.viewerSSPT = para.sspt;
							servletData.szViewerMSIP = para.szMSIP;
							servletData.viewerMSPT = para.mspt;
	        }
    	}

	servletData.szViewerHttpsIP = para.szHttpsIP;
	servletData.viewerHttpsPT = para.httpsPort;

    	return return_val;
  }
  
	/**
	 * Returns null when the device is unknown or has no install info.
	 */
	public synchronized String getGenericDeviceInstInfo(String genericDeviceID)
  {
		GenericDevInfo g_dev_info = listener.i2cGetGenericDeviceInstallInfo(genericDeviceID);
		if((g_dev_info != null) && (g_dev_info.m_instInfo != null))
        	  return g_dev_info.m_instInfo;
          else
        	  return null;
  }

  public synchronized int updateGenericDeviceInstInfo(int iUserID, String deviceID, String s)
  {
    	listener.i2cUpdateGenericDevice(iUserID, deviceID, s);
    		
    	return 0;
  }
  
  public synchronized GenericDevInfo getOnlineGenericDevice(String szGenericDeviceID)
  {
          GenericDevInfo g_dev_info = listener.i2cGetOnlineGenericDevice(szGenericDeviceID);
          
          if( g_dev_info == null )
              return null;
          else
              return g_dev_info;
  }
  
  public synchronized Object[] getOnlineGenericDevices()
  {
          return listener.i2cGetOnlineGenericDevices();
  }
  
  public synchronized int checkRegisteredGenericDevice(String IP, int port, String SVID)
  {
          return listener.i2cCheckRegisteredGenericDevice(IP, port, SVID);
  }
  
  /**
   * Copies DIP and DPT, then for vct 4 swaps in the temporary IP and returns 0, and for vct 1 adds
   * the FS pair. Other non-zero vct values are returned unchanged with only the direct pair set.
   * servletData must not be null.
   */
  public synchronized int GetServerLoginParameters(int iUserID, String szSVID, ServletData servletData)
  {
      	ProxyParameter para = listener.i2cGetServerLoginParameters(iUserID, szSVID);
      	
      	if( para == null )
      	  return -1;
    
    	  servletData.szServerDIP = para.szDIP;
    	  servletData.serverDPT = para.dpt;
        int return_val = para.vct;
      	if( para.vct != 0 )
      	{
        		if( para.vct == 4 )
        		{
        		    servletData.szServerTempIP = para.szTempIP;
        		    servletData.szServerDIP = para.szTempIP;
        		    return_val = 0;
        		}
        		else if( para.vct == 1 )
        		{
        		    servletData.szServerFSIP = para.szFSIP;
        		    servletData.serverFSPT = para.fspt;
        		}
      	}

      	return return_val;
  }
  
  /**
   * Returns an empty string when either credential is null, without calling the listener.
   */
  public synchronized String getNetworkBridgeInfo(String user, String password)
  {
          if( user == null || password == null )
              return "";
          else
              return listener.i2cGetNetworkBridgeInfo(user, password);
  }
  
  /**
   * Builds a viewer command line in servletData.szViewerStartupParam. szViewerForceParam picks the
   * option names: VNC style if it contains "VNC" (tested first), RDP style with a window title if
   * it contains "RDP", and otherwise the method returns -2. The user option and the encoded
   * password option are appended only when non-empty.
   */
  public synchronized int GetGenericStartupParameters(int iUserID, String szSVID, String szGenericDeviceID, String szViewerDIP, int viewerDPT, String szVNCID, String szViewerForceParam, String userName, String userPSW, ServletData servletData)
  {
      ProxyParameter para = listener.i2cGetGenericDeviceViewerParameters(iUserID, szGenericDeviceID, szViewerDIP, viewerDPT, szVNCID, 0);
      
      if( para == null )
        return -1;
    
      if(servletData == null)
      {
          return -1;
      } 

      servletData.szViewerDIP = szViewerDIP;
      servletData.viewerDPT = viewerDPT;

	  String dipParam;
	  String dptParam;
	  String userParam;
	  String pswParam;
	  String vctParam;
	  String titleParam;
	        
	  if( szViewerForceParam.indexOf("VNC") >= 0 )
	  {
        dipParam = " -HOST ";
        dptParam = " -PORT ";
        userParam = " -USER ";
        pswParam = " -PASSWORD ";
        vctParam = " -VCTPARAM ";
        titleParam = "";
      }
      else if( szViewerForceParam.indexOf("RDP") >= 0 )
      {
        dipParam = " -h ";
        dptParam = " -t ";
        userParam = " -u ";
        pswParam = " -p ";
        vctParam = " -v ";
        titleParam = " -T " + VersionManager.GetRDPViewerTitle();
      }
      else
      {
        return -2;
      }
      
      String startParam = titleParam;
	    
	    if( userName != null && userName.length() > 0 )
          startParam += userParam + userName;
        
        if( userPSW != null && userPSW.length() > 0 )
        {
        	String encodedPSW = MyUtils.getMyEncodedParam(userPSW.getBytes());
        	startParam += pswParam + encodedPSW;
        }

      	// For vct 0 and 4 the viewer targets the direct host, as in " -HOST <dip> -PORT <dpt>
      	// -USER <u>". For 1 to 3 it targets the FS host instead and passes the remaining hops in a
      	// "VCT=n;...;" value after the vct option. Any other vct leaves the startup string unset
      	// but is still returned.
      	int return_val = para.vct;
      	if( para.vct == 0 )
      	{
            servletData.szViewerStartupParam = dipParam + servletData.szViewerDIP +  dptParam + servletData.viewerDPT + startParam;
      	}
      	else if( para.vct == 4 )
      	{
		    servletData.szViewerTempIP = para.szTempIP;
		    servletData.szViewerDIP = para.szTempIP;
		    return_val = 0;
            servletData.szViewerStartupParam = dipParam + servletData.szViewerDIP +  dptParam + servletData.viewerDPT + startParam;
      	}
      	else if( para.vct == 1 )
		{
		    servletData.szViewerFSIP = para.szFSIP;
		    servletData.viewerFSPT = para.fspt;
		    servletData.szViewerSSIP = "0.0.0.0";
		    servletData.viewerSSPT = 0;
		    servletData.szViewerStartupParam = dipParam + servletData.szViewerFSIP +  dptParam + servletData.viewerFSPT + vctParam + "VCT=1;DIP=" + servletData.szViewerDIP + ";DPT=" + servletData.viewerDPT + ";" + startParam;
		}
		else if( para.vct == 2 )
		{
		    servletData.szViewerFSIP = para.szFSIP;
		    servletData.viewerFSPT = para.fspt;
		    servletData.szViewerSSIP = para.szSSIP;
		    servletData.viewerSSPT = para.sspt;
		    servletData.szViewerStartupParam = dipParam + servletData.szViewerFSIP +  dptParam + servletData.viewerFSPT + vctParam + "VCT=2;SSIP=" + servletData.szViewerSSIP + ";SSPT=" + servletData.viewerSSPT + ";DIP=" + servletData.szViewerDIP + ";DPT=" + servletData.viewerDPT + ";" + startParam;
		}
		else if( para.vct == 3 )
		{
		    servletData.szViewerFSIP = para.szFSIP;
		    servletData.viewerFSPT = para.fspt;
		    servletData.szViewerSSIP = para.szSSIP;
		    servletData.viewerSSPT = para.sspt;
		    servletData.szViewerMSIP = para.szMSIP;
		    servletData.viewerMSPT = para.mspt;
		    servletData.szViewerStartupParam = dipParam + servletData.szViewerFSIP +  dptParam + servletData.viewerFSPT + vctParam + "VCT=3;MSIP=" + servletData.szViewerMSIP + ";MSPT=" + servletData.viewerMSPT + ";SSIP=" + servletData.szViewerSSIP + ";SSPT=" + servletData.viewerSSPT + ";DIP=" + servletData.szViewerDIP + ";DPT=" + servletData.viewerDPT + ";" + startParam;
		}

		servletData.szViewerHttpsIP = para.szHttpsIP;
		servletData.viewerHttpsPT = para.httpsPort;

      	return return_val;
  }
	
	/**
	 * Returns the hop chain as "VCT=n;DIP=..;DPT=..;[SS/MS pairs;]#<FSIP>#<FSPT>#". Returns an
	 * empty string for vct 0 or 4, missing parameters, or a null servletData.
	 */
	public synchronized String GetXenViewerProxyParameter(int iUserID, String szSVID, String szGenericDeviceID, String szViewerDIP, int viewerDPT, ServletData servletData)
	{
	    	ProxyParameter para = listener.i2cGetGenericDeviceViewerParameters(iUserID, szGenericDeviceID, szViewerDIP, viewerDPT, "", 0);
	    	
	    	String return_val = "";
	    	        	
	    	if( para == null )
	    	  return "";
	    	      
		if( servletData == null )
	    	{
	        	return "";
	    	} 

	    	if( para.vct != 0 )
	    	{
				if( para.vct == 4 )
				{
					return_val = "";
				}
				else if( para.vct == 1 )
				{
					return_val = "VCT=1;DIP="+szViewerDIP+";DPT="+viewerDPT+";"+"#"+para.szFSIP+"#"+para.fspt+"#";	        
				}
				else if( para.vct == 2 )
				{
					return_val = "VCT=2;DIP="+szViewerDIP+";DPT="+viewerDPT+";SSIP="+para.szSSIP+";SSPT="+para.sspt+";"+"#"+para.szFSIP+"#"+para.fspt+"#";	        
				}
				else if( para.vct == 3 )
				{
					return_val = "VCT=3;DIP="+szViewerDIP+";DPT="+viewerDPT+";MSIP="+para.szMSIP+";MSPT="+para.mspt+";SSIP="+para.szSSIP+";SSPT="+para.sspt+";"+"#"+para.szFSIP+"#"+para.fspt+"#";	        
				}
	    	}

	    	return return_val;
	}
  
  public synchronized void UpdateTaskStatusServerRegister(String szSVID, String szDeviceID, int iStatus, byte[] authorizedData)
  {
		listener.i2cUpdateTaskStatusServerRegister(szSVID, szDeviceID, iStatus, authorizedData);
  }
      
  /**
   * Builds one entry per online session, with ID "<session ID>@<server ID>" and name "<user
   * name>@<client IP>". Returns an empty list when the listener reports none.
   */
  public synchronized ArrayList<MessageUser> GetOnlineMessageUsers(int iUserID)
  {
      ArrayList<MessageUser> message_user = new ArrayList<MessageUser>();
      ArrayList session = listener.i2cGetAllOnlineSessions(iUserID);
      
      if( session != null )
      {
          for(int i=0; i<session.size(); i++)
          {
              Session sess = (Session)session.get(i);
              MessageUser msgUser = new MessageUser();
              msgUser.msgUserID = sess.getSessionID() + "@" + sess.getServerID();
              msgUser.msgUserName = sess.getUserName() + "@" + sess.getClientIP();
              message_user.add(msgUser);
          }
      }
      else
          System.out.println("No any active sessions when get online message users - uid: " + iUserID);
      
      return message_user;
  }
  
  public synchronized ArrayList<MessageRecord> GetMyMessageBoard(int iUserID)
  {
      return listener.i2cGetMyMessageBoard(iUserID);
  }
  
  public synchronized void ClearMyMessageBoard(int iUserID)
  {
      listener.i2cClearMyMessageBoard(iUserID);
  }
      
  /**
   * Checks the text formats before sending. The sender must split on "@" into at least two parts,
   * every recipient in the comma list must contain "@", and the message must split on the DEL
   * character into at least two parts. Any failure prints a console line and returns an empty
   * list; otherwise the listener's records are returned.
   */
  public synchronized ArrayList<MessageRecord> SendMessage2OnlineUser(String _fromUser, String _toUsers, String message)
  {
      String[] fromUser = _fromUser.split("@");
      String[] toUsers = _toUsers.split(",");
      
      String[] szMessage = message.split(String.valueOf('\u007F'));
      
      ArrayList<MessageRecord> chatRecords = new ArrayList<MessageRecord>();
      
      if( fromUser == null || fromUser.length < 2 ||
          toUsers == null || toUsers.length < 1   ||
          szMessage == null || szMessage.length < 2 )
      {
          System.out.println("*** Input parameters error when send message to onine user - form: " + _fromUser + ", to: " + _toUsers + ", Msg: " + message);
          return chatRecords;
      }
      
      for( int i=0 ; i<toUsers.length ; i++ )
      {
          String[] toUser = toUsers[i].split("@");
          
          if( toUser == null || toUser.length < 2 )
          {
              System.out.println("***** Input parameters error when send message to onine user - form: " + _fromUser + ", to: " + _toUsers + ", Msg: " + message);
              return chatRecords;
          }
      }
      
      chatRecords = listener.i2cSendMessage2OnineUser(_fromUser, _toUsers, message);
      
      return chatRecords;
  }
  
  /**
   * The only method that tolerates a missing listener; it reports 0 before init.
   */
  public synchronized int GetNewMessageFlag(int iUserID)
  {
      if( listener != null )
          return listener.i2cGetNewMessageFlag(iUserID);
      else
          return 0;
  }
  
  public synchronized int LockPortStatus(String szSVID, int iPortID)
  {
      return listener.i2cLockPortStatus(szSVID, iPortID);
  }
  
  public synchronized int UnlockPortStatus(String szSVID)
  {
      listener.i2cUnlockPortStatus(szSVID);
      return 0;
  }
  
  public synchronized boolean CheckPortLockStatus(String szSVID)
  {
      return listener.i2cCheckPortLockStatus(szSVID);
  }

  /**
   * Always requests flag 0x1; iUserID is not passed on.
   */
  public synchronized int UpdateRedundantIPList(int iUserID)
  {
    int flags = 0x1;
    listener.i2cUpdateServerRunningIPList(flags);
    return 0;
  }

  public synchronized Object[] GetOnlineRemoteServerList()
  {
	  return listener.getRemoteExchangeServers();
  }

  public synchronized Object[] EnumerateCCServers()
  {
	  return listener.g2cEnumerateCCServers();
  }
  
  /**
   * Logs in to the device and returns its trimmed pi text, or an empty string when the login fails
   * or is not acknowledged.
   */
  public synchronized String GetDeviceConnectionID(int uid, String svid, String mac, String szSVID2)
  {
	    byte[] macByte = MyUtils.str2mac(mac);
	    
	    DeviceInformation device = listener.i2cLoginDevice4PLC(uid, svid, macByte);
	
		if( device == null )
			return "";
			
		if( device.ack != 0 )
			return "";
			
		String connectionID = new String(device.pi);

		return connectionID.trim();
  }

  /**
   * Returns 1 when the device is online and the listener reports a non-empty redundant server list
   * for it, and 0 otherwise.
   */
  public synchronized int CheckRedundantCCServerSupport(String mac)
  {
			byte[] macByte = MyUtils.str2mac(mac);

			DeviceInformation device = null;
			
			int support = 0;
			
			device = listener.i2cGetOnlineDevice4PLC(macByte);

			if( device != null )
			{
					byte[] ba = listener.d2cGetRedundantCCServers(device);
					if( ba != null && ba.length > 0 )
					{
							support = 1;
					}
			}
			
			return support;
  }

}
