/*
 * Serves one device connection. processProtocol decodes each command-137 frame the device sends,
 * answers it with sendAck and passes the parsed values to listener. Public request methods build
 * 137 frames going the other way. Requests that need an answer clear replycmd, send, and block in
 * waitCmd on waitobj; when the device's reply frame arrives, processProtocol routes it to the
 * matching reply method, which stores replycmd, replyack and any payload in fields and then
 * notifies waitobj. reportDeviceInfor turns registration bodies into a DeviceInformation.
 * Multi-packet install, status and monitoring reports are collected in lists on that object until
 * their closing packet arrives.
 */
package jcc.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jcc.webapp.admin.ApplicationServlet;

/**
 * Builds on ProtocolParser, whose socket, listener, sendData, sendAck and close are used
 * throughout; an instance keeps the per-connection state: the last time-sync value, the
 * session-history counter, the device MAC and the reply slot shared by request and reply methods.
 */
public class DeviceUser extends ProtocolParser
{
	private DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	
    /**
     * GMT seconds of the previous time-sync frame on this connection; 0 means none has arrived
     * yet, which turns off the lateness warning.
     */
    private int synctime = 0;
    
    /**
     * Sequence number passed with each session-history upload; it cycles through 1 to 9999 and
     * then 0.
     */
    int historysequence = 0;
    
    /**
     * Filled by reportDeviceInfor; returned by getMac and printed in waitCmd timeout messages.
     */
    byte[] myMAC = new byte[6];
    
    DeviceInformation mydevinfo;
	
    /**
     * Monitor shared by requesters blocked in waitCmd and the reply methods that notify it.
     */
    Object waitobj = null; 
    
    DeviceUser() 
    {
        super(1);
        
        // Must exist before any request or reply runs, because both sides synchronize on it.
        waitobj = new Object();
    }

    @Override
    public void processDataFromInternal(ProtocolData pd) 
    {
    	// Sends a frame prepared elsewhere in the server straight to the device, from its header
    	// position for pd.len bytes, without parsing it.
    	sendData(pd.buf, pd.headerpos, pd.len);
    }
    
    public void setDeviceInformation(DeviceInformation dinfo)
    {
    	mydevinfo = dinfo;
    }
    
    public DeviceInformation getDeviceInformation()
    {
    	return mydevinfo;
    }
    
    byte[] getMac()
    {
    	return myMAC;
    }
    
    /****************************************************************************
     * 1. MAC[6]: MAC address.
     * 2. IP2[4]: IP address, in IPv4 format.
     * 3. dn[]: Device name, this field can be NULL, 1 byte 'Length' field + 'Name' field. 
     * 4. mn[]: Model name, 1 byte 'Length' field + 'Name' field.
     * 5. dd[]: Device description, this field can be NULL (empty length). 1 byte 'Length' field + 'Description' field.
     * 6. FWVersion[]: Device firmware version in ASCII format. 2 byte 'Length' field + 'Version' field.
     * 7. CCVersion[]: Device connected CCServer version in ASCII format, 1 byte 'Length' field + 'Version' field.
     * 8. Extension Information(Variable)
     ****************************************************************************/
    DeviceInformation reportDeviceInfor(ProtocolData pd, String regServerID)
    {
    	// Reads the registration body from pd.curpos, moving the cursor past each field, and
    	// returns null if any field fails to parse; regServerID is stored in the result unchanged.
    	DeviceInformation dinfo = new DeviceInformation();

        // These three addresses come from the connection, not from the message; usingIP later
        // supplies four bytes for ip2 when the reported IPv4 address differs.
        dinfo.usingIP = getIP2();
        dinfo.szUsingIP = getRemoteIP();
        dinfo.szCCSevIP = getLocalIP();
        
    	System.arraycopy(pd.buf, pd.curpos, dinfo.mac, 0, 6);
        pd.curpos += 6;
        
        System.arraycopy(pd.buf, pd.curpos, dinfo.ip2, 0, 4);
        pd.curpos += 4;
        
        // Ahead of the name fields the body also carries a 1-byte dt and a 2-byte hsp, masked to
        // unsigned; at and hp are fixed values and are not read from the frame.
        dinfo.dt = pd.buf[pd.curpos++] & 0xFF;
        dinfo.at = 1;
        dinfo.hp = 80;
        dinfo.hsp = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xFFFF;
        pd.curpos += 2;
        
        try
        {
            // dn[] - Device name
            dinfo.dn = ProtocolData.getLNData(pd.buf, 
                pd.curpos, 
                1, 
                128);
            // The cursor always moves past the 1-byte length prefix, and past the data only when
            // getLNData returned bytes, so an empty field takes exactly one byte.
            pd.curpos += 1;
            if(dinfo.dn != null) pd.curpos += dinfo.dn.length;
        	
        	   
            // mn[] - Model name
        	dinfo.mn = ProtocolData.getLNData(pd.buf, 
                    pd.curpos, 
                    1, 
                    32);
        	pd.curpos += 1;
            if(dinfo.mn != null) pd.curpos += dinfo.mn.length;
        	
            
        	// dd[] - Device description
        	dinfo.dd = ProtocolData.getLNData(pd.buf, 
        			pd.curpos, 
        			1, 
        			256);
        	pd.curpos += 1;
            if(dinfo.dd != null) pd.curpos += dinfo.dd.length;
        	
        	// FWVersion[] - Device firmware version
        	try
        	{
            	// The firmware version has a 2-byte length prefix and its own try, so a failure
            	// here is logged before returning null; the outer catch would also return null,
            	// but without that log line.
            	dinfo.fwversion = ProtocolData.getLNData(pd.buf, 
            			pd.curpos, 
            			2,
            			1024);
            	pd.curpos += 2;
            	if(dinfo.fwversion != null)
            	{	
            		pd.curpos += dinfo.fwversion.length;
            		dinfo.szFWVersion = new String(dinfo.fwversion).trim();
            	}
            	else
            	{
            		dinfo.szFWVersion = "No Version Info";
            	}
        	}
        	catch(Exception e)
        	{
        		DebugCenter.putDebug("Exception when parse F/W Version device info", 
        				2);
        		
        		return null;
        	}
        	
        	// CCVersion[] - Device CC-Version
        	if(pd.curpos < (pd.len + 6))
        	{
        		dinfo.ccversion = ProtocolData.getLNData(pd.buf, 
        	    		pd.curpos, 
        	    		1,
        	    		128);
        	    pd.curpos += 1;
        	    if(dinfo.ccversion != null)
                {
                    pd.curpos += dinfo.ccversion.length;
                    dinfo.szCCVersion = new String(dinfo.ccversion).trim();
                }    
                else
                {
                    dinfo.szCCVersion = "No Version Info";
                }    
        	}    
        	else
        	{
        		dinfo.szCCVersion = "No Version Info";
        		dinfo.ccversion = dinfo.szCCVersion.getBytes();
        	}	    
        	
        	// Extension Info.
        	int len = pd.len + 6 - pd.curpos;
            if(len > 0)
            {
                dinfo.extinfo = new byte[len];
                System.arraycopy(pd.buf, pd.curpos, dinfo.extinfo, 0, len);
                
                // |0x01 + Length(0x1) + Data|0x02 + Length(0x1) + Data|
                while (pd.curpos < (pd.len + 6))
                {
                    int index = pd.buf[pd.curpos++] & 0xFF;
                    
                    byte[] data = null;
                    
                    switch (index)
                    {
                    case 0x01:
                    	data = ProtocolData.getLNData(pd.buf, pd.curpos, 1, 128);
                    	dinfo.ip2_v6 = data;
                        
                		pd.curpos += 1;
                        if (data != null)
                        {
                            pd.curpos += data.length;
                            dinfo.szIPv6 = new String(dinfo.ip2_v6).toLowerCase();
                        } // if
                        
                        break;
                        
                    case 0x02:
                    	data = ProtocolData.getLNData(pd.buf, pd.curpos, 1, 128);
                        
                		pd.curpos += 1;
                        if (data != null)
                        {
                            pd.curpos += data.length;
                            dinfo.szVer = new String(data);
                        } // if
                        
                        break;
                        
                    default: 
                        break;
                    } // switch
                } // while
            } // if
            
            /////////////////////
            //  setup IPv6 information
            byte[] ipv6Ext = new byte[0];
        	
        	// The display address starts as the connecting address and is replaced below when the
        	// device reported a different one.
        	dinfo.szDisplayIP = dinfo.szUsingIP;
        	
        	// modify for multiple IP returning
        	if (dinfo.szUsingIP.indexOf(":") >= 0)
        	{
        		if (dinfo.szIPv6.length() == 0) // device did not report its IPv6 address
        		{
        			dinfo.szIPv6 = dinfo.szUsingIP;
        
        			ipv6Ext = new byte[2 + dinfo.szIPv6.getBytes().length];
        			
        			ipv6Ext[0] = 0x01;
        			ipv6Ext[1] = (byte)dinfo.szIPv6.getBytes().length;
        			
        			System.arraycopy(dinfo.szIPv6.getBytes(), 0, ipv6Ext, 2, dinfo.szIPv6.getBytes().length);
        		} // if
        		
	        	// When the connecting and reported IPv6 addresses differ, the reported one is
	        	// displayed and szIPv6 takes the connecting one. Example: connecting A and
	        	// reported B give szDisplayIP B and szIPv6 A. Equal values, including the copy
	        	// made just above, leave both unchanged.
	        	if (isDifferentIPAddress(dinfo.szUsingIP, dinfo.szIPv6))
	        	{		
	        		dinfo.szDisplayIP = dinfo.szIPv6;
	        		dinfo.szIPv6 = dinfo.szUsingIP;
	        	} // if
        	} // if
        	else
        	{			
        		// For IPv4, a reported ip2 that differs from the connecting address is kept only
        		// for display, and ip2 is overwritten with the four connecting bytes.
        		if (!dinfo.szUsingIP.equals(MyUtils.getIPString(dinfo.ip2)))
        		{
        			dinfo.szDisplayIP = MyUtils.getIPString(dinfo.ip2);
        			System.arraycopy(dinfo.usingIP, 0, dinfo.ip2, 0, 4);
        		} // if
        	} // else
        	
        	// Scratch buffer for the address entries; each string length is written as a single
        	// byte, so every entry assumes a string under 256 bytes.
        	byte []data = new byte[65535];	// sufficient bytes

        	int dataLen = 0;
        	
			try
			{
				// Display IP
				data[dataLen++] = (byte) 0x80;
				data[dataLen++] = (byte)dinfo.szDisplayIP.getBytes().length;
				
				System.arraycopy(dinfo.szDisplayIP.getBytes(), 0, data, dataLen, dinfo.szDisplayIP.getBytes().length);
				dataLen += dinfo.szDisplayIP.getBytes().length;
				
				// Using IP
				data[dataLen++] = (byte) 0x81;
				data[dataLen++] = (byte)dinfo.szUsingIP.getBytes().length;
				
				System.arraycopy(dinfo.szUsingIP.getBytes(), 0, data, dataLen, dinfo.szUsingIP.getBytes().length);
				dataLen += dinfo.szUsingIP.getBytes().length;
	        	
				// IPv6
	        	System.arraycopy(ipv6Ext, 0, data, dataLen, ipv6Ext.length);
	        	dataLen += ipv6Ext.length;
			}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		return null;
	    	}
	    	
	    	byte[] newExtinfo = new byte[dataLen];
	    	
	    	System.arraycopy(data, 0, newExtinfo, 0, newExtinfo.length);
			
			// setup said IP information into extinfo data
	    	if (dinfo.extinfo == null || dinfo.extinfo.length == 0 || dinfo.extinfo[0] == 0x00)
	    		dinfo.extinfo = newExtinfo;
	    	else
	    	{
	    		byte[] tmp = new byte[dinfo.extinfo.length + newExtinfo.length];
	    		
	    		// copy old data to first
	    		System.arraycopy(dinfo.extinfo, 0, tmp, 0, dinfo.extinfo.length);
	    		
	    		// copy new data
	    		System.arraycopy(newExtinfo, 0, tmp, dinfo.extinfo.length, newExtinfo.length);

	    		dinfo.extinfo = tmp;
	    	} // else
	    	
	    	// Stores szIPv6 as raw address bytes: 16 for an IPv6 literal and 4 for an IPv4 one.
	    	// The login request builders test ip2_v6.length == 4 to decide whether to leave out
	    	// the client IPv6 entry.
	    	InetAddress addr = InetAddress.getByName(dinfo.szIPv6);
	    	dinfo.ip2_v6 = addr.getAddress();
	    	
	    	// Records the device MAC on this connection for getMac and timeout messages.
	    	System.arraycopy(dinfo.mac, 0, this.myMAC, 0, 6);
	    	
	    	dinfo.registeredServID = regServerID;
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            return null; // parse data error!
        } // catch
        
