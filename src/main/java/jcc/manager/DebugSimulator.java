/*
 * Simulates a managed device that connects to a management server over TLS or plain TCP, announces
 * itself, and then pushes canned status and monitoring text on a timer. main builds one instance
 * per simulated device. init fills the identity and payload strings for the chosen model, and
 * start schedules run every CHECK_PERIOD ms on a Timer thread. Each tick connects if needed, sends
 * the device info once per connection, sends a time sync and the cyclic status packets, then does
 * one blocking read; processData cuts the received bytes into packages and processProtocol hands
 * them to recv handlers, several of which answer with further packets. Every outgoing packet
 * starts with the 8-byte head from createProtocolHead and is written through sendData2Master; the
 * instance is also its own X509TrustManager and defers each check to the platform default.
 */
package jcc.manager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Being a TimerTask, run executes on the Timer's single thread, so ticks never overlap; the
 * socket, buffer, rlen and syncount are used mainly from that thread, while stop and close may
 * come from another.
 */
public class DebugSimulator extends TimerTask implements X509TrustManager {
    java.util.Timer		timer;
    /**
     * Both the initial delay and the period for run, in milliseconds; being static, a change
     * affects every instance started afterwards.
     */
    public static long CHECK_PERIOD	= 1000;
    /**
     * Tick counter for the cycle in exchangeClientRoutine, reset to 0 each time the full status is
     * resent.
     */
    int syncount 	= 0;
    
    Socket   	socket;
    DataInputStream   din;          // input stream from client
    OutputStream os;
    /**
     * Receive buffer whose first rlen bytes are data not yet consumed as complete packages;
     * exchangeConnect replaces it with an 8 KB array on every successful connect.
     */
    byte[] buffer = new byte[2048];
    /**
     * Number of buffered bytes awaiting framing; reads append after them and processData moves any
     * unfinished tail back to offset 0.
     */
    private int  rlen = 0;
    
    String 	szServerIP;
    int 	iServerPort;
    
    /**
     * Selects the TLS branch in exchangeConnect; only that branch sets the 45 s read timeout.
     */
    boolean	usessl = true;
    /**
     * True from a successful exchangeConnect until processCloseSocket; a tick that finds it false
     * tries to reconnect.
     */
    boolean bconnect = false;
    
    private String m_devTP;
    /**
     * Written as the device type byte by sendDeviceInfo; init sets it per model and leaves it 0
     * for an unrecognised model string.
     */
    private int m_devDT = 0;	// 0 - KVM; 1 - PDU; 2 - SC;
    /**
     * Filled only by initNetworkInfo, with the hardware address of the last interface it visits,
     * which may be null; the packets send mac instead.
     */
    byte[] macAddress;
    
    /**
     * macA is expected as 12 hex digits and is parsed into the 6-byte mac; mac already exists here
     * because field initializers run before the constructor body. init must follow before start,
     * or all identity strings stay empty.
     */
    public DebugSimulator(String devTP, String macA) {
    	m_devTP		= devTP;
    	MyUtils.hexStringToBytes(macA, mac, 0, 12);
    }
    
    public static void main(String[] args) {
    	// Number of simulated devices; each one gets its own instance, Timer thread and
    	// connection.
    	int num = 1;
    	
    	for (int i = 0; i < num; i ++) {
	    	DebugSimulator dbgs;
	    	
	    	// Builds 12 hex digits from a fixed prefix and i+1 in hex, padding with a 0 while that
	    	// index is one digit: i=0 ends in "01", i=14 in "0f", i=15 in "10".
	    	String mac = i < 15 ? "00107434770" + Integer.toString(i+1,16) : "0010743477" + Integer.toString(i+1,16);
	    	dbgs = new DebugSimulator("PE9324rB",mac);
	    	// init runs before the arguments are applied because it sets the default server
	    	// address and port, which the two arguments then override.
	    	dbgs.init();
	    	
	        if (args != null && args.length > 1) {
	        	// Set server IP and port
	        	dbgs.szServerIP 	= args[0];
	        	dbgs.iServerPort	= Integer.parseInt(args[1]);
	        }
	        
	        dbgs.start();
    	}
    }
    
    /**
     * Parallel lists rebuilt by loadNics: addrs holds the first usable address of the interface at
     * the same index in nics.
     */
    Vector nics = new Vector();
    Vector addrs = new Vector();
    /**
     * Count of interfaces kept by the last loadNics.
     */
    int runningnicnum = 2;

    /**
     * One int per kept address, built from its first four bytes by ProtocolData.ntohi.
     */
    int[] myips;
    byte[] tmpv6 = new byte[256];
    
    /**
     * Skips loopback and point-to-point interfaces and loopback addresses, and keeps at most one
     * address per interface. szIPv4 and szIPv6 end with the last kept address of each family,
     * since later interfaces overwrite earlier ones; the model initializers copy szIPv4 into szIP.
     * A SocketException from listing interfaces reaches the caller; the kept count is returned.
     */
    int loadNics() throws SocketException {
    	addrs.clear();
    	nics.clear();
    	
    	Enumeration<NetworkInterface> adapters = NetworkInterface.getNetworkInterfaces();
    	while (adapters.hasMoreElements()) {
    		NetworkInterface interf = adapters.nextElement();
    		
    		if (interf.isLoopback()) {
    			continue;
			}
    		
    		if (interf.isPointToPoint()) {
    			continue;
    		}
    		
    		Enumeration<InetAddress> ips = interf.getInetAddresses();
    		while (ips.hasMoreElements()) {
    			InetAddress ip = ips.nextElement();
    			
    			if (ip.isLoopbackAddress()) {
    				continue;
    			}
    			
    			// Any length other than 4 bytes is treated as IPv6; sendDeviceInfo includes szIPv6
    			// only when it is non-empty.
    			if (ip.getAddress().length != 4) {
    				szIPv6	= ip.getHostAddress();
    				System.out.println("IPv6: " + szIPv6);
    				
    				tmpv6 	= ip.getAddress();
    			} else {
    				szIPv4	= ip.getHostAddress();
    				System.out.println("IPv4: " + szIPv4);	
    			}
    			
    			// Only the first usable address of each interface is kept.
    			addrs.add(ip);
    			nics.add(interf);
    			break;
    		}
    	}
    	myips = new int[addrs.size()];
    	for (int i  = 0; i < addrs.size(); i ++) {
    		// For an IPv6 entry only the first four of its 16 bytes go into myips.
    		byte[] addr = ((InetAddress)addrs.toArray()[i]).getAddress();
        	myips[i] = ProtocolData.ntohi(addr, 0);
    	}
    	
    	runningnicnum = addrs.size();
    	
    	return runningnicnum;
    }
    
    /**
     * Textual addresses from loadNics; each stays empty when no address of that family was found.
     */
    String szIPv4 = "";
    String szIPv6 = "";
    
    /**
     * Loads the interface addresses first because every model initializer copies szIPv4, then sets
     * the default server endpoint and builds the identity and payload strings of the model named
     * by m_devTP. Model names match case-insensitively. An unmatched name leaves every payload
     * string empty and m_devDT at 0, and a loadNics failure is printed while init carries on with
     * empty address strings. Always returns 0.
     */
    int init() {
    	try {
			loadNics();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	szServerIP	= "10.0.0.143";
    	iServerPort = 443;
    	
    	if (m_devTP.equalsIgnoreCase("SN0108")) {
    		initSN0108DeviceInfo();
    		m_devDT = 2;
    	} else if (m_devTP.equalsIgnoreCase("PN9108")) {
    		initPN9108DeviceInfo();
    		m_devDT = 1;
    	} else if (m_devTP.equalsIgnoreCase("PN7320")) {
    		initPN7320DeviceInfo();
    		m_devDT = 1;
    	} else if (m_devTP.equalsIgnoreCase("PN5101")) {
    		initPN5101DeviceInfo();
    		m_devDT = 1;
    	} else if (m_devTP.equalsIgnoreCase("KH2516Ai")) {
    		initKH2516AiDeviceInfo();
    		m_devDT = 0;
    	} else if (m_devTP.equalsIgnoreCase("KN4140v")) {
    		initKN4140vDeviceInfo();	
    		m_devDT = 0;
    	} else if (m_devTP.equalsIgnoreCase("KN2116v_AC")) {
    		initKN2116v_AC();
			m_devDT = 0;
    	} else if (m_devTP.equalsIgnoreCase("KNchassis")) {
			initKNchss();
			m_devDT = 0;
    	} else if (m_devTP.equalsIgnoreCase("KN1000")) {
			initKN1000();
			m_devDT = 0;
    	} else if (m_devTP.equalsIgnoreCase("PE9324B")) {
    		initPE9324BDeviceInfo();
    		m_devDT = 1;
    	} else if (m_devTP.equalsIgnoreCase("PE9324rB")) {
    		initPE9324rBDeviceInfo();
    		m_devDT = 1;
    	}
    	return 0;
    }
    
    /**
     * A TimerTask can be scheduled only once, so start works once per instance; a second call
     * cancels the old Timer and then has Timer.schedule throw IllegalStateException.
     */
    public void start() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Fixed-delay scheduling: each run is timed from when the previous one actually ran, so a
        // read blocked for seconds pushes back all later ticks.
        timer.schedule(this, CHECK_PERIOD, CHECK_PERIOD);
    }
    
