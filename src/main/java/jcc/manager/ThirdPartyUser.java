package jcc.manager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Single shared instance through getInstance; every request method is synchronized, so requests
 * run one at a time on it. init must run before any request, because listener is used without a
 * null check.
 */
public class ThirdPartyUser implements Serializable
{
	public ThirdPartyUser()
	{
	}

	private MainEventListener 			listener			= null;

	private static ThirdPartyUser		thirdpartyuser		= new ThirdPartyUser();

	public static ThirdPartyUser getInstance()
	{
		return thirdpartyuser;
	}
	
	// Initialization of thirdPartyuser
	public void init( MainEventListener listener )
	{
		this.listener = listener;
	}
	
	/**
	 * Logins to system using supplied username and password. Returns userID in login for this session, or <0 if failure (-1 generic failure, -2 login rejected)
	 * @param username     - login username
	 * @param password     - login password
	 * @param userIP       - ip of host where login is invoked from
	 * @param serverIP     - server IP address to which login is done
	 * @param userAgent    - user agent info as specified in http specs
	 * @param servletData  - servlet data to send in response to client 
	 * */
	public synchronized int LoginSuccessInform( String username, String password, String userIP, String serverIP, String userAgent, ServletData servletData)
	{
		byte[] 				pkt				= null;
		byte[] 				newpkt			= null;
		Session				session			= new Session();
		int					tp				= 0;
		int					unexpectedTP	= 3;
		int					ut				= 0xFFFF;
		int					lmt				= 0;
		int					billingType		= 0;
        
        String				nexthop			= "";
		String				localServerID	= "";
		int					notuse_para1	= 0;
		int					notuse_para2	= 0;
		int					notuse_para3	= 0;
		int					notuse_para4	= 0;
		Object				obData1			= null;
		Object				obData2			= null;

        byte[] byte_username = null;
        byte[] byte_password = null;
        int un_len = 0;
        int psw_len = 0;
        
        // Only the encoding exception is caught here; a null username or password throws
        // NullPointerException to the caller.
        try {
            byte_username = username.getBytes("UTF-8");
            byte_password = password.getBytes("UTF-8");
            un_len = byte_username.length;
            psw_len = byte_password.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -1;
        }
        
		if(servletData == null)
		{
			return -1;
		}
		
		try
		{
		    String localServerIP = "";
		    if (serverIP.equals("127.0.0.1") || serverIP.equalsIgnoreCase("localhost")){
		        // local login: both server and user use the local IPv4 address
		        localServerIP = NetworkManager.getInstance().getMyLocalIPv4();
                session.szServerIPv6="";
                session.szUserIPv6="";
                System.arraycopy(InetAddress.getByName(localServerIP).getAddress(), 0, session.sip, 0, 4);
                session.szServerIP = MyUtils.getIPString(session.sip);
                System.arraycopy(InetAddress.getByName(localServerIP).getAddress(), 0, session.uip, 0, 4);
                session.szUserIP = MyUtils.getIPString(session.uip);
		    } else {
		        InetAddress iaddr = InetAddress.getByName(serverIP);
		        byte[] bip = iaddr.getAddress();
		        // An address that is not 4 bytes is IPv6: its text is kept in szServerIPv6 and the
		        // packet carries a matching local IPv4 address instead.
		        if(bip.length != 4)
		        {
		            String hostIP = iaddr.getHostAddress();
                    localServerIP = NetworkManager.getInstance().getMyLocalIPv4(hostIP);
		            session.szServerIPv6 = hostIP;
		        }
		        else
		        {
		            localServerIP = serverIP;
                    session.szServerIPv6="";
		        }
		        byte[] sip = InetAddress.getByName(localServerIP).getAddress();
		        System.arraycopy(sip, 0, session.sip, 0, 4);
		        session.szServerIP = MyUtils.getIPString(session.sip);
		            
		        iaddr = InetAddress.getByName(userIP);
		        bip = iaddr.getAddress();
		        String host = userIP;
		        if(bip.length != 4)
		        {
		            // IPv6 user: the server IPv4 address stands in for the user address
		            String hostIP = iaddr.getHostAddress();
		            host = session.szServerIP;
		            session.szUserIPv6 = hostIP;
		        }
		        else
		        {
		            session.szUserIPv6="";
		        }
		        System.arraycopy(InetAddress.getByName(host).getAddress(), 0, session.uip, 0, 4);
		        session.szUserIP = MyUtils.getIPString(session.uip);
		    }

			// Lengths use the default charset, as do the copies below; address text is ASCII, so
			// byte count equals character count.
			int szServerIPv6Len = session.szServerIPv6.getBytes().length;
			int szUserIPv6Len = session.szUserIPv6.getBytes().length;

			session.billingtype = billingType;

            // 17 covers the fixed fields up to and including the username length byte; each +1 is
            // the length byte before the password, server IPv6 and user IPv6 text. Example: 3-byte
            // username, 4-byte password, no IPv6 gives 17+3+1+4+1+0+1+0 = 27.
            pkt = new byte[17 + un_len + 1 + psw_len + 1 + szServerIPv6Len + 1 + szUserIPv6Len];

			int intpos = 2;	// service code and API code
			pkt[0] = 1;
			pkt[1] = 17;

			intpos += MyUtils.asmPkt(pkt, intpos, session.sip, 4);
			intpos += MyUtils.asmPkt(pkt, intpos, session.uip, 4);
	
			// 0xFFFF cast to byte is 0xFF, i.e. -1, so session.ut is nonzero and a successful
			// login is forwarded unless the login call changes ut.
			intpos += MyUtils.asmPkt(pkt, intpos, (byte)ut);
			session.ut = (byte)ut;
			intpos += MyUtils.asmPkt(pkt, intpos, tp);
			session.setTP(tp);
			intpos += MyUtils.asmPkt(pkt, intpos, unexpectedTP);
			session.setUnexpectedTP(unexpectedTP);
			intpos += MyUtils.asmPkt(pkt, intpos, (byte)lmt);
			session.lmt = (byte)lmt;
			session.un = new byte[un_len];
			// Each length is written as one byte, so a field over 255 bytes is recorded modulo 256
			// while all its bytes are still copied.
			intpos += MyUtils.asmPkt(pkt, intpos, (byte)un_len);
			intpos += MyUtils.asmPkt(pkt, intpos, byte_username, un_len);
            System.arraycopy(byte_username, 0, session.un, 0, un_len);
			session.psw = new byte[psw_len];
			intpos += MyUtils.asmPkt(pkt, intpos, (byte)psw_len);
			intpos += MyUtils.asmPkt(pkt, intpos, byte_password, psw_len);
            System.arraycopy(byte_password, 0, session.psw, 0, psw_len);
            pkt[intpos++] = (byte) szServerIPv6Len;
            System.arraycopy(session.szServerIPv6.getBytes(), 0, pkt, intpos, szServerIPv6Len);
            intpos += szServerIPv6Len;
            pkt[intpos++] = (byte) szUserIPv6Len;
            System.arraycopy(session.szUserIPv6.getBytes(), 0, pkt, intpos, szUserIPv6Len);
            intpos += szServerIPv6Len;

			// session.uid is read after this call and servletData is filled before the result is
			// checked, so a rejected login (-2) still leaves iUserID and szUserServerID set.
			int iResult = listener.i2cUserLogin(session);

			byte[] lsid = listener.getLocalServerID();
			servletData.iUserID = session.uid;
			servletData.szUserServerID = new String( lsid, 0 , lsid.length );

			int pktLen = pkt.length;
			// Frame is four fixed header bytes plus a big-endian 16-bit payload length; pktLen 27
			// gives 0x00, 0x1B. Payloads over 65535 bytes do not fit the length field.
			byte[] cPacketFormat = new byte[]
			{27,36,(byte)178,(byte)179,   // packet header 
					(byte)(pktLen >> 8),     // payload length, high byte
					(byte) pktLen}; // payload length, low byte
			newpkt = new byte[pktLen + 6];
			System.arraycopy(cPacketFormat, 0, newpkt, 0, 6);
			System.arraycopy(pkt, 0, newpkt, 6, pktLen);

			if(iResult == 0)
			{
				if ( session.ut != 0)
				{
					listener.i2cFWD2NextServer( newpkt, 0, newpkt.length, session.uid);
				}
			}
			else
			{
				return -2;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		// Reached only on success; the username is decoded with the default charset for the log.
		DebugCenter.putDebug("***** ThirdPartyUser login uid=" + session.uid + " username=" + new String(session.un), 3);
		return servletData.iUserID;
	}
	
	/**
	 *  Logout request. Returns 0 if logout succeeded, 2 if there is no such user
	 *  @param userID  - valid user id obtained from login
	 *  @return 0 if success, 2 if no such user
	 * */
	public synchronized int LogoutRequest(int userID)
	{
		// The session is logged out through the listener before the packet is built; the packet is
		// built even for an unknown user but sent only when a session came back with nonzero ut.
		byte[] 		header	= new byte[6];
		int			iResult = 0;
        Session     session;
        int         forceoff = 0;

		session = listener.i2cLogoutSession(userID, forceoff);
		if( session == null )
		{
			iResult = 2;	// no such user
		}

		byte[] pkt	= null;
		int intpos = 2;	// service code and API code
		// Size 5 holds the two codes, two bytes for userID and the forceoff byte.
		pkt = new byte[5];
		pkt[0] = 1; 
		pkt[1] = 22; 
		intpos += MyUtils.asmPkt(pkt, intpos, userID);
		intpos += MyUtils.asmPkt(pkt, intpos, (byte)forceoff);					

		byte[] newPkt = new byte[pkt.length+6];
		// Same header bytes as the login frame (27, 36, 178, 179); both must stay identical.
		// pkt.length 5 gives length bytes 0x00, 0x05.
		header[0] = 0x1b;
		header[1] = 0x24;
		header[2] = (byte)0xb2;
		header[3] = (byte)0xb3;
		header[4] = (byte)(pkt.length >> 8);
		header[5] = (byte)(pkt.length);
		System.arraycopy(header, 0, newPkt, 0, 6);
		System.arraycopy(pkt, 0, newPkt, 6, pkt.length);

		if(iResult == 0)
		{
			// forward Logout request to next server
			if (null != session && session.ut != 0)
			{
				listener.i2cFWD2NextServer( newPkt, 0, newPkt.length, userID );
			}
		}

		DebugCenter.putDebug("***** ThirdPartyUser logout uid=" + userID, 3);
		return iResult;
	}

	/**
	 * Fills the servlet data with viewer parameters for the defined mac address.
	 * @param userID - valid for this operations
	 * @param macAddress - device mac for which to return viewer parameters
	 * @param servletData servlet data object that receives the viewer addresses and ports
	 * @return connection type (vct), 0 for a direct connection or temporary IP, -1 on failure
	 */
	public synchronized int GetDeviceViewerParameters(int userID, String macAddress, ServletData servletData)
	{
		// servletData is only touched when the listener returns parameters, and must not be null
		// then.
		byte[] mac = MyUtils.str2mac(macAddress);
		ProxyParameter ppara = listener.i2cGetDeviceViewerParameters(userID, mac);
		
		if(ppara == null)
		{
			return -1;
		}
		servletData.szViewerDIP = ppara.szDIP;
		servletData.viewerDPT = ppara.dpt;
		
		// The result is vct itself except for 4, reported as 0 because the temporary IP has
		// replaced the device IP. vct 1, 2 and 3 add one, two and three server address/port pairs;
		// any other value is returned with only the device address and port filled.
		int retStatus = ppara.vct;
		if(ppara.vct != 0)
		{
			if(ppara.vct == 4)
			{
				// temporary IP replaces the device IP
				servletData.szViewerTempIP = ppara.szTempIP;
				servletData.szViewerDIP = ppara.szTempIP;
				retStatus = 0;
			}
			else if( ppara.vct == 1 )
			{
				servletData.szViewerFSIP = ppara.szFSIP;
				servletData.viewerFSPT = ppara.fspt;
			}
			else if( ppara.vct == 2 )
			{
				servletData.szViewerFSIP = ppara.szFSIP;
				servletData.viewerFSPT = ppara.fspt;
				servletData.szViewerSSIP = ppara.szSSIP;
				servletData.viewerSSPT = ppara.sspt;
			}
			else if( ppara.vct == 3 )
			{
				servletData.szViewerFSIP = ppara.szFSIP;
				servletData.viewerFSPT = ppara.fspt;
				servletData.szViewerSSIP = ppara.szSSIP;
				servletData.viewerSSPT = ppara.sspt;
				servletData.szViewerMSIP = ppara.szMSIP;
				servletData.viewerMSPT = ppara.mspt;
			}
		
		}
		return retStatus; 
	}
	
	/**
	 * Launches a device viewer for the defined ports.
	 * Returns 0 if the viewer is already connected, -1 if there is no session,
	 * -2 or -3 if no port information is given, otherwise the result of the viewer registration.
	 * @param param1 - User ID
	 * @param param2 - viewer ID
	 * @param portInfo - PortInfo objects of the ports to access
	 * @param powerportInfo - power port information, may be null
	 * @param dispIDMode - display ID mode of the viewer
	 * @return registration result, or < 0 as error
	 */
	public synchronized int LaunchDeviceViewer(int param1,
											   int param2,
											   Object[] portInfo,
											   PowerportInfo powerportInfo,
											   int dispIDMode)
	{	
		// Check order matters: no session gives -1; no viewer and no ports gives -2; a connected
		// viewer is brought to the front and returns 0 even when ports are given; an unconnected
		// viewer without ports gives -3.
		String szLocalServerID = listener.getDBLocalServerID();
		
		Session session = listener.i2cGetSessionStatus(param1);
		
		if( session == null )
		{
			return -1;
		}
		
		Viewer viewer = session.getViewer(param2);
		if(viewer == null && portInfo==null)
		{
			return -2;
		}
		
		if(viewer != null && viewer.connectedFlag > 0)
		{
			listener.i2cViewerPush2Top(param1, param2);
			return 0;
		}
		
		if(portInfo == null)
		{
			return -3;
		}	
		
		Viewer newViewer = new Viewer();
		newViewer.dispIDMode = dispIDMode;
		newViewer.szName = session.getUsername();
		
		for(int i=0;i<portInfo.length;i++)
		{
			// Every element must be a PortInfo or this cast throws ClassCastException. The
			// caller's PortInfo objects are changed in place.
			PortInfo pi = (PortInfo)portInfo[i];
			newViewer.addPort(pi);
			pi.szUserName = session.getUsername();
			// This MAC string gets a placeholder model name and an empty DeviceInformation instead
			// of a device lookup.
			if(pi.szMac.equals("000000000000"))
			{
				pi.szModelName = "N/A";
				newViewer.addDevice(new DeviceInformation());
			}
			else
			{
				MyUtils.hexStringToBytes( pi.szMac, pi.mac, 0, 12 );
				DeviceInformation device = listener.i2cGetOnlineDevice4PLC(pi.mac);
				if(device != null)
				{
					pi.szModelName = device.getModelName();
					// Devices are added once per MAC, so several ports on one device share one
					// entry.
					if(newViewer.getDevice(device.mac) == null)
					{
						newViewer.addDevice(device);
					}
				}
				else
				{
					// An offline device leaves the port in the viewer without a device entry.
					System.out.println("Device is offline when servlet is going to launch viewer to access it, what happened for: "+pi.szMac);
				}
			}
		}
		
		newViewer.pportInfo = powerportInfo;
		
		newViewer.launchedFlag = 1;
		newViewer.connectedFlag = 0;		
		newViewer.szSVID = szLocalServerID;

		return listener.i2cViewerRegister(param1, param2, newViewer);
	}
	
	/**
	 * Parses the port set and UAR set strings into port information
	 * and launches the device viewer for these ports.
	 * @param portset - ';' separated port descriptions
	 * @param uarset - ';' separated UAR strings, one per port
	 * @param viewerID - viewer ID
	 * @param userID - User ID
	 * @return result of LaunchDeviceViewer
	 */
	public synchronized int SetPortInfo(String portset, String uarset, int viewerID, int userID)
	{
		PortInfo portinfo = null;
		Object[] portInformationArray = null;
		ArrayList<PortInfo> portInformationArrayList = new ArrayList<PortInfo>();
		PowerportInfo powerportInfo =null ;
        int dispIDMode = 7;
		String pportIDs = "";
		int[] delay = null;

		// Each port entry is
		// "user,did:mac:port:name:device,viewerType,vct,dip|jcp[#jlp],fsip|fspt,ssip|sspt,msip|mspt"
		// with URL-encoded names, e.g. "u1,d1:mac:1:Port%201:Dev,1,0,host|5900#5901,-,-,-". split
		// drops trailing empty fields, so all eight fields must be non-empty or sets[7] throws.
		String[] ports = portset.split(";");
		// uarset is matched to portset by index and needs at least as many entries; fewer throws
		// ArrayIndexOutOfBoundsException. An empty portset yields one empty entry and throws at
		// sets[1].
		String[] uars = uarset.split(";");
		for(int i=0;i<ports.length;i++)
		{
			String port = ports[i];
			String u= uars[i];
			portinfo = new PortInfo();
			
			String[] sets = port.split(",");
			portinfo.szUserName = sets[0];					
			String[] devs = sets[1].split(":");
			portinfo.szDID = devs[0];
			portinfo.szMac = devs[1];
			String prt = devs[2];
			
			try {
				// UTF-8 is always supported by Java, so the undecoded fallback is not reached in
				// practice.
				portinfo.szPortName = "["+devs[2]+"] "+ URLDecoder.decode(devs[3], "UTF-8");
				portinfo.szDeviceName = URLDecoder.decode(devs[4], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				portinfo.szPortName = "["+devs[2]+"] "+ devs[3];
				portinfo.szDeviceName =devs[4];
			} 
			portinfo.viewerType = Integer.parseInt(sets[2]);
			portinfo.iVCT = Integer.parseInt(sets[3]);
			// UAR text is the UAR entry followed by the port number, e.g. "ab" and "1" give "ab1".
			portinfo.szUAR = u+prt;
			portinfo.iUAR = GetUARFlag(u);
			String[] dips = sets[4].split("\\|");
			portinfo.szDIP = dips[0];
			String[] dps = dips[1].split("#");
			portinfo.iDJCP = Integer.parseInt(dps[0]);
			if(dps.length>1)
				portinfo.iDJLP = Integer.parseInt(dps[1]);
			String[] fss = sets[5].split("\\|");
			// Server fields need "ip|port"; "ip|" or a placeholder such as "-" splits to one
			// element and leaves them unset.
			if(fss.length>1)
			{
				portinfo.szFSIP = fss[0];
				portinfo.iFSPT = Integer.parseInt(fss[1]);
			}
			String[] sss = sets[6].split("\\|");
			if(sss.length>1)
			{
				portinfo.szSSIP = sss[0];
				portinfo.iSSPT = Integer.parseInt(sss[1]);
			}
			String[] mss = sets[7].split("\\|");
			if(mss.length>1)
			{
				portinfo.szMSIP = mss[0];
				portinfo.iMSPT = Integer.parseInt(mss[1]);
			}
			portinfo.szPortID = listener.s2cGetDevicePortID(portinfo.szDID);
			portinfo.sysMacroID = listener.s2cGetSystemMacroID(portinfo.szDID, portinfo.viewerType);
			portInformationArrayList.add(portinfo);
		}

		if(pportIDs!=null && pportIDs.length()>0){
			powerportInfo = new PowerportInfo();
			powerportInfo.delayEnable = delay[0];
			powerportInfo.onDelay = delay[1];
			powerportInfo.offDelay = delay[2];
			powerportInfo.pportIDs = pportIDs;
		    powerportInfo.powerStatus = listener.v2cGetPowerportStatus(userID, pportIDs);
		}

		portInformationArray = portInformationArrayList.toArray();
		return LaunchDeviceViewer(userID, viewerID, portInformationArray, powerportInfo, dispIDMode);
	}

	/**
	 * Returns the UAR flag value for the given UAR string; currently always 0xff.
	 * @param uar - UAR string
	 * @return UAR flag value
	 */
	public synchronized int GetUARFlag(String uar)
	{
		return 0xff;
	}
}