        return dinfo;
    }
    
    /**
     * Compares two address strings as parsed InetAddress values, so different spellings of one
     * IPv6 address count as equal; a parse failure returns true, so the addresses are treated as
     * different.
     */
    boolean isDifferentIPAddress(String szIP1, String szIP2)
    {
        try
    	{
    		InetAddress ip1 = InetAddress.getByName(szIP1);
    		InetAddress ip2 = InetAddress.getByName(szIP2);
    		
    		if (!ip1.equals(ip2))
    			return true;
    		
    		return false;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		return true;
    	}    	
    }
    
    /**
     * len counts the bytes after the six-byte header, so handlers take pd.len + 6 as the frame end
     * and forward len + 6 bytes from offset 0. Only type 137 is handled. Each subtype branch
     * answers through sendAck or a reply method, and any branch that leaves dinfo set triggers
     * d2cOnlineRefresh at the end.
     */
    @Override
    void processProtocol(byte[] buf, int headerpos, int len)
    {
        ProtocolData pd = new ProtocolData();
    
        pd.socket = socket;
        pd.headerpos = headerpos;
        // curpos starts at the command type byte, six bytes after the start of the header.
        pd.curpos = headerpos + 6;
        pd.buf = buf;
        pd.len = len;
    
        int curpos = pd.curpos;
        int type = buf[curpos] & 0xFF;
        int subtype = buf[curpos + 1] & 0xFF;
        pd.cmdtype = (short) type;
        pd.subcmd = (short) subtype;
        pd.curpos += 2;
    
        DeviceInformation dinfo = null;
        
        byte[] mac = new byte[6];
        byte[] serv_id =  new byte[16];
    
        // Recorded so that waitCmd timeout messages can show the subtype last being processed.
        currentcmd = subtype;
        
        switch (type)
        {
        case 137:
        {
        	switch (subtype)
            {
            case 0: // report device information
            {
            	String reg_serv_id = "";
            	
            	MyUtils.sleep(3000);
            	// rmb is a full copy of the receive buffer, taken before parsing, and is what gets
            	// forwarded to the next server once the listener has accepted the device.
            	byte[] rmb = new byte[buf.length];
            	System.arraycopy(buf, 0, rmb, 0, buf.length);
             	// The local server ID bytes become the registeredServID string of the parsed
             	// device.
             	byte[] regserv_id = listener.getLocalServerID();
				reg_serv_id = new String(regserv_id);
                
				// generate dinfo msg
                dinfo = reportDeviceInfor(pd, reg_serv_id);
                
                // A body that fails to parse is answered with ack 2, and the connection is closed.
                if(dinfo == null)
            	{
            		// reply for local server connects to device with error
                	sendAck(pd, 2, null);
                	
                    close();
                    DebugCenter.putDebug("Close the connection of empty info device", 2);
                    break;
            	}
            	
                // An unsupported model name gets the same ack 2 and the connection is closed.
                if (!VersionManager.IsSupportModelName(dinfo.getModelName()))
                {
                	// reply for local server connects to device with error
                	sendAck(pd, 2, null);
                	
                	close();
                	DebugCenter.putDebug("Close the connection of unsupported device - " + dinfo.getModelName(), 2);
                	break;
                } // if model name
                else
                {           
                    // Ack 4 from the listener means the server is busy; it closes the connection
                    // whatever the device's CC version.
                    int ack = listener.d2cReportDeviceInformation(pd, dinfo, this);
                    
                	if (ack == 4)
                	{
                    	sendAck(pd, 2, null);

                		close();
                		DebugCenter.putDebug("Close device connection when server is busy for database replication.", 2);
                		
                		break;
                	} // if
                    
                    // CC-Version Equals CCServer Support Version
                    if (listener.isSupportDevice(dinfo.szCCVersion))
                    {                     
                    	// Ack 0 sends the extra reply data from getDeviceAdditionalReplyInfo and
                    	// forwards the original frame together with the rebuilt extinfo.
                    	if (ack == 0)
                    	{
		                	sendAck(pd, 0, getDeviceAdditionalReplyInfo(dinfo));

		                	// Forward Device Info to Next Server
		                	listener.d2cFWD2NextServer(rmb, 0, len + 6, dinfo.extinfo);
                    	} // if
                    	else if (ack == 3)
                    	{
                    		// report again
                    		ack = listener.d2cReportDeviceInformation(pd, dinfo, this);
                    		
                    		// successed to report 
                    		if (ack == 0)
                    		{
                        		sendAck(pd, 0, getDeviceAdditionalReplyInfo(dinfo));

                    			// Forward Device Info to Next Server
                    			listener.d2cFWD2NextServer(rmb, 0, len + 6, dinfo.extinfo);
                    		} // if
                    		else
                    		{
                    			sendAck(pd, ack, null);
                    		} // else
                    	} // if
                    	else
                    	{
                    		// Any other listener ack is answered with 2.
                    		sendAck(pd, 2, null);
                    	}
                    		
                        dinfo.setMonitorFlag(false);
                    } // if
                    else
                    {
                    	// With an unsupported CC version the device is still reported again on ack
                    	// 3, but the reply is ack 1 whatever that retry returns.
                    	if (ack == 3)
                    	{
                    		listener.d2cReportDeviceInformation(pd, dinfo, this);
                    	} // if
                    	
                        sendAck(pd, 1, null);
                        
                        dinfo.setMonitorFlag(true);
                    }
                }
                
                break;
                
            } // report device information
            
            case 1: // update device info
            {
            	// Update repeats the registration parse without the pause, the model check or the
            	// close; a parse failure is only answered with ack 2.
            	byte[] rmb = new byte[buf.length];
            	System.arraycopy(buf, 0, rmb, 0, buf.length);

            	byte[] regserv_id = listener.getLocalServerID();
				String reg_serv_id = new String(regserv_id);
                
				// generate dinfo msg
                dinfo = reportDeviceInfor(pd, reg_serv_id);
                
                if (dinfo == null)
            	{
                	sendAck(pd, 2, null);
                    break;
            	} // if

                // The listener is called before the CC version check, so it sees the update even
                // when the reply is ack 1.
                int ack = listener.d2cUpdateDeviceInformation(pd, dinfo, this);
                
                if (listener.isSupportDevice(dinfo.szCCVersion) == false)
                {
                	sendAck(pd, 1, null);
                }
                else
                {
                	if (ack == 0)
                	{
                		// Unlike registration, a successful update carries no extra reply data.
                		sendAck(pd, 0, null);
                		
                		// Forward Device Info to Next Server
                		listener.d2cFWD2NextServer(rmb, 0, len + 6, dinfo.extinfo);		                		
                	} // if
                	else
                		sendAck(pd, ack, null);
                }
                
                break;
            } // update device info
            
            case 32: // time sync
                // Time-sync body: a 6-byte MAC, then a 4-byte device GMT value in seconds.
                System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
                pd.curpos += 6;
                // get local GMT time
                int gmt = ProtocolData.ntohi(pd.buf, pd.curpos);
                pd.curpos += 4;
                
                // A null result means the MAC is not an online device; that path answers 2 and
                // closes the connection.
                dinfo = listener.d2cTimeSync(mac, gmt);
                
                // Here is for time sync debug
                if (dinfo != null)
                {
	                // Warns when more than 30 seconds passed since the previous sync on this
	                // connection; the first sync is skipped because synctime is still 0. Example:
	                // previous 1000 and now 1045 give an interval of 45 and a warning.
	                if (gmt - this.synctime > 30 && this.synctime != 0)
	                {
	    				System.out.println(dinfo.toString() + 
	                    		" - Timesync command comes too late, interval=" + 
	                    		(gmt - this.synctime) + "s");
	                }
	                else if (this.synctime > 0)
	                {
	                }
                }
                
                // Stored whether or not the device is online, so the next interval is measured
                // from this frame.
                this.synctime = gmt;
                
                if (dinfo != null)
                {
	                if(listener.isSupportDevice(dinfo.szCCVersion))
	                {
	                    // Reply payload: the 4-byte server GMT in seconds at offset 0, then the
	                    // 2-byte dsr value at offset 4.
	                    byte[] data = new byte[6];
	                    
	                    // Notice client the CC Server GMT Time
	                    ProtocolData.htoni((int) (MyUtils.getGMTinMillis() / 1000), 
	                        data, 0);
	                    
	                    // Notice client the device monitoring flag
	                    ProtocolData.htons((short) dinfo.dsr, data, 4);
	                    
	                    sendAck(pd, 0, data);
	                    
	                    // Set REDUNDANT CC SERVERS TO DEVICE
	                    if (dinfo.updateFlag == 1)
	                    {
	                        // updateFlag 1 asks for the redundant server list to be pushed once;
	                        // the flag is cleared after the attempt even when the list is empty.
	                        byte[] cc_servers = listener.d2cGetRedundantCCServers(dinfo);
	                        
	                        if (cc_servers != null && cc_servers.length > 0)
	                        {
	                        	setRedundantCCServers2Device(dinfo, cc_servers);
	                        }
	                        
	                        dinfo.updateFlag = 0;
	                    } // if	                
	                }// if
	                else
	                {
	                    sendAck(pd, 1, null);
	                }
                }

                else // dinfo is null
                {
                    sendAck(pd, 2, null);
                    
                    // close the current connection for this device
                    close();
                    DebugCenter.putDebug("Timesync command, close device connection because it is not an online device now.", 
                    		2);
                } // if
                
                break;
    
            /* process send log msg */
            case 33:
            {
                // Log body: MAC, 16-byte service ID, 4-byte GMT, log text with a 2-byte length up
                // to 1024 bytes, then optional facility and severity bytes. Devices not supported
                // by MAC get ack 1 before the rest is read.
                System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
                pd.curpos += 6;
                
                if (!listener.isSupportDevice(mac))
                {
                    sendAck(pd, 1, null);
                    break;
                }
                
                // service id
                System.arraycopy(pd.buf, pd.curpos, serv_id, 0, 16);
                pd.curpos += 16;
                
                // get local GMT time
                gmt = ProtocolData.ntohi(pd.buf, pd.curpos);
                pd.curpos += 4;
                
                byte[] logData;
                
                try
                {
	                // A parse failure is answered with 2, and nothing is passed to the listener.
	                logData = ProtocolData.getLNData(pd.buf, pd.curpos, 2, 1024);
	                pd.curpos += 2;
	                
	                if (logData != null)
	                	pd.curpos += logData.length;
                }
                catch (Exception ex)
                {
                    sendAck(pd, 2, null);
                    break;
                }
	                
                // Facility and severity stay 0xFF when the message ends before them.
                int facility = 0xFF; 
                int severity = 0xFF;
                
                if(pd.curpos < (pd.len + 6))
                {
                	facility = pd.buf[pd.curpos++] & 0xFF;
                	severity = pd.buf[pd.curpos++] & 0xFF;
                }
                
                // An empty log field is acked 0 without calling the listener.
                if (logData == null)
                {
                	sendAck(pd, 0, null);
                	break;
                } // if
                
                // The listener's return value goes back to the device unchanged as the ack.
                int ack = listener.d2cSendLog(mac, gmt, logData, serv_id, facility, severity);
                
                sendAck(pd, ack, null);
                
                break;
            }
                
            case 34: // session history
                // Session history has the same MAC, service ID and GMT prefix as the log command,
                // followed by a record with a 2-byte length of up to 2048 bytes.
                System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
                pd.curpos += 6;
                
                if (!listener.isSupportDevice(mac))
                {
                    sendAck(pd, 1, null);
                    break;
                }
                
                // service id
                System.arraycopy(pd.buf, pd.curpos, serv_id, 0, 16);
                pd.curpos += 16;
                
                // get local GMT time
                gmt = ProtocolData.ntohi(pd.buf, pd.curpos);
                pd.curpos += 4;
                
                try
                {
	                byte[] sess_data = 
	                    ProtocolData.getLNData(pd.buf, 
	                        pd.curpos, 
	                        2, 
	                        2048);
	                pd.curpos += 2;
	                
	                // An empty record is acknowledged with 0 and is not uploaded.
	                if (sess_data == null)
	                {
	                	sendAck(pd, 0, null);
	                	break;
	                } // if
	                
	                pd.curpos += sess_data.length;
	                
	                int screenWidth = 0;
	                
	                // The optional 2-byte screen width is read only when at least two bytes remain
	                // in the frame.
	                if ((pd.len + 6 - pd.curpos) >= 2)
	                {
		                screenWidth = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xFFFF;
		                pd.curpos += 2;
	                } // if
	                	                                
	                // Post-increment, then wrap: passed values run from 1 to 9999, then 0, then 1
	                // again. Example: an old value of 9999 becomes 10000, is reset, and 0 is
	                // passed.
	                if(historysequence++ >= 9999)
	                {
	                    historysequence = 0;
	                    MyUtils.sleep(2);
	                } // if
	                 
                	int ack = listener.d2cSendSessionHistory(mac, gmt, sess_data, serv_id, historysequence);	                	
	                
	                sendAck(pd, ack, null);
                }
                catch (Exception ex)
                {
                	sendAck(pd, 2, null);
                }
                
                break;
            
            case 48:
            {
            	// event trap
                System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
                pd.curpos += 6;
                
                if (!listener.isSupportDevice(mac))
                {
                    sendAck(pd, 1, null);
                    break;
                }
                
                // service id
                System.arraycopy(pd.buf, pd.curpos, serv_id, 0, 16);
                pd.curpos += 16;
                
                // get local GMT time
                gmt = ProtocolData.ntohi(pd.buf, pd.curpos);
                pd.curpos += 4;
                
                byte[] msg1;
                byte[] msg2;
                
                try
                {
	                msg1 = ProtocolData.getLNData(pd.buf, pd.curpos, 2, 1024);
	                pd.curpos += 2;
	                
	                if (msg1 != null) 
	                	pd.curpos += msg1.length;
	                
	                msg2 = ProtocolData.getLNData(pd.buf, pd.curpos, 2, 1024);
	                pd.curpos += 2;
	                
	                if (msg2 != null) 
	                	pd.curpos += msg2.length;
                }
                catch (Exception ex)
                {
                	sendAck(pd, 2, null);
                	break;
                } // catch
	                
                int facility = 0xFF; 
                int severity = 0xFF;
                
                if(pd.curpos < (pd.len + 6))
                {
                	facility = pd.buf[pd.curpos++] & 0xFF;
                	severity = pd.buf[pd.curpos++] & 0xFF;
                } // if
                
                int ack = listener.d2cEventTrap(mac, gmt, msg1, msg2, serv_id, facility, severity);
                
                sendAck(pd, ack, null);

                break;
            }
                
            case 64: // device install information
        		System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
        		pd.curpos += 6;
        		
        		if (!listener.isSupportDevice(mac))
                {
                    sendAck(pd, 1, null);
                    break;
                }
        		
        		// notice master
        		listener.d2cFWD2NextServer(buf, 0, len + 6);
        		
        		// The raw frame has just been forwarded to the next server, before the online
        		// lookup. The sequence byte then controls collection: 0 is a single packet, 1
        		// starts a set, 2 ends one, and any other value is appended in between. Example:
        		// packets 1 (40 bytes), 3 (40 bytes) and 2 (20 bytes) reset the list, collect
        		// three chunks and build a 100-byte installinfo.
        		byte seq = pd.buf[pd.curpos++];
        		
        		dinfo = listener.d2cGetOnlineDevice4PLC(mac);
        		
        		if (dinfo == null)
        		{
        			sendAck(pd, 2, null);
                    break;  
        		} // if
        		
        		// The update flag is captured before a starting packet clears it, and is passed to
        		// the listener when the set completes.
        		boolean updateFlag = dinfo.binstInfoUpdate;
        		
        		// reset all install information
        		if (seq == 0x00 || seq == 0x01)
        		{        			
        			dinfo.binstInfoUpdate = false;
        			
        			if (dinfo.instInfoLst == null)
        				dinfo.instInfoLst = new ArrayList<>();
        			else
        				dinfo.instInfoLst.clear();
        		} // if
        		
        		try
        		{
        			// Each chunk has a 2-byte length of up to 4096 bytes; it is acked 0 once
        			// appended, or 2 when reading or appending fails.
        			byte[] instData = ProtocolData.getLNData(pd.buf, pd.curpos, 2, 4096);
        			
        			dinfo.instInfoLst.add(ByteBuffer.wrap(instData));
        			
        			sendAck(pd, 0, null);
        		}
        		catch (Exception ex)
        		{
        			sendAck(pd, 2, null);
        		} // catch
        		
        		// modify dinfo information
        		if (seq == 0x00 || seq == 0x02)
        		{
        			// On the closing packet the chunks are joined in arrival order into a new
        			// installinfo; the previous bytes are copied first and stored as
        			// oldinstallinfo only after the listener call.
        			int totalLen = 0;
        			
        			for (int i = 0; i < dinfo.instInfoLst.size(); i++)
        			{
        				ByteBuffer data = (ByteBuffer)dinfo.instInfoLst.get(i);
        				
        				totalLen += data.array().length;
        			} // for
        		
        			byte[] oldinstallinfo = dinfo.installinfo == null ? null : new byte[dinfo.installinfo.length];
        			
        			// backup first
        			if (oldinstallinfo != null)
        			{
        				System.arraycopy(dinfo.installinfo, 0, oldinstallinfo, 0, dinfo.installinfo.length);
        			} // if
        			
        			dinfo.installinfo = new byte[totalLen];
        			
        			int cnt = 0;
        			
        			for (int i = 0; i < dinfo.instInfoLst.size(); i++)
        			{
        				ByteBuffer data = (ByteBuffer)dinfo.instInfoLst.get(i);
        				
        				for (int j = 0; j < data.array().length; j++)
        					dinfo.installinfo[cnt++] = data.array()[j];
        			} // for

        			dinfo.binstInfoUpdate = true;

        			// update device install information (upload)
        			listener.d2cUpdateDevInstallInfo4PLC(mac, dinfo, updateFlag);
        			
        			DebugCenter.putDebug(dinfo.toString() + "InstallInfo: " + 
            				new String(dinfo.installinfo).replace('\n', ' '),
            				2);
        			
        			// The previous install info is kept for the status handler, which passes it to
        			// updateDeviceInstall4PLC and restores it when a new dongle ID comes back.
        			dinfo.oldinstallinfo = oldinstallinfo;
        		} // if
        			
           		break;
        		
        	case 65: // device status information
        		// Status packets carry the MAC, a sequence byte with the same meaning as for
        		// install packets, and a finish flag; they are refused with 2 unless install
        		// information was already assembled for the device.
        		System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
        		pd.curpos += 6;
        		
        		if (!listener.isSupportDevice(mac))
                {
                    sendAck(pd, 1, null);
                    break;
                }
        		
        		seq = pd.buf[pd.curpos++];
        		byte finishFlag = pd.buf[pd.curpos++];
        		
        		dinfo = listener.d2cGetOnlineDevice4PLC(mac);
        		
        		if (dinfo == null || dinfo.installinfo == null)
        		{
        			sendAck(pd, 2, null);
                    break;  
        		} // if	
        		
        		// reset all status information
        		if (seq == 0x00 || seq == 0x01)
        		{        			
        			if (dinfo.sttsInfoLst == null)
        				dinfo.sttsInfoLst = new ArrayList<>();
        			else
        				dinfo.sttsInfoLst.clear();
        		} // if	
        		
        		try
        		{
        			byte[] sttsData = ProtocolData.getLNData(pd.buf, 
        					pd.curpos, 
        					2, 
        					4096);
        			
        			// The text form, with NULs shown as '0' and line breaks as spaces, is used
        			// only for the debug line below.
        			String str = new String(sttsData);
        			
        			str = str.replace('\0', '0');
        			str = str.replace('\n', ' ');
        			str = str.replace('\r', ' ');
        			
        			if (dinfo.sttsInfoLst == null)
        			{
        				DebugCenter.putDebug("##### DeviceUser StatusInfo(no first packet yet) - " + 
        						dinfo.toString() + ": " + str,
                				0);
        				
        				sendAck(pd, 2, null);
        				break;
        			}
        			else
        			{
        				dinfo.sttsInfoLst.add(ByteBuffer.wrap(sttsData));
        				
        				sendAck(pd, 0, null);
        			} // else
        		}
        		catch (Exception ex)
        		{
        			sendAck(pd, 2, null);
        		} // catch
        		
        		// complete ?
        		if (seq == 0x00 || seq == 0x02)
        		{
        			// On the closing packet the status chunks are joined the same way as install
        			// chunks; the string copy is again used only for logging.
        			int totalLen = 0;
        			
        			for (int i = 0; i < dinfo.sttsInfoLst.size(); i++)
        			{
        				ByteBuffer data = (ByteBuffer)dinfo.sttsInfoLst.get(i);
        				
        				totalLen += data.array().length;
        			} // for
        		
        			byte[] statusInfo = new byte[totalLen];
        			
        			int cnt = 0;
        			
        			for (int i = 0; i < dinfo.sttsInfoLst.size(); i++)
        			{
        				ByteBuffer data = (ByteBuffer)dinfo.sttsInfoLst.get(i);
        				
        				for (int j = 0; j < data.array().length; j++)
        					statusInfo[cnt++] = data.array()[j];
        			} // for
        			
        			String str = new String(statusInfo);
        			
        			str = str.replace('\0', '0');
        			str = str.replace('\n', ' ');
        			str = str.replace('\r', ' ');
        		
        			// verify again and upate data into database
        			if (finishFlag == 0x00)
        			{
        				DebugCenter.putDebug(dinfo.toString() + "StatusInfo: " + str,
        						2);
        				
        				DebugCenter.putDebug("##### DeviceUser get all device status report(0x41), and forward to master cc server.", 
        						2);
        				
                		/**
                		 * A non-empty result is a new dongle ID; the previous install info is then restored.
                		 * */
                		String newDongleID = listener.updateDeviceInstall4PLC(dinfo.oldinstallinfo, dinfo.installinfo,
                				dinfo.getMAC(), dinfo.getConnectIP(), dinfo.registeredServID, dinfo);
                		
                		if (newDongleID != null && newDongleID.length() > 0)
                		{
                			if (dinfo.oldinstallinfo != null)
                				dinfo.installinfo = dinfo.oldinstallinfo;
                			
                			// Send new dongle ID to device
                			if (listener.getLocalServerRunningRole() != 1)
                			{
	                			// The new dongle ID is sent with resetDeviceDongleID, which does
	                			// not wait for a reply.
	                			resetDeviceDongleID(newDongleID);
	                			
	                			DebugCenter.putDebug("##### DeviceUser reset device dongle ID: " + 
	                					newDongleID.replace('\n', ' '), 2); 
                			} // if
                		} // if
        			} // if
        		
        			// update device status information (upload)
        			listener.updateDeviceStatus4PLC(mac, statusInfo, finishFlag, "DEVICE");
        		} // if	
        		
        		// notice master
        		if (finishFlag == 0x00)
        			listener.d2cFWD2NextServer(buf, 0, len + 6);
        		
           		break;
           		
        	case 67: // request template files
        	{
        		// Template request body: the MAC, then a 4-byte free-space value that caps the
        		// total size of the files sent.
        		System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
        		pd.curpos += 6;
        		
        		// free space on the device
        		int spaceSize = ProtocolData.ntohi(pd.buf, pd.curpos);
        		pd.curpos += 4;
        		
        		try
        		{
        			dinfo = listener.d2cGetTemplateFiles(mac, spaceSize);
        			
        			if (dinfo == null)
        			{
        				sendAck(pd, 2, null);
        				break;
        			} // if
        			
        			// A failed transfer is acked 2; a successful one sends no ack frame here, only
        			// the template frames themselves.
        			if (sendTemplateFiles2Device(dinfo, spaceSize) < 0)
        				sendAck(pd, 2, null);
        			
        			dinfo.setMonitorFlag(true);
        		}
        		catch (Exception ex)
        		{
        			sendAck(pd, 2, null);
        		} // catch
        		
        		break;
        	}
        		
        	case 72: // device monitoring information
        		// Monitoring packets follow the status scheme of sequence byte and finish flag,
        		// but need no prior install information and involve no dongle handling.
        		System.arraycopy(pd.buf, pd.curpos, mac, 0, 6);
        		pd.curpos += 6;
        		
        		if (!listener.isSupportDevice(mac))
                {
                    sendAck(pd, 1, null);
                    break;
                }
        		
        		seq = pd.buf[pd.curpos++];
        		finishFlag = pd.buf[pd.curpos++];
        		
        		dinfo = listener.d2cGetOnlineDevice4PLC(mac);
        		
        		if (dinfo == null)
        		{
        			sendAck(pd, 2, null);
                    break;  
        		} // if	
        		
        		// reset all monitoring information
        		if (seq == 0x00 || seq == 0x01)
        		{
        			if (dinfo.monitInfoLst == null)
        				dinfo.monitInfoLst = new ArrayList<>();
        			else
        				dinfo.monitInfoLst.clear();
        		} // if	
        		
        		try
        		{
        			byte[] mntData = ProtocolData.getLNData(pd.buf, 
        					pd.curpos, 
        					2, 
        					4096);
        			
        			dinfo.monitInfoLst.add(ByteBuffer.wrap(mntData));
        			
        			sendAck(pd, 0, null);
        		}
        		catch (Exception ex)
        		{
        			sendAck(pd, 2, null);
        		} // catch
        		
        		// complete ?
        		if (seq == 0x00 || seq == 0x02)
        		{
        			int totalLen = 0;
        			
        			for (int i = 0; i < dinfo.monitInfoLst.size(); i++)
        			{
        				ByteBuffer data = (ByteBuffer)dinfo.monitInfoLst.get(i);
        				
        				totalLen += data.array().length;
        			} // for
        		
        			byte[] monitInfo = new byte[totalLen];
        			
        			int cnt = 0;
        			
        			for (int i = 0; i < dinfo.monitInfoLst.size(); i++)
        			{
        				ByteBuffer data = (ByteBuffer)dinfo.monitInfoLst.get(i);
        				
        				for (int j = 0; j < data.array().length; j++)
        					monitInfo[cnt++] = data.array()[j];
        			} // for
        		
        			listener.updateDeviceMonitoringInfo(mac, monitInfo, finishFlag, "DEVICE");
        		} // if	
        		
        		// notice master
        		if (finishFlag == 0x00)
        			listener.d2cFWD2NextServer(buf, 0, len + 6);
        		
           		break;
           		
                case 194: // set device status by PLC reply
                	// From here the subtypes are replies to requests this server sent; each reads
                	// the device's ack as a signed byte and passes it to the matching reply
                	// method, which wakes the waiting request.
                	int ack = pd.buf[pd.curpos++];
                	
                	setDeviceStatusByPLCReply(ack);
                	
                    break;
                    
                case 196: // login to device for PLC reply
                {
                	// A non-zero ack is reported as 2 with no PI. Otherwise the body holds a
                	// 32-byte PI, four skipped bytes and three fields with 1-byte lengths of up to
                	// 128 bytes each.
                	ack = pd.buf[pd.curpos++];
                	
                	if (ack != 0)
                	{ 
                		loginPLCReply(2, null);
                		
                		DebugCenter.putDebug("Failed to login to device for PLC (0xC4), ack=" + ack, 2);
                		
                		break;
                	} // if
                	
                	byte[] pic = new byte[32];
                	
                	System.arraycopy(pd.buf, pd.curpos, pic, 0, 32);
                	pd.curpos += 32;
                	
                	byte[] unuse = new byte[4];
                	System.arraycopy(pd.buf, pd.curpos, unuse, 0, 4);
                	pd.curpos += 4;
                	
                	try
                	{
	                    // The three fields are kept on this object for loginUser2Device4PLC to
	                    // copy into the device information.
	                    this.tmpdir = ProtocolData.getLNData(pd.buf, 
	                            	              pd.curpos, 
	                            	              1,
	                            	              128);
	                    
	                    // An empty field still takes its length byte, hence the one-byte advance.
	                    if (this.tmpdir == null)
	                    	pd.curpos++;
	                    else
	                    	pd.curpos += (1 + this.tmpdir.length);
	                    
	                    this.tmpupc = ProtocolData.getLNData(pd.buf, 
	                	              pd.curpos, 
	                	              1,
	                	              128);
	                    
	                    if (this.tmpupc == null)
	                    	pd.curpos++;
	                    else 
	                    	pd.curpos += (1 + this.tmpupc.length);
	                    
	                    this.tmpusc = ProtocolData.getLNData(pd.buf, 
	                	              pd.curpos, 
	                	              1,
	                	              128);
	                    
	                    if (this.tmpusc == null)
	                    	pd.curpos++;
	                    else 
	                    	pd.curpos += (1 + this.tmpusc.length);
                	
                	}
                	catch (Exception e)
                	{
                		// A parse failure reports ack 2, which also makes loginPLCReply clear pi.
                		loginPLCReply(2, pic);
                		
                		DebugCenter.putDebug("Exception when parse 0xC4 from device", 2);
                		
                		break;
                	} // catch
                	
                	loginPLCReply(ack, pic);                
                    break;
                }
                    
                case 197: // kill PLC login reply
                	ack = pd.buf[pd.curpos++];
                	// killPLCLoginReply has an empty body, so this reply only moves the cursor.
                	killPLCLoginReply(ack);
                	
                    break;
                    
                case 198: // login KVM device direct to access web
                {
                	ack = pd.buf[pd.curpos++];
                	
                    try
                    {
                        // The direct-access URL has a 2-byte length of up to 1024 bytes and is
                        // kept in devDirectURL for loginDeviceDirectAccess.
                        this.devDirectURL = ProtocolData.getLNData(pd.buf, 
                        		pd.curpos, 
                        		2,
                        		1024);
                        
                        if (this.devDirectURL == null)
                        	pd.curpos += 2;
                        else
                        	pd.curpos += (2 + this.devDirectURL.length);
                   
                        
                    }
                    catch (Exception e)
                    {
                    	loginDeviceDirectAccessReply(2);
                    	
                		DebugCenter.putDebug("Exception when parse 0xC6 from device", 2);
                    }

                    loginDeviceDirectAccessReply(ack);
                        
                    break;
                }
                    
                
                case 199: // set redundant port status reply
                    int status = pd.buf[pd.curpos++];
                    
                    setDevRedundantPortStatusReply(status);
                        
                    break;
                    
                case 201: //set port property reply 
                    status = pd.buf[pd.curpos++];
                    
                    setDevPortPropertyReply(status);
                        
                    break;
                    
                case 202:
                	// The status bytes of these subtypes are read, but no reply method is called
                	// for them.
                	status = pd.buf[pd.curpos++];

                	
                    break;
                    
                case 203:
                    status = pd.buf[pd.curpos++];

                	
                    break;
                    
                case 204:
                    status = pd.buf[pd.curpos++];

                    
                    break;
                    
                default:
                	break;
            } // switch
            
            // Every branch that resolved a device refreshes its online state, including branches
            // that answered with an error.
            if (dinfo != null)
            	listener.d2cOnlineRefresh(dinfo);
            
            break;
        } // 137	
        } // switch
    }
    
    // Create Protocol 6 bytes standard header followed by the command bytes
    byte[] createProtocolHead(int cmdtype, int subtype, int size)
    {
        // Allocates the whole frame of size bytes. The length field holds size - 6, the bytes
        // after the header, and callers write their payload from offset 8. Example: a 40-byte
        // frame gets length 34. The cursor step assumes HEADERFLAG is four bytes.
        byte[] data;
        data = new byte[size];
        int cur_pos = 0;
        
        System.arraycopy(ProtocolConstants.HEADERFLAG, 0, data, cur_pos, ProtocolConstants.HEADERFLAG.length);
        cur_pos += 4;
        ProtocolData.htons((short) (size - 6), data, cur_pos);
        
        cur_pos += 2;
        // Command Type
        data[cur_pos++] = (byte) cmdtype;
        data[cur_pos++] = (byte) subtype;
        
        return data;
    }
     
    /**
     * Subtype of the frame last handled by processProtocol; it appears only in log text.
     */
    volatile int currentcmd = 0;
    /**
     * replycmd and replyack form the single reply slot: reply methods write them before notifying,
     * and requesters clear replycmd to 0 before sending and after waiting, so an earlier reply
     * cannot satisfy a new wait. volatile lets waitCmd read them after leaving the lock.
     */
    volatile int replycmd = 0;
    volatile int replyack = 0;
    
    /**
     * PI from the last successful login reply; null after a failed one.
     */
    byte[] pi = null;

	// Device Login Info
	byte[] tmpdir;
    byte[] tmpupc;
    byte[] tmpusc;
    
    // Device Direct Access Login Info
    byte[] devDirectURL;

	/**
	 * Waits for the reply to cmd: 1 second first, then, while no reply at all has come, 3, 5 and 7
	 * seconds more, up to 16 seconds in total. The check before each wait covers a reply that
	 * arrived before waiting began. Returns 0 only for a matching reply with ack 0, and -1 for a
	 * failed ack, a timeout or an interrupt.
	 */
	private int waitCmd(int cmd)
	{
		try
		{
			synchronized(waitobj)
            {
            	if(replycmd != cmd) waitobj.wait(1000);
                // second waiting
                if(replycmd != cmd && replycmd == 0) 
                {
                	waitobj.wait(3000);
                	
                	DebugCenter.putDebug("##### 2nd waiting: 0x" + Integer.toHexString(cmd) + ", reply: 0x" + Integer.toHexString(replycmd) + ", cmd: 0x" + Integer.toHexString(currentcmd),
                			                     2);
                	
                	// 3rd waiting
                	if(replycmd != cmd && replycmd == 0)
                	{
                		waitobj.wait(5000);
                		
                		DebugCenter.putDebug("##### 3rd waiting: 0x" + Integer.toHexString(cmd) + ", reply: 0x" + Integer.toHexString(replycmd) + ", cmd: 0x" + Integer.toHexString(currentcmd),
	                			                     2);
                		
                		// last waiting
                    	if(replycmd != cmd && replycmd == 0)
                    	{
                    		waitobj.wait(7000);
                    		
                    		DebugCenter.putDebug("##### 4th waiting: 0x" + Integer.toHexString(cmd) + ", reply: 0x" + Integer.toHexString(replycmd) + ", cmd: 0x" + Integer.toHexString(currentcmd),
		                			                     2);
                    	}	
                	} // else
                } // else
            } // synchronized
			
			if(replycmd == cmd)
			{
				if(replyack == 0) return 0;
				else return -1;
			}
			else
			{
				DebugCenter.putDebug("##### Wait reply 0x" + Integer.toHexString(cmd) + " time out" + ", cmd: 0x" + Integer.toHexString(currentcmd) + " - Mac: " + MyUtils.bytesToHexString(myMAC, 0, 6),
						             2);
				
				return -1;
			}
		}
		catch(InterruptedException e)
		{
			DebugCenter.putDebug("##### Wait reply 0x" + Integer.toHexString(cmd) + " time out because of exception" + ", cmd: 0x" + Integer.toHexString(currentcmd) + " - Mac: " + MyUtils.bytesToHexString(myMAC, 0, 6),
		             2);
			
			return -1;
		}
	}
	
    /**
     * Sends the 0x45 frame carrying the 32-byte PI and returns 0 without waiting for the
     * subtype-197 reply; pi must hold at least 32 bytes.
     */
    public int killUserPLCLogin(byte[] pi)
    {
        byte[] data = createProtocolHead(137, 
                0x45, 
                8 + 32);

        int pos = 8;
        
        // PI
        System.arraycopy(pi, 0, data, pos, 32);
        pos += 32;
        
        replycmd = 0;
        sendData(data, 0, pos);
        
        int ret = 0;
        replycmd = 0;
        if(ret == -1) ret = 2;
        
        return ret;
    }
	
    /**
     * Receives the subtype-197 result and takes no action, so nothing waits on that reply.
     */
    void killPLCLoginReply(int ack)
    {
    }
    
	/**
	 * Sends the 0x44 PLC login request and waits for reply 196; on success it copies the PI and
	 * the three login fields stored by the reply handler into dinfo. Returns 0 on success, and 2
	 * on a timeout, a failed ack or a missing PI; the same value is stored in dinfo.ack.
	 */
	public int loginUser2Device4PLC(Session session, DeviceInformation dinfo)
	{
	    byte[] data;
	    
	    // build packet
	    int loginsize = 0;
	    
	    // append the client IP string only when both client and device use IPv6
    	if (session.uip_v6.length == 4 || dinfo.ip2_v6.length == 4)
    	{
    		// Either side being IPv4, that is a 4-byte address, drops the optional client IP
    		// entry.
    		loginsize = 0;
    	} // if
    	else
    	{
    		// The entry is tag, 1-byte length and the client IP text, so 2 plus the text length.
    		loginsize = 2 + session.getClientIP().getBytes().length;
    	}
    	
    	// 8 header and command bytes, 4 date bytes, 4 user IP bytes and 128 encrypted bytes,
    	// before the variable nickname, login string and IPv6 entry.
    	int size = 8 + 4 + 4 + 128 + loginsize;
	    
		byte[] nickname = MyUtils.multiLanguageFilter(session.getUsername());
		
		// Falls back to session.un when the filtered name is null; otherwise builds a zero byte,
		// the name length and the name, which limits names to 255 bytes.
		byte[] nicknameLPN = session.un;
	
		if (nickname != null)
		{
			nicknameLPN = new byte[nickname.length + 2];
			nicknameLPN[0] = (byte) 0;
			nicknameLPN[1] = (byte) nickname.length;
			System.arraycopy(nickname, 0, nicknameLPN, 2, nickname.length);
		} // if
		
		size += ProtocolData.calcLPNLength(nicknameLPN, 1);
		
	    size += ProtocolData.calcLPNLength(session.psw, 1);
	    
	    data = createProtocolHead(137,
	        0x44,
	        size);
	    
	    int pos = 8;
        
        // Keeps the low 32 bits of the millisecond clock, which are written below
        // least-significant byte first.
        int dt = (int)(System.currentTimeMillis() & 0xFFFFFFFF);
	    
	    // 2) Date Time
	    data[pos++] = (byte)(dt & 0xFF);
	    data[pos++] = (byte)(dt>>8 & 0xFF);
	    data[pos++] = (byte)(dt>>16 & 0xFF);
	    data[pos++] = (byte)(dt>>24 & 0xFF);
	    
	    // 3) User IP
	    System.arraycopy(session.uip, 0, data, pos, 4);
	    pos += 4;
	    
	    // 4) Encrypted Info
	    System.arraycopy(session.ei, 0, data, pos, 128);
	    pos += 128;
	    
        // 5) Nick Name
        pos += ProtocolData.putLNData(nicknameLPN, 1, data, pos);
	    
	    // 6) Login String
	    pos += ProtocolData.putLNData(session.psw, 1, data, pos);
	    
	    // 7) Client's IPv6 Information (Optional)
	    if (loginsize > 0)
	    {		    	
	    	data[pos++] = (byte)0x01;
	    	data[pos++] = (byte)session.getClientIP().getBytes().length;
	    	
	    	System.arraycopy(session.getClientIP().getBytes(), 0, data, pos, session.getClientIP().getBytes().length);
	    	
	    	pos += session.getClientIP().getBytes().length;
	    }
	    
	    // Cleared before sending, so a reply left over from an earlier request is not taken for
	    // this one.
	    replycmd = 0;
	    sendData(data, 0, pos);
       
	    int waitflag = waitCmd(196);
	    
	    replycmd = 0;
	    
	    // The online state is refreshed whatever the outcome.
	    listener.d2cOnlineRefresh(dinfo);
	    
	    if(waitflag == -1) 
	    {
	    	dinfo.ack = 2;
	    } // if
	    else if (this.pi == null)
	    {
	    	dinfo.ack = 2;
	    } // else
	    else
	    {
	    	// setting all login device information
	    	dinfo.pi = new byte[32];
	    	// New arrays are filled, so a later login reply does not change this device's values.
	    	System.arraycopy(pi, 0, dinfo.pi, 0, 32);
	    	
	    	// tmpdir 
	    	if (this.tmpdir != null)
	    	{
	    		dinfo.tmpdir = new byte[this.tmpdir.length];
	    		System.arraycopy(tmpdir, 0, dinfo.tmpdir, 0, tmpdir.length);
	    	} // if
	    	else
	    	{
	    		dinfo.tmpdir = null;
	    	} // else
	    	
	    	// tmpupc
	    	if (this.tmpupc != null)
	    	{
	    		dinfo.tmpupc = new byte[this.tmpupc.length];
	    		System.arraycopy(tmpupc, 0, dinfo.tmpupc, 0, tmpupc.length);
	    	} // if
	    	else
	    	{
	    		dinfo.tmpupc = null;
	    	} // else
	    	
	    	// tmpusc
	    	if (this.tmpusc != null)
	    	{
	    		dinfo.tmpusc = new byte[this.tmpusc.length];
	    		System.arraycopy(tmpusc, 0, dinfo.tmpusc, 0, tmpusc.length);
	    	} // if
	    	else
	    	{
	    		dinfo.tmpusc = null;
	    	} // else

	    	dinfo.ack = 0;
	    } // else
	    
	    return dinfo.ack;
	}
	
	/**
	 * Stores the result for waitCmd(196): the PI is kept only when ack is 0, and replycmd and
	 * replyack are set before notify so the woken waiter sees them.
	 */
	void loginPLCReply(int ack, byte[] pi)
    {
        replycmd = 196;
        replyack = ack;
        
        if (ack == 0)
        	this.pi = pi;
        else
        	this.pi = null;

        
        synchronized(waitobj) { waitobj.notify(); }
    }

	/**
	 * Sends 0x42 with the 32-byte PI, then a 2-byte big-endian length and the data, and waits for
	 * reply 194 unless the data starts with one fixed six-byte prefix, so data needs at least six
	 * bytes. Example: 10 data bytes give size 52. Returns 0, or 2 on a failed wait.
	 */
	public int setDeviceStatusByPLC(DeviceInformation dinfo, byte[] data)
	{
		int size = 8 + 32 + 2 + data.length;
		
		byte[] request = createProtocolHead(137, 
				                            0x42, 
				                            size);
		
		// Device PI
		int pos = 8;
		System.arraycopy(dinfo.pi, 0, request, pos, 32);
		pos += 32;
		
		// Device Status
		int dsize = data.length;
		
		request[pos++] = (byte) ((dsize >> 8) & 0xFF);
		request[pos++] = (byte) (dsize & 0xFF);
		
		System.arraycopy(data, 0, request, pos, dsize);
		pos += dsize;
		
		replycmd = 0;
		sendData(request, 0, pos);
		
		// Stays 0 when the wait is skipped, so that case reports success.
		int waitflag = 0;
		
		if (!(data[0] == 0x44 &&
			data[1] == 0x45 &&
			data[2] == 0x4C &&
			data[3] == 0x43 &&
			data[4] == 0x4E &&
			data[5] == 0x3D))
		{
			// only wait for the reply when not going to delete this node
			waitflag = waitCmd(194);
		} // if
	
		replycmd = 0;
		
		listener.d2cOnlineRefresh(dinfo);
		
		if(waitflag == -1) 
	    {
	    	dinfo.ack = 2;
	    } // if
	    else
	    	dinfo.ack = 0;
	    
	    return dinfo.ack;
	}
	
	/**
	 * Completes waitCmd(194) with the device's ack and logs non-zero values.
	 */
	void setDeviceStatusByPLCReply(int ack)
	{
		replycmd = 194;
        replyack = ack;
        
        if (ack != 0)
        	DebugCenter.putDebug("##### ??? Failed to set device status, ack=" + ack, 
        			             2);
        
        synchronized(waitobj) { waitobj.notify(); }
	}

	/**
	 * Sends 0x47 with the PI, then port ID, redundant ID and data length as 2-byte big-endian
	 * values, then the data, and waits for reply 199; the 6 in the size counts those three fields.
	 * Returns 0, or 2 on a failed wait.
	 */
	public int setDevRedundantPortStatus(DeviceInformation dinfo, byte[] data, int portID, int redundantID)
	{
		int size = 8 + 32 + 6 + data.length;
		
		byte[] request = createProtocolHead(137,
				                            0x47,
				                            size);
		
		// Device PI
		int pos = 8;
		System.arraycopy(dinfo.pi, 0, request, pos, 32);
		pos += 32;
		
		// Device Status
		int dsize = data.length;
		request[pos++] = (byte) ((portID >> 8) & 0xFF);
		request[pos++] = (byte) (portID & 0xFF);
		
		request[pos++] = (byte) ((redundantID >> 8) & 0xFF);
		request[pos++] = (byte) (redundantID & 0xFF);
		
		request[pos++] = (byte) ((dsize >> 8) & 0xFF);
		request[pos++] = (byte) (dsize & 0xFF);
		
		System.arraycopy(data, 0, request, pos, dsize);
		pos += dsize;
		
		replycmd = 0;
		sendData(request, 0, pos);
		
		// Wait for 0xC7
		int waitflag = waitCmd(199);
		replycmd = 0;
		
		listener.d2cOnlineRefresh(dinfo);
		
		if(waitflag == -1) 
	    {
	    	dinfo.ack = 2;
	    } // if
	    else
	    	dinfo.ack = 0;
	    
	    return dinfo.ack;
	}
	
	/**
	 * Completes waitCmd(199) with the device's ack and logs non-zero values.
	 */
	void setDevRedundantPortStatusReply(int ack)
	{
		replycmd = 199;
        replyack = ack;
        
        if (ack != 0)
        	DebugCenter.putDebug("##### ??? Failed to set device(PN9108) redundant port status, ack=" + ack, 
        			             2);
        
        synchronized(waitobj) { waitobj.notify(); }
	}
	
	/**
	 * Sends 0x49 with the PI, a 1-byte port ID (low 8 bits only), a 2-byte property, 2-byte sub
	 * data and a 2-byte data length, all big-endian, then the data; the 7 in the size counts those
	 * fields. Waits for reply 201 and returns 0, or 2 on a failed wait.
	 */
	public int setDevPortProperty(DeviceInformation dinfo, int portID, 
			int portProperty, int portPropertySubData, byte[] data)
	{
		int size = 8 + 32 + 7 + data.length;
		
		byte[] request = createProtocolHead(137,
				                            0x49,
				                            size);
		
		// Device PI
		int pos = 8;
		System.arraycopy(dinfo.pi, 0, request, pos, 32);
		pos += 32;
		
		// Port ID
		request[pos++] = (byte) (portID & 0xFF);
		
		// Port Property
		request[pos++] = (byte) ((portProperty >> 8) & 0xFF);
		request[pos++] = (byte) (portProperty & 0xFF);
		
		// Port Property Sub Data
		request[pos++] = (byte) ((portPropertySubData >> 8) & 0xFF);
		request[pos++] = (byte) (portPropertySubData & 0xFF);

		// Port SDB Info. size
		int dsize = data.length;
		request[pos++] = (byte) ((dsize >> 8) & 0xFF);
		request[pos++] = (byte) (dsize & 0xFF);
		
		// Port SDB Info.
		System.arraycopy(data, 0, request, pos, dsize);
		pos += dsize;
		
		replycmd = 0;
		sendData(request, 0, pos);
		
		// Wait for 0xC9
        int waitflag = waitCmd(201);	    
        replycmd = 0;
		
		listener.d2cOnlineRefresh(dinfo);
		
		if(waitflag == -1) 
	    {
	    	dinfo.ack = 2;
	    } // if
	    else
	    	dinfo.ack = 0;
	    
	    return dinfo.ack;
	}
	
	/**
	 * Completes waitCmd(201) with the device's ack and logs non-zero values.
	 */
	void setDevPortPropertyReply(int ack)
	{
		replycmd = 201;
        replyack = ack;
        
        if (ack != 0)
        	DebugCenter.putDebug("##### ??? Failed to set device port property, ack=" + ack, 
        			             2);
        
        synchronized(waitobj) { waitobj.notify(); }
	}
	
	
	/**
	 * Sends 0x46 for direct web access and waits for reply 198. It succeeds only when the reply
	 * carried a URL; that URL is copied into dinfo.webDirectURL, with its host rewritten to the
	 * device's connecting address when they differ. Returns 0 or 2, which is also stored in
	 * dinfo.ack.
	 */
	public int loginDeviceDirectAccess(Session session, DeviceInformation dinfo, int type, int port, int protocol)
	{
	    byte[] data;
	  
	    // build packet
	    int loginsize = 0;
	    
	    // append the client IP string only when both client and device use IPv6
    	if (session.uip_v6.length == 4 || dinfo.ip2_v6.length == 4)
    	{
    		loginsize = 0;
    	} // if
    	else
    	{
    		loginsize = 2 + session.getClientIP().getBytes().length;
    	}
    	
    	// 8 header and command bytes, 32 PI bytes, 1 type byte, 2 port bytes, 4 user IP bytes, the
    	// optional IPv6 entry and a 3-byte service entry, plus the nickname added below.
    	int size = 8 + 32 + 1 + 2 + 4 + loginsize + 3;
	    
		byte[] nickname = MyUtils.multiLanguageFilter(session.getUsername());
		
		byte[] nicknameLPN = session.un;
	
		if (nickname != null)
		{
			nicknameLPN = new byte[nickname.length + 2];
			nicknameLPN[0] = (byte) 0;
			nicknameLPN[1] = (byte) nickname.length;
			System.arraycopy(nickname, 0, nicknameLPN, 2, nickname.length);
		} // if
		
		size += ProtocolData.calcLPNLength(nicknameLPN, 1);
	    
	    data = createProtocolHead(137,
	        0x46,
	        size);
	    
	    int pos = 8;
	    
	    // 1) PI
	    System.arraycopy(dinfo.pi, 0, data, pos, 32);
	    pos += 32;
	    
	    // 2) Login Type
	    data[pos++] = (byte) (type & 0xFF);
	    
	    // 3) PORT
	    ProtocolData.htons((short) port, data, pos);
	    pos += 2;
	    
		// 4) User IP
	    System.arraycopy(session.uip, 0, data, pos, 4);
	    pos += 4;
	    
        // 5) Nick Name
        pos += ProtocolData.putLNData(nicknameLPN, 1, data, pos);
	    
	    // 6) Client's IPv6 Information (Optional)
	    if (loginsize > 0)
	    {		    	
	    	data[pos++] = (byte)0x01;
	    	data[pos++] = (byte)session.getClientIP().getBytes().length;
	    	
	    	System.arraycopy(session.getClientIP().getBytes(), 0, data, pos, session.getClientIP().getBytes().length);
	    	
	    	pos += session.getClientIP().getBytes().length;
	    }
	    
	    // 7) Service Port
	    data[pos++] = 0x02;
	    // With the 0x02 tag before it, the service entry is tag, length 1 and the low byte of
	    // protocol.
	    data[pos++] = 0x01;
	    data[pos++] = (byte) (protocol & 0xFF);
	    
	    replycmd = 0;
	    sendData(data, 0, pos);
       
	    int waitflag = waitCmd(198);
	    
	    replycmd = 0;
	    
	    listener.d2cOnlineRefresh(dinfo);
	    
	    // devDirectURL is the field written by the subtype-198 handler in processProtocol.
	    if(waitflag == -1 || this.devDirectURL == null) 
	    {
	    	dinfo.ack = 2;
	    } // if
	    else
	    {
	    	dinfo.webDirectURL = new byte[this.devDirectURL.length];
	    	System.arraycopy(this.devDirectURL, 0, dinfo.webDirectURL, 0, this.devDirectURL.length);
	    	
	    	dinfo.ack = 0;
	    	
	    	try
	    	{
	    		String oldURLStr = new String(dinfo.webDirectURL).trim();
	    		
	    		URL url = new URL(oldURLStr);
	    		
	    		String oldProtocol = url.getProtocol();
	    		String oldHost = url.getHost().replace("[", "").replace("]", "");
	    		int oldPort = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
	    		String oldAll = url.getFile();
	    		
	    		// The host is compared without IPv6 brackets, and IPv6 hosts get their brackets
	    		// back when the URL is rebuilt.
	    		if (!dinfo.szUsingIP.equals(oldHost))
	    		{
	    			// rewrite the host part with the IP the device is connected from
	    			String newURL = "";
	    			
	    			if (dinfo.szUsingIP.indexOf(":") < 0)
	    				newURL = oldProtocol + "://" + dinfo.szUsingIP + ":" + oldPort + "" + oldAll;
	    			else
	    				newURL = oldProtocol + "://[" + dinfo.szUsingIP + "]:" + oldPort + "" + oldAll;
	    			
	    			// Replaced only when the result differs ignoring case; a URL that cannot be
	    			// parsed is kept as received, and the login still counts as successful.
	    			if (!newURL.equalsIgnoreCase(oldURLStr))
	    			{
	    				dinfo.webDirectURL = new byte[newURL.getBytes().length];
	    				System.arraycopy(newURL.getBytes(), 0, dinfo.webDirectURL, 0, newURL.getBytes().length);

	    				DebugCenter.putDebug("webDirectURL, before: " + oldURLStr, 2);
	    				DebugCenter.putDebug("webDirectURL, after : " + newURL, 2);
	    			} // if
	    		} // if
	    	} // try
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    } // else
	    
	    return dinfo.ack;
	}
	
	/**
	 * Completes waitCmd(198) with the device's ack and logs non-zero values.
	 */
	void loginDeviceDirectAccessReply(int ack)
	{
        replycmd = 198;
        replyack = ack;
        
        if (ack != 0)
        	DebugCenter.putDebug("##### ??? Failed to login device for direct web access, ack=" + ack, 
        			2);
        
        synchronized(waitobj) { waitobj.notify(); }
	}
	
	/**
	 * Sends each regular file in the model's template folder whose size is below the remaining
	 * free space, in segments of up to 1024 bytes with pauses between frames. Returns -1 when the
	 * folder is missing or not a directory, or on a read error or interrupt; otherwise returns 0.
	 */
	int sendTemplateFiles2Device(DeviceInformation dinfo, int spaceSize)
    {
		int offset = 0;
		int tmpBufSize = 0;
		int curpos = 0;
		byte[] data;
		long totalSize = 0;
		int newSpaceSize = spaceSize;
       
		// get type sub-dir from device model name
        String szBaseDir = System.getProperty("user.dir");
        // The base is the parent of the working directory; templates sit below it in Web, then
        // template, then the model's prefix folder.
        szBaseDir = szBaseDir.substring(0, szBaseDir.lastIndexOf(File.separator));
        
        String modelName = new String(dinfo.mn);        
        String szFWPrefix = ApplicationServlet.getGlobalType().getTemplatePath(modelName);
                
        // get template folder
        String szPath = szBaseDir + File.separator + "Web" + File.separator + "template" + File.separator + szFWPrefix;
            
        File f = new File(szPath);
        
        if (!f.exists())
        	return -1;
        
        if (f.isDirectory())
        {
        	File[] templateFiles = f.listFiles();

        	for (int i = 0; i < templateFiles.length; i++)
        	{
        		if (templateFiles[i].isFile())
        		{
        			int header_size = 8 + 4 + 2;
        			long tempateSize = templateFiles[i].length();
        			
        			// Free space is a running budget, and each sent file's size on disk is
        			// subtracted from it. Example: 5000 bytes free and files of 3000 and 2500 send
        			// the first, skip the second and leave 2000.
        			if (tempateSize < newSpaceSize)
        			{
        				// get file name
			        	String tName = templateFiles[i].getName();
			        	byte[] b_len_tName = tName.getBytes();
			        	header_size += ProtocolData.calcLPNLength(b_len_tName, 1);

                    	FileReader reader = null; 
                    	BufferedReader br = null;
		        	
    			        try 
    			        {			        		
		                    reader = new FileReader(szPath + File.separator + tName); 			        	                    
		                    br = new BufferedReader(reader);		                    
		                    String s1 = new String();
		                    String s2 = new String();
		        
		                    // read all data into buffer
		                    while((s1 = br.readLine()) != null)
		                    	s2 += (s1 + "\r\n"); // add return back
		        
		                    // get data bytes
		                    byte[] bData = s2.getBytes();
		                    tmpBufSize = bData.length;
		                    offset = 0;

		                    int spdSize = (tmpBufSize < 1024) ? tmpBufSize:1024;
		                    
		                    // First frame: header and command, a zero byte, a flag (0 when this
		                    // segment holds the whole content, 1 when more follow), the 4-byte
		                    // file size least-significant first, the name, a 2-byte segment size
		                    // least-significant first, and the segment. header_size covers
		                    // everything except the last two fields, hence the extra 2.
		                    data = createProtocolHead(137, 195, header_size + spdSize + 2);
		                    
		                    // cmd
		                    curpos = 8;		                    
		                    data[curpos++] = 0;
		                    
		                    if(spdSize == tmpBufSize) 
		                    	data[curpos++] = 0;
		                    else 
		                    	data[curpos++] = 1;
		                    
		                    // file size
		                    data[curpos++] = (byte)(tempateSize & 0xFF);
		                    data[curpos++] = (byte)((tempateSize >> 8) & 0xFF);
		                    data[curpos++] = (byte)((tempateSize >> 16) & 0xFF);
		                    data[curpos++] = (byte)((tempateSize >> 24) & 0xFF);

		                    // file name length
		                    curpos += ProtocolData.putLNData(b_len_tName, 1, data, curpos);
						
		                    // data segment size
		                    data[curpos++] = (byte)(spdSize & 0xFF);
		                    data[curpos++] = (byte)((spdSize >> 8) & 0xFF);
		                    
		                    // data segment
		                    System.arraycopy(bData, offset, data, curpos, spdSize);
		                    curpos += spdSize;
		                    
		                    offset += spdSize;
		                    // send first data segment
		                    sendData(data, 0, curpos);
		                    
		                    MyUtils.sleep(250);
		                    
		                    newSpaceSize -= tempateSize;
		                    		       	        	     		                
		                    // send left data segments
		                    for(int j = (tmpBufSize - spdSize); j > 0; j -= spdSize)
		                    {		                    	
		                        try
		                        {
		                            Thread.sleep(100);
		                        } 
		                        catch(InterruptedException e)
		                        {		                        	
		                            e.printStackTrace();
		                            return -1;
		                        } // catch
		                        
		                        spdSize = (j < 1024) ? j:1024;
							        	  
		                        // 10 covers header, command, the zero byte and the flag; 2 is the
		                        // segment size field.
		                        data = createProtocolHead(137, 195, 10 + spdSize + 2);

		                        // cmd
		                        curpos = 8;                        
		                        data[curpos++] = 0;
		                        
		                        if(spdSize == j)
		                        	data[curpos++] = 2;
		                        else
		                        	data[curpos++] = 3;
		                        
		                        // data segment size
		                        data[curpos++] = (byte)(spdSize & 0xFF);
		                        data[curpos++] = (byte)((spdSize >> 8) & 0xFF);
		                        
		                        // data segment
		                        System.arraycopy(bData, offset, data, curpos, spdSize);
		                        offset += spdSize;
		                        curpos += spdSize;
		        
		                        // send next data segment
		                        sendData(data, 0, curpos);
		                        
				                MyUtils.sleep(250);
		                        
		                        totalSize += spdSize;
		                    } // for    
					     
    			        } // try    			        	
    			        catch(IOException e) 
    			        {
    			        	DebugCenter.putDebug("##### Uh oh, got an IOException error!", 2);
    			        	e.printStackTrace();
    			        	return -1;
    			        } // catch
    			        finally 
    			        { 
    			        	// close reader
    			        	if(br != null && reader != null)
    			        	{
    			        		try 
				        		{
                                    br.close();
                                    reader.close();
				        		} 
    			        		catch(IOException e) 
    			        		{
    			        			e.printStackTrace();
	    				        	return -1;
    			        		} // catch
    			        	} // if			        
                        } // finally
    				}  
        		} // if
        	} // for		
        }
        else
        {
        	return -1;
        }
        
        return 0;
    }
	
	/**
	 * Sends the server list unchanged as the body of a 0x4A frame and returns the frame size, or
	 * returns 0 and sends nothing for a null or empty list; no reply is awaited.
	 */
	int setRedundantCCServers2Device(DeviceInformation dinfo, byte[] list)
	{
		if (list == null || list.length == 0)
			return 0;
		
		int size = 8 + list.length;
		
		byte[] data = 
			createProtocolHead(137, 
					0x4A, size); 
		
		int pos = 8;
		
		System.arraycopy(list, 0, data, pos, list.length);
		pos += list.length;
		
		sendData(data, 0, pos);

		return size;
	}
    
	/**
	 * Sends 0x4C with the name's byte length as a 2-byte big-endian value followed by the bytes,
	 * and returns 0 without waiting for a reply.
	 */
	public int resetDeviceDongleID(String name)
	{
		byte[] data;
		
		int len = name.getBytes().length;
        int size = 8 + 2 + len;
        
        data = createProtocolHead(137, 
                                  0x4C,
                                  size);
        
        int pos = 8;
        data[pos++] = (byte) ((len >> 8) & 0xFF);
        data[pos++] = (byte) (len & 0xFF);
        System.arraycopy(name.getBytes(), 0, data, pos, len);
        
        pos += len;
        
        replycmd = 0;
        sendData(data, 0, pos);
        
        int ret = 0;
        replycmd = 0;
        if(ret == -1) ret = 2;
        
        return ret;
	}
	
	/**
	 * Builds the extra data for a successful registration ack: family names found in the fixed
	 * list, matched ignoring case, get 20 bytes and all others get 8. Both forms start with the
	 * first 8 bytes of the local server ID, which must hold at least 8.
	 */
	byte[] getDeviceAdditionalReplyInfo(DeviceInformation dinfo)
	{
		byte[] data = null;
		
		String[] dividedFamilySWVer = {
			"KN4140v",
			"KN4124v",
			"KN2140v",
			"KN2124v",
			"KN4132",
			"KN4116",
			"KN2132",
			"KN2116A",
			"KVM2116P",
			"KVM2132P",
			"KVM1116P",
			"KN1116v",
			"KN1108v",
			"KN4132v",
			"KN4116v",
			"KN2132v",
			"KN2116v",
			"F:KN8",
			"F:KN8/v",
			"F:KN1FPGA",
			"F:KL1FPGA"
			};
		
		int idx = 0;
		String szReplyVerType = "Others";
		String familySWVer = dinfo.getFamilyModelName();
			
		for (idx = 0; idx < dividedFamilySWVer.length; idx++)
		{
			if (dividedFamilySWVer[idx].equalsIgnoreCase(familySWVer))
			{
				szReplyVerType = "KN4140";
				break;
			} // if
		} // for
			 			
		byte [] ccServerID = listener.getLocalServerID();
		
		int cnt = 0;
			
		// Reply this information for KN4140 series product
		if (szReplyVerType.equals("KN4140"))
		{
			data = new byte [20];
			
			System.arraycopy(ccServerID, 0, data, 0, 8);
			cnt += 8;
			
			// The extended form continues after the ID with the 4-byte text EXTF, a 2-byte count
			// of 6 for the bytes that follow, then tag 0x01, a 4-byte value of 1 and a zero byte,
			// giving 8 + 4 + 2 + 6 = 20.
			System.arraycopy("EXTF".getBytes(), 0, data, cnt, 4);
			cnt += 4;
			
			ProtocolData.htons((short)6, data, cnt);
    		cnt += 2;
    		
    		data[cnt++] = (byte) 0x01;
			ProtocolData.htoni(1, data, cnt);
			cnt += 4;
			
			data[cnt] = 0;
		}
		else
		{
			// Normal reply...
			data = new byte [8];
				
			System.arraycopy(ccServerID, 0, data, 0, 8);
		} // else
		
		return data;
	}
}