    /**
     * Cancelling the Timer stops further ticks before the connection is closed, so run cannot
     * reconnect afterwards.
     */
    public void stop() {
    	if (timer != null) timer.cancel();
    	close();
    }
    
    /**
     * The device info goes out only right after a successful connect, so every reconnect announces
     * the device again; on a failed connect the routine below returns at once.
     */
    public void run() {
    	if (!bconnect && exchangeConnect(szServerIP, iServerPort))
    		sendDeviceInfo();
    	
   		exchangeClientRoutine();
    }
    
    /**
     * On TLS the SSLContext's only trust manager is this object, and the handshake completes
     * before the streams are wired up. Any exception closes a partly opened socket, clears socket
     * and bconnect and returns false, so the next tick simply retries.
     */
    private boolean exchangeConnect(String ip, int port) {
        try {
        	
        	if (!usessl) {
        		socket = new Socket(ip,port);
        	} else {
	            TrustManager[] tms = new TrustManager[]{this};
				SSLContext sslContext;
				sslContext = SSLContext.getInstance("SSL");
	            // Null key managers mean no client certificate is offered; a null SecureRandom
	            // selects the default source.
	            sslContext.init(null, tms, null);
	            SSLSocketFactory factory = sslContext.getSocketFactory();
	            socket = factory.createSocket(ip, port);
	            // Reads then block at most 45 s; the resulting SocketTimeoutException is an
	            // IOException, which exchangeClientRoutine answers by closing.
	            socket.setSoTimeout(45000);
	            ((SSLSocket)socket).startHandshake();
        	}
            din = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            os = socket.getOutputStream();
            
            // A new 8 KB receive buffer for each connection, larger than the initial 2 KB one.
            buffer = new byte[8 * 1024];
            
        } catch (Exception e) {
            System.err.println( e );
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ce) {
                }
            }
            socket = null;
            bconnect = false;
            
            return false;
        }

        bconnect = true;
        
        return true;
    }
    
    /**
     * With the post-increment, tick 3 sends the monitoring data, tick 18 the debug monitoring data
     * and tick 27 the full status, after which the count restarts at 0, giving a 27-tick cycle; a
     * time sync goes out on every tick. One blocking read then appends to the buffered bytes and
     * passes them to processData.
     */
    private void exchangeClientRoutine() {
    	if (!bconnect) return;
    	
    	// The old value is compared before incrementing, so the reset happens when 26 is seen, on
    	// the 27th call since the last reset.
    	if (syncount++ > 25) {
    		sendWholeStatusInfo(1);
    		syncount = 0;
    	} else if (syncount == 3) {
    		sendMonitInfo2CC2K();
    	} else if (syncount == 18) {
    		sendMonitInfo2CC2K4Debug();
    	}
    	
    	sendTimeSync2CC2K();
    	
        try {
	        if (din == null)
	            return;
	        
	        // Reads into the free space after the this.rlen buffered bytes; the local rlen is only
	        // this read's byte count.
	        int rlen = din.read(buffer, this.rlen, buffer.length - this.rlen);
	        if (rlen > 0) {
		        // pos equals this.rlen, so processData copies the new bytes onto themselves and
		        // only updates the count before framing.
		        processData(buffer, this.rlen, rlen);
            } else {
        		// A return of -1 means end of stream; that, or a read of 0 bytes, ends the
        		// connection and the next tick reconnects.
        		close();
            }
        } catch( IOException e ) {
        	close();
            e.printStackTrace();
        }
    }
    
    /**
     * os is set only by exchangeConnect, so close does nothing before the first connect; holding
     * os keeps a close from overlapping a write in sendData2Master.
     */
    public void close() {
    	if (os == null) return;
    	
    	synchronized (os) {
    		processCloseSocket();
		}
    }
    
    /**
     * Repeated calls are harmless since the second finds socket null; clearing bconnect makes the
     * next tick reconnect. din and os still reference the closed streams.
     */
    protected synchronized void processCloseSocket() {
    	if (socket == null) return;
    	
    	try {
    		socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		socket = null;
	    bconnect = false;
    }
    
    boolean isValid() {
    	if (socket == null)
    		return false;
    	
    	return true;
    }
    
    /**
     * Appends received bytes to the buffer and dispatches the complete packages found in it.
     */
    public void processData(byte[] buf, int pos, int len) {
    	// Framing works on the shared buffer: after appending, each pass finds the next header
    	// flag, reads the 2-byte length after it and dispatches only when the whole package is
    	// present. Example: one 18-byte package gives datalen 12 at datapos 4, 18-6 >= 12 passes,
    	// it is processed and index becomes 18; the loop then stops and rlen drops to 0.
    	System.arraycopy(buf, pos, buffer, rlen, len);
    	rlen += len;
    	
    	int index 	= 0;
    	int hindex 	= 0;
    	do {
    		// At least 7 bytes must remain past index, enough for the flag, the length field and a
    		// type byte.
    		if (rlen - index <= 6)	// + header (6) length. 
    			break;

    		// Bytes before a found flag are skipped and dropped by the tail shift below.
    		hindex = findHeader(index);
    		if (hindex < 0) {
    			// Without any flag the whole buffer is discarded; hindex is then -1, so the tail
    			// handling below changes nothing.
    			rlen = 0;
    			break;
    		}
    		
    		index = hindex;
    		
    		int datapos = index + ProtocolConstants.HEADERFLAG.length;
    		// The length counts every byte after the length field, matching len-6 in
    		// createProtocolHead; the offsets 4 and 6 follow its 4-byte flag and 2-byte length
    		// layout.
    		int datalen = ProtocolData.ntohs(buffer, datapos)&0xffff;
    		
    		datapos += 2;
    		// Check on data's length
    		if (rlen - datapos < datalen) 
    			break;
			
			// The handler gets the package start and datalen, which still includes the two type
			// bytes.
			processProtocol(buffer, hindex, datalen);
			
			// Moves past this package; hindex tracks where the unconsumed data starts for the tail
			// shift.
			index	= datapos + datalen;
			hindex 	= index;
			
    	} while (true);
    	
    	// Keeps the unfinished tail at offset 0. Example: an 18-byte package followed by 5 bytes
    	// gives rlen 23 and hindex 18, so 5 bytes move to the front and rlen becomes 5; with
    	// hindex 0 nothing has been consumed and the data stays in place.
    	if (hindex > 0 && rlen > 0 && rlen > hindex) {
        	System.arraycopy(buffer, hindex, buffer, 0, rlen-hindex);
        	rlen -= hindex;
        } else if (rlen <= hindex) {
        	rlen = 0;
        }
    }
    
    /**
     * Linear scan from startpos for the first offset where the header flag matches, or -1 when
     * none does before rlen.
     */
    int findHeader(int startpos)
    {
    	for (int i = startpos; i < rlen; i++)
		{
    		if (ManagerConstants.memcmp(buffer, i, ProtocolConstants.HEADERFLAG, 0, ProtocolConstants.HEADERFLAG.length) == 0) {
    			return i; 
    		}
		}
    	
    	return -1;
    }
    
    /**
     * Reads the type byte after the 6-byte flag and length, then the subtype, and dispatches on
     * both; types other than 137 and unknown subtypes are dropped silently. Handlers receive the
     * offset just past the two type bytes.
     */
    void processProtocol(byte[] buf, int pos, int len)
    {
        ProtocolData pdata = new ProtocolData();
        
        pdata.headerpos = pos;
        pdata.curpos 	= pos + 6;
        pdata.buf		= buf;
        pdata.len		= len;
        
        int mtype = buf[pdata.curpos] & 0xff;
        int stype = buf[pdata.curpos+1] & 0xff;
        pdata.cmdtype = (short)mtype;
        pdata.subcmd = (short)stype;
        
        pdata.curpos += 2;
        
        if (stype  != 160)	// time sync replies are not logged
        	DebugCenter.putDebug("----- reply cmd for debug simulator: " + Integer.toHexString(stype), 2);
                
        // Only type 137 is handled; this switch has no other case.
        switch(mtype) {
        
        case 137:	// command package
        switch(stype)
        {
        case 160:	// time sync
	    	recvTimeSync4CC2K(buf, pdata.curpos, len);
	    	break;
	    	
        case 128:	// device info reply
        	recvDevInfoRep4CC2K(buf, pdata.curpos, len);
        	break;
        	
        case 192:	// installation info reply
        	recvInstallationInfoRep(buf, pdata.curpos, len);
        	break;
        	
        case 193:	// status info reply
        	recvStatusInfoRep(buf, pdata.curpos, len);
        	break;
        	
        case 195:	// template files reply
        	recvTemplateFiles(buf, pdata.curpos, len);
        	break;
        	
        case 200:	// monitoring info reply
        	recvMonitInfoRep(buf, pdata.curpos, len);
        	break;
        	
		case 76:	// reset dongle ID
			try {
				// Reads a length-prefixed string with ProtocolData.getLNData; a parse failure is
				// printed and the package is otherwise ignored.
				byte dlid[] 	= ProtocolData.getLNData(buf, pdata.curpos, 2, 4096);
				String szDlid 	= new String(dlid);
				// Newlines become spaces so the logged value stays on one line.
				szDlid = szDlid.replace('\n', ' ');
				System.out.println("Reset Dongle ID: " + szDlid);
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			break;
	        	
        case 66:	// set status request
        	recvPLCSetStatusReq(buf, pdata.curpos, len);
        	break;
        	
        case 68:	// login request
        	recvPLCLoginReq(buf, pdata.curpos, len);
        	break;
        	
        case 69:	// logout request
        	recvPLCLogoutReq(buf, pdata.curpos, len);
        	break;
        }
       	}
    }
    
    /**
     * Identity fields sent by sendDeviceInfo; mac is the 6 raw bytes written into every packet and
     * szIP the IPv4 text it resolves.
     */
    String	szIP 			= "";
    byte[] 	mac 			= new byte[6];
    String  szDN 			= "";
    String 	szMN 			= "";
    String 	szDD 			= "";
    String 	szFWV			= "";
    String 	szCCV			= "";
    String  szStationName 	= "";
    
    String 	szMac;
    /**
     * IDs are "00" plus the 12 hex digits of szMac plus a 2-character suffix, 16 characters each;
     * the suffixes tell the root, the V record and the station apart.
     */
    String 	szRID, szVID, szDID;
    /**
     * Room for 40 IDs and names; the model initializers here fill at most 32.
     */
    String 	szOIDs[] 		= new String[40];
    String 	szONMs[] 		= new String[40];
    
    /**
     * Newline-separated payload texts sent as they are by the send methods; status and monitoring
     * texts group key=value lines under ID= lines.
     */
    String 	szInstallInfo 	= "";
    String 	szStatusInfo 	= "";
    String 	szMonitInfo 	= "";
    String 	szMonitInfo4Debug 	= "";
    
    /**
     * Builds 16 outlet IDs but lists only the first 8 in the installation and status texts,
     * matching the child count 8 in the root record. It leaves both monitoring texts empty.
     */
    void initSN0108DeviceInfo() {
    	szIP = szIPv4;
    	szDN = "Simulator SN0108-" + szIP;
    	szMN = "SN0108";
    	szDD = "For Test Only";
    	szFWV ="V2.0.198";
    	szCCV = "SN0116-V02-0";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "ff";
    	szVID = "00" + szMac + "ee";
    	szDID = "00" + szMac + "00";
    	for (int i = 0; i < 16; i++) {
    		// The index is written in hex and padded to two characters: i=9 gives suffix "0a",
    		// i=15 gives "10".
    		szOIDs[i] = i < 15 ? "00" + szMac + "0" + Integer.toString(i+1,16) : "00" + szMac + Integer.toString(i+1,16);
    		szONMs[i] = "Outlet-" + (i+1);
    	}
		
    	// Root record: "R", root ID, MAC, model and child count, each on its own line; each "P"
    	// record follows with its ID, position number and three empty lines.
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  8 + "\n";
		for (int i = 0; i < 8; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\n\n\n\n";
		
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\nMI=0\n";
		for (int i = 0; i < 8; i++)
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPOS=0\nPTP="+0+"\nPSH=0\nPRX=0\nPTX=0\nMOD=2\nPAI=0\n";
    }
    
    /**
     * Declares one V record and one station record with 8 outlet records beneath it; the suffixes
     * "01" to "08" come from decimal i+1, which is only two characters while i+1 is below 10.
     */
    void initPN9108DeviceInfo() {
    	szIP = szIPv4;
    	szDN = "Simulator PN9108-" + szIP;
    	szMN = "PN9108";
    	szDD = "For Test Only";
    	szFWV ="V1.9.185";
    	szCCV = "PN9108-V03-0";
    	szStationName = "PN9108-StationOne";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "ff";
    	szVID = "00" + szMac + "ee";
    	szDID = "00" + szMac + "00";
    	for (int i = 0; i < 8; i++) {
    		szOIDs[i] = "00" + szMac + "0" + (i+1);
    		szONMs[i] = "Outlet-" + (i+1);
    	}
		
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  1 + "\n";
    	szInstallInfo += "V\n" + szVID + "\n" + 0 + "\n" + 1 + "\n";
    	szInstallInfo += "S\n" + szDID + "\n" + szMN + "\n" + 1 + "\n" + 8 + "\n";
		for (int i = 0; i < 8; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\n\n\n\n";
		
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\nMI=0\n";
		szStatusInfo += "ID=" + szDID + "\nNM=" + szStationName + "\n";
		for (int i = 0; i < 8; i++)
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPA=1\nPO=1\nPC=1\nPP=2\n";
    }
    
    /**
     * Same layout as the 8-outlet station model but with 20 outlets, hex-padded IDs, and
     * monitoring texts in both the normal and the debug variant.
     */
    void initPN7320DeviceInfo() {
    	szIP = szIPv4;
    	szDN = "Simulator PN7320-" + szIP;
    	szMN = "PN7320";
    	szDD = "For Test Only";
    	szFWV ="V1.9.185";
    	szCCV = "PN7320-V02-0";
    	szStationName = "PN7320-StationOne";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "ff";
    	szVID = "00" + szMac + "ee";
    	szDID = "00" + szMac + "00";
    	for (int i = 0; i < 20; i++) {
    		szOIDs[i] = i < 15 ? "00" + szMac + "0" + Integer.toString(i+1,16) : "00" + szMac + Integer.toString(i+1,16);
    		szONMs[i] = "Outlet-" + (i+1);
    	}
		
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  1 + "\n";
    	szInstallInfo += "V\n" + szVID + "\n" + 0 + "\n" + 1 + "\n";
    	szInstallInfo += "S\n" + szDID + "\n" + szMN + "\n" + 1 + "\n" + 20 + "\n";
		for (int i = 0; i < 20; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\n\n\n\n";
		
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\nMI=0\n";
		szStatusInfo += "ID=" + szDID + "\nNM=" + szStationName + "\n";
		for (int i = 0; i < 20; i++)
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPA=1\nPO=1\nPC=1\nPP=2\n";
		
		szMonitInfo = "ID=" + szDID + "\nT=25.20\nTS=0\nH=69.30\nHS=0\nT2=20\nT2S=0\nH2=50\nH2S=0\nV=12.7800\nVS=0\nC=6.500\nCS=0\nP=38.10\nPS=1\n"+
				"PD=0.0000\nPDS=0\nBV=1.9\nBVS=0\nBC=2.1\nBCS=0\nBP=9.9\nBPS=0\nBPD=0\nBPDS=0\nB2V=1.9\nB2VS=0\nB2C=2.1\nB2CS=0\nB2P=9.9\nB2PS=0\nB2PD=0\nB2PDS=0";
		for (int i = 0; i < 20; i++)
			szMonitInfo += "ID=" + szOIDs[i] + "\nV=12.7800\nVS=0\nC=6.500\nCS=0\nP=15.50\nPS=1\nPD=0.0000\nPDS=0\n";
		
		// Debug data
		szMonitInfo4Debug = "ID=" + szDID + "\nT=55.20\nTS=1\nH=49.30\nHS=0\nT2=18\nT2S=0\nH2=45\nH2S=0\nV=13.90\nVS=0\nC=5.500\nCS=0\nP=28.10\nPS=1\n"+
			"PD=0.0000\nPDS=0\nBV=1.9\nBVS=0\nBC=2.1\nBCS=0\nBP=9.9\nBPS=0\nBPD=0\nBPDS=0\nB2V=1.9\nB2VS=0\nB2C=2.1\nB2CS=0\nB2P=9.9\nB2PS=0\nB2PD=0\nB2PDS=0";
		// The debug outlet power grows with the index: i=3 writes P=6.00.
		for (int i = 0; i < 20; i++)
			szMonitInfo4Debug += "ID=" + szOIDs[i] + "\nV=32.7800\nVS=1\nC=11.500\nCS=1\nP=" + i*2 + ".00\nPS=0\nPD=1.010\nPDS=1\n";
    }
    
 /**
  * Lists the 8 outlets directly under the root with no V or station record. The per-outlet
  * monitoring lines are appended to whatever szMonitInfo already holds.
  */
 void initPN5101DeviceInfo() {
    	szIP = szIPv4;
    	szDN = "Simulator PN5101-" + szIP;
    	szMN = "PN5101";
    	szDD = "For Test Only";
    	szFWV ="V1.9.185";
    	szCCV = "PN5101-V03-0";
    	szStationName = "PN5101-StationOne";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "ff";
    	szVID = "00" + szMac + "ee";
    	szDID = "00" + szMac + "00";
    	for (int i = 0; i < 8; i++) {
    		szOIDs[i] = "00" + szMac + "0" + (i+1);
    		szONMs[i] = "Outlet-" + (i+1);
    	}
		
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  8 + "\n";
    	
		for (int i = 0; i < 8; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\n\n\n\n";
		
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\nMI=0\n";
		
		for (int i = 0; i < 8; i++)
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPA=1\nPO=1\nPC=1\nPP=2\n";
		
		for (int i = 0; i < 8; i++)
			szMonitInfo += "ID=" + szOIDs[i] + "\nV=12.7800\nVS=0\nC=6.500\nCS=0\nP=15.50\nPS=1\nPD=0.0000\nPDS=0\n";
		
		// Debug data
		szMonitInfo4Debug = "ID=" + szDID + "\nT=55.20\nTS=1\nH=49.30\nHS=0\nT2=18\nT2S=0\nH2=45\nH2S=0\nV=13.90\nVS=0\nC=5.500\nCS=0\nP=28.10\nPS=1\n"+
			"PD=0.0000\nPDS=0\nBV=1.9\nBVS=0\nBC=2.1\nBCS=0\nBP=9.9\nBPS=0\nBPD=0\nBPDS=0\nB2V=1.9\nB2VS=0\nB2C=2.1\nB2CS=0\nB2P=9.9\nB2PS=0\nB2PD=0\nB2PDS=0";
		for (int i = 0; i < 8; i++)
			szMonitInfo4Debug += "ID=" + szOIDs[i] + "\nV=32.7800\nVS=1\nC=11.500\nCS=1\nP=" + i*2 + ".00\nPS=0\nPD=1.010\nPDS=1\n";
    }
    
    /**
     * Station layout with 8 port records whose fields after the position are filled with fixed
     * text; each position field ends in "0"+i followed by F characters.
     */
    void initKH2516AiDeviceInfo() {
    	szIP = szIPv4;
    	szDN = "Simulator KH2516Ai" + szIP;
    	szMN = "KH2516Ai";
    	szDD = "For Test Only";
    	szFWV ="V1.0.070";
    	szCCV = "KH25Ai-V03-0";
    	szStationName = "KH2516-StationOne";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "ff";
    	szVID = "00" + szMac + "ee";
    	szDID = "00" + szMac + "00";
    	for (int i = 0; i < 8; i++) {
    		szOIDs[i] = "00" + szMac + "0" + (i+1);
    		szONMs[i] = "Outlet-" + (i+1);
    	}
		
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  1 + "\n";
    	szInstallInfo += "V\n" + szVID + "\n" + 0 + "\n" + 1 + "\n";
    	szInstallInfo += "S\n" + szDID + "\n" + szMN + "\n" + 1 + "\n" + 8 + "\n";
		for (int i = 0; i < 8; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\nKA9120_KH2516\n! !)\n0"+i+"FFFFFFFFFFFFFF\n";
			
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\n";
		szStatusInfo += "ID=" + szDID + "\nNM=" + szStationName + "\n";
		for (int i = 0; i < 8; i++)
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nJCP=9000\nJCV=V1.1.106\nMOD=0\nPS=0\nPOS=1\n";
    }
    
    /**
     * Uses suffixes 3f, 3e and 30 for the root, V and station IDs and declares 32 ports directly
     * under the root.
     */
    void initKN4140vDeviceInfo() {
    	szIP = szIPv4;
    	szDN = "Simulator KN4132-" + szIP;
    	szMN = "KN4132";
    	szDD = "For Test Only";
    	szFWV ="V1.0.189";
    	szCCV = "KN4140-V03-0";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "3f";
    	szVID = "00" + szMac + "3e";
    	szDID = "00" + szMac + "30";
    	
    	int portNum = 32;
    	
    	for (int i = 0; i < portNum; i++) {
    		szOIDs[i] = i < 15 ? "00" + szMac + "0" + Integer.toString(i+1,16) : "00" + szMac + Integer.toString(i+1,16);
    		szONMs[i] = "Port-" + (i+1);
    	}
		
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" + portNum + "\n";
		for (int i = 0; i < portNum; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\nKA9170_V\n! !)\n0"+i+"FFFFFFFFFFFFFF\n";
		
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\n";
		for (int i = 0; i < portNum; i++)
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
    }
    
    /**
     * Replaces the MAC parsed by the constructor with fixed bytes, so the MAC passed in from main
     * has no effect for this model.
     */
    void initKN2116v_AC() {
    	szIP = szIPv4;
    	mac[0] = 0;
    	mac[1] = 0x10;
    	mac[2] = (byte)0x74;
    	mac[3] = 0x34;
    	mac[4] = 0x77;
    	mac[5] = (byte)-0x77;
    	
    	szDN = "KVM2116P-" + szIP;
    	szMN = "KVM2116P";
    	szDD = "For Acme OEM Device Test Only";
    	szFWV ="V1.0.010";
    	szCCV = "KN2132v-AC-V01-0";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "3f";
    	szVID = "00" + szMac + "3e";
    	szDID = "00" + szMac + "30";
    	for (int i = 0; i < 8; i++) {
    		szOIDs[i] = "00" + szMac + "0" + (i+1);
    		szONMs[i] = "Port-" + (i+1);
    	}
		
    	// Uses "R2" and "P2" records with the root declaring 5 children; positions such as "2-1"
    	// and "2-2-1" are dash-joined paths, and each record's last field gets longer by two
    	// digits per level.
    	szInstallInfo 	= "R2\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  5 + "\n";
		szInstallInfo += "P2\n" + szOIDs[0] + "\n" + (1) +
						"\nKVM-USBVMCAC\n! !)\n00FFFFFFFFFFFFFF\n";
		szInstallInfo += "P2\n" + szOIDs[1] + "\n" + 2 +
						"\nKVM0216A\n! !)\n01FFFFFFFFFFFFFF\n";
		
		szInstallInfo += "P2\n" + szOIDs[2] + "\n" + ("2-1") +
						"\nKVM-USBVM\n! !)\n0100FFFFFFFFFFFF\n";
		szInstallInfo += "P2\n" + szOIDs[3] + "\n" + "2-2" +
						"\nKVM0216A\n! !)\n0101FFFFFFFFFFFF\n";
		
		szInstallInfo += "P2\n" + szOIDs[4] + "\n" + "2-2-1" +
						"\nKVM-USB\n! !)\n010100FFFFFFFFFF\n";
			
		// The root status repeats PALT and PAI pairs; each PAL value on a port line below matches
		// one PALT value here.
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\nPALT=12345670\nPAI=1\nPALT=12345671\nPAI=2\n";
		szStatusInfo += "ID=" + szOIDs[0] + "\nNM=Dongle-KA7577-AC" + "\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\nPAL=12345670\n";
		szStatusInfo += "ID=" + szOIDs[1] + "\nNM=Casecade-KH2516v-AC" + "\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
		szStatusInfo += "ID=" + szOIDs[2] + "\nNM=Dongle-KA7575-AC" + "\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\nPAL=12345671\n";
		szStatusInfo += "ID=" + szOIDs[3] + "\nNM=Casecade-KH2516v-AC" + "\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
		szStatusInfo += "ID=" + szOIDs[4] + "\nNM=Dongle-KA7570-AC" + "\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
    }
    
    /**
     * Writes the device info packet after the 8-byte head. Example with five 2-byte strings and no
     * IPv6: 22+2+1+2+1+2+2+2+1+2+0+2 = 39 bytes. Without IPv6 the two bytes counted by the
     * trailing +2 are never written and stay zero. Returns 0 whether or not the send succeeds.
     */
    int sendDeviceInfo() {
    	int len = 0;
    	int dnlen = szDN.getBytes().length;
    	int mnlen = szMN.getBytes().length;
    	int ddlen = szDD.getBytes().length;
    	int fwvlen= szFWV.getBytes().length;
    	int ccvlen= szCCV.getBytes().length;
    	int ipv6len = 0;
    	
    	if (szIPv6.getBytes().length > 0)
    		ipv6len = szIPv6.getBytes().length;
       	
    	// Payload after the 8-byte package head:
    	// MAC address of Device											6 Bytes
    	// IPv4 address of Device										+ 4 Bytes
    	// DeviceType   0: KVM; 1: PDU; 2: SC							+ 1 Byte
    	// Port															+ 2 Bytes
    	// String field - DeviceName									+ (1+dnlen) Bytes
    	// String field - ModelName										+ (1+mnlen) Bytes
    	// String field - Device Description							+ (1+ddlen) Bytes
    	// String field - FWVersion										+ (2+fwvlen) Bytes
    	// String field - CCVersion										+ (1+ccvlen) Bytes
    	// Optional IPv6 address (flag and length byte)					+ (2+ipv6len) Bytes
    	len 			= 22+dnlen+1+mnlen+1+ddlen+2+fwvlen+1+ccvlen+ipv6len+2;   
    	// Type 137 with subtype 0; the reply arrives as subtype 128 and leads to
    	// recvDevInfoRep4CC2K.
    	byte[] pd 		= createProtocolHead(137, 0, len);
    	
       	int index = 8;
       	System.arraycopy(mac, 0, pd, index, 6);	index += 6;
       	
       	try {
       		// szIP is an IPv4 literal, so getAddress gives the 4 bytes; a lookup failure returns
       		// before anything is sent.
       		System.arraycopy(InetAddress.getByName(szIP).getAddress(), 0, pd, index, 4);	index += 4;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 0;
		}
       	
       	pd[index++] = (byte) m_devDT;
       	
		// The port field is always 443, independent of iServerPort.
		int port = 443;
       	
       	pd[index++] = (byte) ((port >> 8) & 0xff);
       	pd[index++] = (byte) ((port) & 0xff);
       	
    	// Each string is preceded by its byte count written as one byte, using the default charset
    	// both for counting and copying.
    	pd[index++] = (byte) dnlen;
    	System.arraycopy(szDN.getBytes(), 0, pd, index, dnlen);
    	index += dnlen;
    	
    	pd[index++] = (byte) mnlen;
    	System.arraycopy(szMN.getBytes(), 0, pd, index, mnlen);
    	index += mnlen;
    	
    	pd[index++] = (byte) ddlen;
    	System.arraycopy(szDD.getBytes(), 0, pd, index, ddlen);
    	index += ddlen;
    	
    	// Unlike the other strings, the firmware version length takes two big-endian bytes,
    	// matching the 2 counted in len.
    	pd[index++] = (byte)((fwvlen>>8)&0xff);
    	pd[index++] = (byte) (fwvlen&0xff);
    	System.arraycopy(szFWV.getBytes(), 0, pd, index, fwvlen);
    	index += fwvlen;
    	
    	pd[index++] = (byte) ccvlen;
    	System.arraycopy(szCCV.getBytes(), 0, pd, index, ccvlen);
    	index += ccvlen;
    	
    	// A flag byte of 1 and a one-byte length precede the IPv6 text.
    	if (ipv6len > 0) {
    		pd[index++]		= 1;
    		
    		pd[index++]		= (byte)ipv6len;
    		System.arraycopy(szIPv6.getBytes(), 0, pd, index, ipv6len);
    		index 				+= ipv6len;
    	}
    	
    	sendData2Master(pd, 0, len);

       	return 0;
    }
    
    /**
     * On the device info reply the installation info is sent, which sends the full status itself,
     * and then the template files are requested; the reply contents are not read.
     */
    int recvDevInfoRep4CC2K(byte[] buf, int pos, int len) {
    	sendInstallationInfo();
    	getTemplateFiles();
    	return 0;
    }
    
    void sendInstallationInfo() {
       	int infolen = szInstallInfo.getBytes().length;
       	
    	// 17 = 8 head + 6 MAC + 1 segment byte + 2 length bytes.
    	int len = 17+infolen;    	   
    	byte[] pd 		= createProtocolHead(137, 64, len);
    	
       	int index = 8;
       	System.arraycopy(mac, 0, pd, index, 6);	index += 6;
       	
       	pd[index ++] 	= 0;	// Last segment
       	// Big-endian 2-byte length, so payloads longer than 65535 bytes cannot be described.
       	pd[index ++] 	= (byte) ((infolen >> 8) & 0xff);
       	pd[index ++] 	= (byte) (infolen & 0xff);
       	
       	System.arraycopy(szInstallInfo.getBytes(), 0, pd, index, infolen);
       	index += infolen;
    	
    	sendData2Master(pd, 0, len);
    	sendWholeStatusInfo(0);
    }
    
    int recvInstallationInfoRep(byte[] buf, int pos, int len) {
    	return 0;
    }
    
    /**
     * Same framing as the installation info plus one readIt byte, hence 18 bytes of overhead; it
     * is 0 after the installation info and 1 in the periodic resend.
     */
    void sendWholeStatusInfo(int readIt) {
       	int infolen = szStatusInfo.getBytes().length;
       	
    	int len = 18+infolen;    	   
    	byte[] pd 		= createProtocolHead(137, 65, len);
    	
       	int index = 8;
       	System.arraycopy(mac, 0, pd, index, 6);	index += 6;
       	
       	pd[index ++] 	= 0;	// Last segment
       	pd[index ++] 	= (byte) readIt;
       	pd[index ++] 	= (byte) ((infolen >> 8) & 0xff);
       	pd[index ++] 	= (byte) (infolen & 0xff);
       	
       	System.arraycopy(szStatusInfo.getBytes(), 0, pd, index, infolen);
       	index += infolen;
    	
    	sendData2Master(pd, 0, len);
    }
    
    /**
     * A status reply triggers an extra time sync besides the one sent on every tick.
     */
    int recvStatusInfoRep(byte[] buf, int pos, int len) {
    	sendTimeSync2CC2K();
    	return 0;
	}
    
    /**
     * Sends the MAC followed by four 0xff bytes, 18 bytes in all.
     */
    void getTemplateFiles() {
    	int len 	= 8+6+4;
    	byte pd[] 	= createProtocolHead(137, 67, len);
        
    	int index = 8;
    	
       	System.arraycopy(mac, 0, pd, index, 6);	index += 6;
       	
       	// 0xffffffff as an int is -1, so all four bytes written below are 0xff.
       	int dummy = 0xffffffff;	
    	pd[index++] = (byte)((dummy >> 24) & 0xff);
    	pd[index++] = (byte)((dummy >> 16) & 0xff);
    	pd[index++] = (byte)((dummy >> 8) & 0xff);
    	pd[index++] = (byte)((dummy) & 0xff);
         
    	sendData2Master(pd, 0, len);
    }
    
    int recvTemplateFiles(byte[] buf, int pos, int len) {
		
		return 0;
    }
    
    void sendTimeSync2CC2K() {
    	int len 	= 8+6+4;
    	byte pd[] 	= createProtocolHead(137, 32, len);
        
    	int index = 8;
    	
    	System.arraycopy(mac, 0, pd, index, 6);	index += 6;
         
    	// Seconds since the epoch, written big-endian in four bytes after the MAC.
    	int tt = (int) (System.currentTimeMillis()/(long)1000);
    	pd[index++] = (byte)((tt >> 24) & 0xff);
    	pd[index++] = (byte)((tt >> 16) & 0xff);
    	pd[index++] = (byte)((tt >> 8) & 0xff);
    	pd[index++] = (byte)((tt) & 0xff);
         
    	sendData2Master(pd, 0, len);
    }
    
    /**
     * Layout read: one byte, a 4-byte big-endian int and a 2-byte value; the method then returns 0
     * without acting on them.
     */
    int recvTimeSync4CC2K(byte[] buf, int pos, int len) {
		byte ceon = buf[pos++];
		int tt = ProtocolData.ntohi(buf, pos); 				pos += 4;
		int kapalive = ProtocolData.ntohs(buf, pos);
				
		return 0;
    }
    
    /**
     * Answers any login request, without reading it, with a fixed success reply of subtype 196
     * carrying a session ID, a time value and three length-prefixed strings.
     */
    int recvPLCLoginReq(byte[] buf, int pos, int len) {    	   
    	/*One byte field - Ret
    	 *One chars[32] field - session ID
    	 *One int field - session is valid to
    	 *One String field - path
    	 *One String field - SID key
    	 *One String field - SID value*/
    	String path 		=   "/template/";
    	String mainSIDKey 	= "?SID=";
    	String mainSIDValue	= "";
    	String sessionId	= "WesiI4o9zP2qWEc6tYnz000000000002";
    	
    	int lenPath	= path.getBytes().length;
    	int lenMK	= mainSIDKey.getBytes().length;
    	int lenMV	= mainSIDValue.getBytes().length;
    	
    	// 46 = 8 head + 1 ret + 32 session bytes + 4 time bytes + the path's length byte; with a
    	// 10-byte path, a 5-byte key and an empty value this gives 46+10+1+5+1+0 = 63.
    	len = 46+lenPath+1+lenMK+1+lenMV;
    	byte pd[] 	= createProtocolHead(137, 196, len);
    	
    	int index = 8;
    	pd[index++] = (byte) 0;
    	
    	// Copies exactly 32 bytes, so the session ID string must be at least 32 bytes long.
    	System.arraycopy(sessionId.getBytes(), 0, pd, index, 32); index += 32;
    	// Only the low 32 bits of the millisecond clock are sent.
    	int st = (int)System.currentTimeMillis();
    	pd[index++] = (byte)((st >> 24) & 0xff);
    	pd[index++] = (byte)((st >> 16) & 0xff);
    	pd[index++] = (byte)((st >> 8) & 0xff);
    	pd[index++] = (byte)((st) & 0xff);
    	
    	pd[index++] = (byte)(lenPath&0xff);
    	System.arraycopy(path.getBytes(), 0, pd, index, lenPath); index += lenPath;
    	
    	pd[index++] = (byte)(lenMK&0xff);
    	System.arraycopy(mainSIDKey.getBytes(), 0, pd, index, lenMK); index += lenMK;
    	
    	pd[index++] = (byte)(lenMV&0xff);
    	System.arraycopy(mainSIDValue.getBytes(), 0, pd, index, lenMV); index += lenMV;
    
    	sendData2Master(pd, 0, len); 
    	
    	return 0;
	}
    
    /**
     * Answers any logout request with a single result byte of 0 in a 9-byte package.
     */
    int recvPLCLogoutReq(byte[] buf, int pos, int len) {    	   
    	/*
    	 *One byte field - Ret
    	 */
    	int ret = 0;
    	len = 8+1;
    	byte pd[] 	= createProtocolHead(137, 197, len);
    	
    	int index = 8;
    	pd[index++] = (byte) (ret & 0xff);
    	sendData2Master(pd, 0, len); 
    
    	return 0;
	}
    
    /**
     * Answers any set-status request with result 0 under subtype 194, ignoring the request
     * contents.
     */
    int recvPLCSetStatusReq(byte[] buf, int pos, int len) {    	   
    	/*
    	 *One byte field - Ret
    	 */
    	int ret = 0;
    	len = 8+1;
    	byte pd[] 	= createProtocolHead(137, 194, len);
    	
    	int index = 8;
    	pd[index++] = (byte) (ret & 0xff);
    	sendData2Master(pd, 0, len); 
    
    	return 0;
	}
    
    /**
     * 18 = 8 head + 6 MAC + segment byte + response byte + 2 length bytes; an empty szMonitInfo
     * still sends an 18-byte package with length 0.
     */
    void sendMonitInfo2CC2K() {
       	int infolen = szMonitInfo.getBytes().length;
       	
    	int len = 18+infolen;    	   
    	byte[] pd 		= createProtocolHead(137, 72, len);
    	
       	int index = 8;
       	System.arraycopy(mac, 0, pd, index, 6);	index += 6;
       	
       	pd[index ++] 	= 0;	// Last segment
       	pd[index ++] 	= 0; 	// No response
    	
       	pd[index ++] 	= (byte) ((infolen >> 8) & 0xff);
       	pd[index ++] 	= (byte) (infolen & 0xff);
       	
       	System.arraycopy(szMonitInfo.getBytes(), 0, pd, index, infolen);
       	index += infolen;
    	
    	sendData2Master(pd, 0, len);
    }
    
    int recvMonitInfoRep(byte[] buf, int pos, int len) {
    	return 0;
    }
    
    /**
     * Same layout and subtype as sendMonitInfo2CC2K but with the debug text, so the server sees
     * both as ordinary monitoring updates.
     */
    void sendMonitInfo2CC2K4Debug() {
       	int infolen = szMonitInfo4Debug.getBytes().length;
       	
    	int len = 18+infolen;    	   
    	byte[] pd 		= createProtocolHead(137, 72, len);
    	
       	int index = 8;
       	System.arraycopy(mac, 0, pd, index, 6);	index += 6;
       	
       	pd[index ++] 	= 0;	// Last segment
       	pd[index ++] 	= 0; 	// No response
    	
       	pd[index ++] 	= (byte) ((infolen >> 8) & 0xff);
       	pd[index ++] 	= (byte) (infolen & 0xff);
       	
       	System.arraycopy(szMonitInfo4Debug.getBytes(), 0, pd, index, infolen);
       	index += infolen;
    	
    	sendData2Master(pd, 0, len);
    }

	/**
	 * generate a head for protocol package. 
	 * 
	 * @return  The head content.
	 */
    byte[] createProtocolHead(int type, int subtype, int len) {
    	int index = 0;
    	// Allocates the whole package of len bytes, so callers fill the body from offset 8 and
    	// must size len exactly.
    	byte[] pd = new byte[len];
    	
    	System.arraycopy(ProtocolConstants.HEADERFLAG, 0, pd, index,  ProtocolConstants.HEADERFLAG.length);
    	index += 4;
    	
    	// The length field counts everything after itself: a len of 18 stores 12.
    	ProtocolData.htons((short) (len-6), pd, index);
    	index += 2;
    	pd[index++] = (byte) type;
    	pd[index++] = (byte) subtype;
    	
    	return pd;
    }
    
    /**
     * Send the package to the master
     * @param pd    The byte package.
     * @param len   The length of the package.
     */
    public synchronized int sendData2Master(byte[] pd, int offset, int len) {    	
    	// Writes happen under both this and os; close also takes os, so a write and a close never
    	// overlap.
    	synchronized (os) {
    		try {
				os.write(pd, offset, len);
				os.flush();
				
				// Returns the byte count on success; an IOException closes the connection and
				// yields -1.
				return len;
			} catch (IOException e) {
				close();
			}
		}
		
		return -1;
    }
    
   /**
    * Builds a reply from the received package's 8-byte head with the subtype's high bit set, then
    * a result byte and optional extra bytes. Example: no extdata gives a 9-byte package whose
    * length field is 3.
    */
   void sendAck2Master(ProtocolData pdata, int rescode, byte[] extdata) {
    	int rlen = 9;
    	
    	if ( extdata != null) {
    		rlen += extdata.length;
    	}
    	
    	byte[] pd 	= new byte[rlen];
    	
    	System.arraycopy(pdata.buf, pdata.headerpos, pd, 0,  8);   // length part is set below.
    	// pd[7] is the subtype byte; bit 0x80 marks the package as a reply.
    	pd[7] |= 0x80;
    	int index = 8;

    	pd[index++] 	= (byte)rescode;
    	
    	if (extdata != null) {
    		System.arraycopy(extdata, 0, pd, index, extdata.length);
    		index += extdata.length;
    	}

    	int dlen = rlen - 6;
    	pd[4]  = (byte)((dlen >> 8) & 0xff);
    	pd[5]  = (byte)(dlen&0xff);

    	sendData2Master(pd, 0, rlen);
    }
    
    /**
     * Big-endian combine: b2int(0x01, 0x02) is 258.
     */
    public static int b2int(byte b1, byte b2) {
    	return ((b1 & 0xff) << 8) + (b2 & 0xff);
    }
    
    /**
     * Big-endian combine of four bytes; a first byte of 0x80 or more gives a negative int.
     */
    public static int b2int(byte b1, byte b2, byte b3, byte b4) {
    	return ((b1 & 0xff) << 24) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 8) + (b4 & 0xff);
    }
    
	/**
	 * Builds a trust manager factory for the platform's default algorithm and returns its first
	 * X509TrustManager; any failure is rethrown as CertificateException.
	 */
	private X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] arg0, String arg1)
			throws CertificateException {
		defaultTrustManager().checkClientTrusted(arg0, arg1);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] arg0, String arg1)
			throws CertificateException {
		// Server certificates are checked exactly as the platform default would check them; a
		// failing chain aborts startHandshake in exchangeConnect.
		defaultTrustManager().checkServerTrusted(arg0, arg1);
	}

	/**
	 * Falls back to an empty issuer list when no default trust manager can be built.
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			return new X509Certificate[0];
		}
	}
	
	/**
	 * Prints diagnostic details of each non-loopback, non-point-to-point interface and its
	 * addresses. Nothing it prints is used elsewhere; its only stored result is macAddress.
	 */
	public void initNetworkInfo() {
		try {
        	Enumeration<NetworkInterface> adapters = NetworkInterface.getNetworkInterfaces();
            while (adapters.hasMoreElements()) {
                NetworkInterface iface = adapters.nextElement();
                
                if (iface.isLoopback()) {
        			continue;
    			}
    			
    			if (iface.isPointToPoint()) {
        			continue;
        		}
    			 
    			 // Prints out the name of the Network Interface
                 System.out.println("Network Interface name is :" + iface.getName());
                
                 // Prints out the display name of the Network Interface
                 System.out.println("Display name of network interface is :" + iface.getDisplayName());
                 
                 // Checks whether Network Interface is up and running
                 System.out.println("Network Interface is up and running :" + iface.isUp());
                 
                 // Checks whether Network Interface is loopback interface
                 System.out.println("Network Interface is loopback :" + iface.isLoopback());
                 
                 // Checks whether Network Interface is point to point interface
                 System.out.println("Network Interface is point to point interface :" + iface.isPointToPoint());
                 
                 // Checks if Network Interface supports multicasting or not
                 System.out.println("Network Interface support multicasting :" + iface.supportsMulticast());
                
                 // Prints out the MTU size value of the Network Interface
                 System.out.println("Network Interface MTU value is :" + iface.getMTU());
                 
                 // Checks if Network Interface is virtual or not
                 System.out.println("Network Interface is virtual interface :" + iface.isVirtual());
                 
                 // Prints out parent of a sub Interface
                 System.out.println("Network Interface has any Paren :" + iface.getParent());
                 
                 macAddress = iface.getHardwareAddress();
                 if (macAddress != null) {
                     String sn = "";
                     System.out.print("  Hardware address = ");
                     for (int i = 0; i < macAddress.length; i++) {
                    	 // %02X on a Byte prints it as unsigned, so (byte)-1 appears as "FF";
                    	 // dashes go only between bytes.
                    	 sn += String.format("%02X%s", macAddress[i], (i < macAddress.length - 1) ? "-" : "");
                     }
                     
                     System.out.println(sn);
                 }
                 
                for (InterfaceAddress f : iface.getInterfaceAddresses()) {
                	InetAddress inetAddr = f.getAddress();
                	
                	// As in loadNics, any address not 4 bytes long is reported as IPv6.
                	if (!(inetAddr.getAddress().length == 4)) {
                		System.out.println("------ V6 IP: " + inetAddr.getHostAddress() + ", " + inetAddr.isLinkLocalAddress() + ", " + inetAddr.isLoopbackAddress() + ", " + inetAddr.isMulticastAddress());
                	} else {
                		System.out.println("++++++ V4 IP: " + inetAddr.getHostAddress() + ", " + inetAddr.isLinkLocalAddress() + ", " + inetAddr.isLoopbackAddress() + ", " + inetAddr.isMulticastAddress());
                	}
                	System.out.println("Interface Address   -");
                	// Prints out the InetAddress of the Interface Address
                	System.out.println("InetAddress of the Interface Address :" + f.getAddress());
                		 
	                // Prints out the Broadcast Addres of the Interface Address
	                System.out.println("Broadcast Addres of the Interface Address :" + f.getBroadcast());
	                 
	                // Prints out the Network Prefix Length of the Interface Address
	                System.out.println("Network Prefix Length of the Interface Address :" + f.getNetworkPrefixLength());
                }
                 System.out.println();
                 
            }
        } catch( SocketException ex ) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * Replaces the MAC with fixed bytes like initKN1000 does, so both models report the same MAC
	 * and IDs. bldnum is set to 1 just above the branch, so only the first branch runs: a "D"
	 * record followed by two "P" records at positions "1-1" and "1-2".
	 */
	void initKNchss() {
    	szIP = szIPv4;
    	mac[0] = 0;
    	mac[1] = 0x10;
    	mac[2] = (byte)0x74;
    	mac[3] = 0x34;
    	mac[4] = 0x77;
    	mac[5] = (byte)-0x78;
    	
    	szDN = "KNBldChss-" + szIP;
    	szMN = "KN4132";
    	szDD = "For test KN Bladechess";
    	szFWV ="V1.0.189";
    	szCCV = "KN4140-V03-0";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "3f";
    	szVID = "00" + szMac + "3e";
    	szDID = "00" + szMac + "30";
    	for (int i = 0; i < 15; i++) {
    		szOIDs[i] = "00" + szMac + "0" + Integer.toString(i+1,16);
    		szONMs[i] = "Port-" + (i+1);
    	}
		
    	int bldnum = 1;
    	
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" + Integer.toString(bldnum) + "\n";
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\n";

		int i = 0;
		if (bldnum == 1) {
			szInstallInfo += "D\n" + szOIDs[i] + "\nBS100_KA9120\n\n"+1+"\n"+2+"\n00FFFFFFFFFFFF\n";
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "Dellchassis"+"\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
			i ++;
			
			// The last field is "0"+i followed by a fixed tail; with i=1 it reads "010001" and
			// then F characters.
			szInstallInfo += "P\n" + szOIDs[i] + "\n" + ("1-1") + "\nBS110_UNKnown\n! !)\n0"+i+"0001FFFFFFFFFF\n";
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "Dell bld1"+"\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
			i ++;
			
			szInstallInfo += "P\n" + szOIDs[i] + "\n" + ("1-2") + "\nBS110_UNKnown\n! !)\n0"+i+"0002FFFFFFFFFF\n";
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "Dell bld2"+"\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
			i ++;
		} else {
			szInstallInfo += "D\n" + szOIDs[i] + "\nBS100_KA9120\n\n"+1+"\n"+1+"\n00FFFFFFFFFFFF\n";
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "Dellchassis"+"\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
			i ++;
			
			szInstallInfo += "P\n" + szOIDs[i] + "\n" + ("1-1") + "\nBS110_UNKnown\n! !)\n0"+i+"0001FFFFFFFFFF\n";
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "Dell bld1"+"\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
			i ++;
			
			szInstallInfo += "P\n" + szOIDs[i] + "\n" + (i+1) + "\nKA9170_V\n! !)\n0"+i+"FFFFFFFFFFFFFF\n";
			szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "Dell bld2"+"\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
			i ++;
		}
    }
    
    /**
     * The root declares 2 children: one port record and one outlet record. The outlet's status
     * lines use the outlet keys seen in the power models rather than the port keys.
     */
    void initKN1000() {
    	szIP = szIPv4;
    	mac[0] = 0;
    	mac[1] = 0x10;
    	mac[2] = (byte)0x74;
    	mac[3] = 0x34;
    	mac[4] = 0x77;
    	mac[5] = (byte)-0x78;
    	
    	szDN = "KN1000-" + szIP;
    	szMN = "KN1000";
    	szDD = "For test KN1000";
    	szFWV ="V1.0.189";
    	szCCV = "KN1000-V03-0";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "3f";
    	szVID = "00" + szMac + "3e";
    	szDID = "00" + szMac + "30";
    	for (int i = 0; i < 15; i++) {
    		szOIDs[i] = "00" + szMac + "0" + Integer.toString(i+1,16);
    		szONMs[i] = "Port-" + (i+1);
    	}
		
    	int bldnum = 2;
    	
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" + Integer.toString(bldnum) + "\n";
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\n";

		int i = 0;
		
		szInstallInfo += "P\n" + szOIDs[i] + "\n" + (2) + "\nKN1000\n\n"+"0"+i+"0001FFFFFFFFFF\n";
		szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "KN1000 KVM port"+"\nJCP=9000\nJCV=1.6.152\nPS=0\nMOD=0\nPOS=1\n";
		i ++;
		
		szInstallInfo += "P\n" + szOIDs[i] + "\n" + "1" + "\nKN1000Olt\n\n"+"0"+i+"0002FFFFFFFFFF\n";
		szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + "KN1000 outlet port"+"\nPS=0\nPA=1\nPO=1\nPC=1\nPP=2\n";
		i ++;
    }
    
    /**
     * Declares 24 outlets under one station; the first 8 get PA=0 and PP=3 in the status text, the
     * rest PA=1 and PP=2.
     */
    void initPE9324BDeviceInfo() {
    	int totalOutlets= 24;
    	szIP = szIPv4;
    	szDN = "Simulator PE9324B-" + szIP;
    	szMN = "PE9324B";
    	szDD = "For Test Only";
    	szFWV ="V1.9.185";
    	szCCV = "PEARM789-V03-0";
    	szStationName = "PE9324-StationOne";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "ff";
    	szVID = "00" + szMac + "ee";
    	szDID = "00" + szMac + "00";
    	for (int i = 0; i < 24; i++) {
    		szOIDs[i] = i < 15 ? "00" + szMac + "0" + Integer.toString(i+1,16) : "00" + szMac + Integer.toString(i+1,16);
    		szONMs[i] = "Outlet-" + (i+1);
    	}
		
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  1 + "\n";
    	szInstallInfo += "V\n" + szVID + "\n" + 0 + "\n" + 1 + "\n";
    	szInstallInfo += "S\n" + szDID + "\n" + szMN + "\n" + 1 + "\n" + totalOutlets + "\n";
		for (int i = 0; i < totalOutlets; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\n\n\n\n";
		
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\nMI=0\n";
		szStatusInfo += "ID=" + szDID + "\nNM=" + szStationName + "\n";
		for (int i = 0; i < totalOutlets; i++) {
			if (i < 8) {
				szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPA=0\nPO=1\nPC=1\nPP=3\n";
			} else {
				szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPA=1\nPO=1\nPC=1\nPP=2\n";
			}
		}
		
		szMonitInfo = "ID=" + szDID + "\nT=25.20\nTS=0\nH=69.30\nHS=0\nT2=20\nT2S=0\nH2=50\nH2S=0\nV=12.7800\nVS=0\nC=6.500\nCS=0\nP=38.10\nPS=1\n"+
				"PD=0.0000\nPDS=0\nBV=1.9\nBVS=0\nBC=2.1\nBCS=0\nBP=9.9\nBPS=0\nBPD=0\nBPDS=0\nB2V=1.9\nB2VS=0\nB2C=2.1\nB2CS=0\nB2P=9.9\nB2PS=0\nB2PD=0\nB2PDS=0";
		for (int i = 0; i < totalOutlets; i++)
			szMonitInfo += "ID=" + szOIDs[i] + "\nV=12.7800\nVS=0\nC=6.500\nCS=0\nP=15.50\nPS=1\nPD=0.0000\nPDS=0\n";
		
		// Debug data
		szMonitInfo4Debug = "ID=" + szDID + "\nT=55.20\nTS=1\nH=49.30\nHS=0\nT2=18\nT2S=0\nH2=45\nH2S=0\nV=13.90\nVS=0\nC=5.500\nCS=0\nP=28.10\nPS=1\n"+
			"PD=0.0000\nPDS=0\nBV=1.9\nBVS=0\nBC=2.1\nBCS=0\nBP=9.9\nBPS=0\nBPD=0\nBPDS=0\nB2V=1.9\nB2VS=0\nB2C=2.1\nB2CS=0\nB2P=9.9\nB2PS=0\nB2PD=0\nB2PDS=0";
		for (int i = 0; i < totalOutlets; i++)
			szMonitInfo4Debug += "ID=" + szOIDs[i] + "\nV=32.7800\nVS=1\nC=11.500\nCS=1\nP=" + i*2 + ".00\nPS=0\nPD=1.010\nPDS=1\n";
    }
    
    /**
     * Same outlets and status split as the 24-outlet model above, but the monitoring texts carry
     * four sensor groups, each with a PR value besides T and H.
     */
    void initPE9324rBDeviceInfo() {
    	int totalOutlets= 24;
    	szIP = szIPv4;
    	szDN = "Simulator PE9324rB-" + szIP;
    	szMN = "PE9324rB";
    	szDD = "For Test Only";
    	szFWV ="V1.9.185";
    	szCCV = "PEARM789-V03-0";
    	szStationName = "PE9324-StationOne";
    	
    	szMac = MyUtils.bytesToHexString(mac, 0, 6);
    	szRID = "00" + szMac + "ff";
    	szVID = "00" + szMac + "ee";
    	szDID = "00" + szMac + "00";
    	for (int i = 0; i < totalOutlets; i++) {
    		szOIDs[i] = i < 15 ? "00" + szMac + "0" + Integer.toString(i+1,16) : "00" + szMac + Integer.toString(i+1,16);
    		szONMs[i] = "Outlet-" + (i+1);
    	}
		
    	szInstallInfo 	= "R\n" + szRID + "\n" +  szMac + "\n" + szMN + "\n" +  1 + "\n";
    	szInstallInfo += "V\n" + szVID + "\n" + 0 + "\n" + 1 + "\n";
    	szInstallInfo += "S\n" + szDID + "\n" + szMN + "\n" + 1 + "\n" + totalOutlets + "\n";
		for (int i = 0; i < totalOutlets; i++)
			szInstallInfo 	+= "P\n" + szOIDs[i] + "\n" + (i+1) + "\n\n\n\n";
		
		szStatusInfo = "ID=" + szRID + "\nNM=" + szDN + "\nMI=0\n";
		szStatusInfo += "ID=" + szDID + "\nNM=" + szStationName + "\n";
		for (int i = 0; i < totalOutlets; i++) {
			if (i < 8) {
				szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPA=0\nPO=1\nPC=1\nPP=3\n";
			} else {
				szStatusInfo += "ID=" + szOIDs[i] + "\nNM=" + szONMs[i] + "\nPS=0\nPA=1\nPO=1\nPC=1\nPP=2\n";
			}
		}
		
		szMonitInfo = "ID=" + szDID + "\nT=25.20\nTS=0\nH=69.30\nHS=0\nPR=1.53\nPRS=0\nT2=20\nT2S=0\nH2=50\nH2S=0\nPR2=2.86\nPR2S=0\nT3=20\nT3S=0\nH3=50\nH3S=0\nPR3=29.14\nPR3S=0\n"+
				"T4=25.22\nT4S=0\nH4=69.10\nH4S=0\nPR4=31.65\nPR4S=0\nV=12.78\nVS=0\nC=6.50\nCS=0\nP=38.10\nPS=1\nPD=0.000\nPDS=0\nBV=1.9\nBVS=0\nBC=2.1\nBCS=0\nBP=9.9\nBPS=0\nBPD=0\n"+
				"BPDS=0\nB2V=1.9\nB2VS=0\nB2C=2.1\nB2CS=0\nB2P=9.9\nB2PS=0\nB2PD=0\nB2PDS=0";
		for (int i = 0; i < totalOutlets; i++)
			szMonitInfo += "ID=" + szOIDs[i] + "\nV=12.78\nVS=0\nC=6.500\nCS=0\nP=15.50\nPS=1\nPD=0.000\nPDS=0\n";
		
		// Debug data
		szMonitInfo4Debug = "ID=" + szDID + "\nT=55.20\nTS=1\nH=49.30\nHS=0\nPR=0.40\nPRS=0\nT2=18\nT2S=0\nH2=45\nH2S=0\nPR2=0.65\nPR2S=0\nT3=55.50\nT3S=1\nH3=49.50\nH3S=0\nPR3=23.19\nPR3S=0\n"+
				"T4=19\nT4S=0\nH4=44\nH4S=0\nPR4=18.23\nPR4S=0\nV=13.90\nVS=0\nC=5.500\nCS=0\nP=28.10\nPS=1\nPD=0.0000\nPDS=0\nBV=1.9\nBVS=0\nBC=2.1\nBCS=0\nBP=9.9\nBPS=0\nBPD=0\nBPDS=0\n"+
				"B2V=1.9\nB2VS=0\nB2C=2.1\nB2CS=0\nB2P=9.9\nB2PS=0\nB2PD=0\nB2PDS=0";
		// As in the other models, the debug outlet power is twice the index: i=11 writes P=22.00.
		for (int i = 0; i < totalOutlets; i++)
			szMonitInfo4Debug += "ID=" + szOIDs[i] + "\nV=32.78\nVS=1\nC=11.500\nCS=1\nP=" + i*2 + ".00\nPS=0\nPD=1.010\nPDS=1\n";
    }
}
