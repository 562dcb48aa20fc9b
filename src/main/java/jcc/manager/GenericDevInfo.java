/*
 * Holds one generic device's configuration (type, ids, address, ports, credentials, monitoring
 * flag and interval, polling settings) together with the results of its latest poll, and parses
 * values out of the polling status string. compareGenericInfoFrom and copyGenericInfoFrom cover
 * the same set of configuration fields, so a caller can detect a change by code number and then
 * copy it across, while copyStatusInfoFrom and updateDeviceInstInfo move the status side. The
 * OP-code, auto-value, port, firmware, model and name-length readers all find a key such as "ORA="
 * in m_sttsInfo and take the text up to the next semicolon, falling back to a default when the
 * string is empty, lacks the key or fails to parse. Most fields are package-visible and are
 * written directly by GenericMonitor and GenericPollingThread.
 */
package jcc.manager;

import jcc.auth.PollingDevInfo;

public class GenericDevInfo
{
	int 	m_iType;
	String 	m_SVID, m_DID, m_IP;
	int	m_iConnType;
	int 	m_iPort, m_iPort2;
	/**
	 * GenericMonitor.run tests bit 0x80 here, clears it and schedules an extra poll through its
	 * waiting list; the bit is set again if that poll cannot be started.
	 */
	int	m_iMonitFlag = 0;
	/**
	 * Counted in monitor ticks of GenericMonitor.CHECK_PERIOD (1000 ms), so the default 30 gives a
	 * periodic poll about every 30 seconds.
	 */
	int	m_iMonitInterval = 30;
	String	m_adminName, m_adminPSW;
        String	m_unField, m_pswField;
	String	m_subType;
	int	m_iTimeout;
	String		m_UUID = "";
	String		m_vmUUID = "";
	/**
	 * While true and no extra poll is waiting, the next monitor tick schedules a poll after
	 * fstPollingDelay and clears this; it is set back to true when the thread limit refuses the
	 * start.
	 */
	boolean	m_fstPolling = false;

	/**
	 * Created up front so copyGenericInfoFrom can copy into it without a null check;
	 * GenericPollingThread passes it to GenericStatusPolling.pollingInst.
	 */
	PollingDevInfo	m_Pdevinfo = new PollingDevInfo(); 

	/**
	 * Set by GenericPollingThread to 1 after a poll that returned install info and to 0 after one
	 * that did not.
	 */
	int	m_iStatus;
	int	m_iProxy;
	/**
	 * m_sttsInfo is the semicolon-terminated key=value text that every parser below reads.
	 */
	String	m_instInfo = "", m_sttsInfo = "";
	String		m_oldInstInfo = "", m_oldSttsInfo = "";
	String   m_pollingSVID = "";
	int	vct=0;
	byte	fsip[]=new byte[4], ssip[]=new byte[4], tempip[]=new byte[4];
	int	fspt=0, sspt=0;
	byte	serverid[] = new byte[8];
	byte	dip[] = new byte[16];
	/**
	 * Counts consecutive polls whose install info matched the online copy; GenericPollingThread
	 * reports only while this was below 2 and resets it to 0 on a change.
	 */
	int	unchangeCount = 0;
	/**
	 * Monitor ticks left before the next periodic poll; GenericMonitor.run decrements it once per
	 * tick and reloads it from m_iMonitInterval after each started poll.
	 */
	int	pollingWaitCount = 0;

	public GenericDevInfo()
	{

	}

	/**
	 * Returns 0 when all configuration fields match, otherwise the code of the first mismatch in
	 * the fixed order below, e.g. differing IP and port give 4, not 5. A string field is compared
	 * only when it is non-null on this side, so a null here matches anything in from. Status
	 * fields and counters are not compared.
	 */
	int compareGenericInfoFrom(GenericDevInfo from)
        {
                if( m_iType != from.m_iType )
                // 1: Type
                        return 1;
                if( m_SVID != null && !m_SVID.equals(from.m_SVID) )
                // 2: SVID
                        return 2;
                if( m_DID != null && !m_DID.equals(from.m_DID) )
                // 3: DID
                        return 3;
                if( m_IP != null && !m_IP.equals(from.m_IP) )
                // 4: IP
                        return 4;
                if( m_iPort != from.m_iPort )
                // 5: Generic port
                        return 5;
                if( m_adminName != null && !m_adminName.equals(from.m_adminName) )
                // 6: Name
                        return 6;
                if( m_adminPSW != null && !m_adminPSW.equals(from.m_adminPSW) )
                // 7: Password
                        return 7;
                if( m_subType != null && !m_subType.equals(from.m_subType) )
                // 8: subType
                        return 8;
                if( m_iTimeout != from.m_iTimeout )
                // 9: timeout
                        return 9;
                if( m_UUID != null && !m_UUID.equals(from.m_UUID) )
                // 10: Generic UUID
                        return 10;
                if( m_iConnType != from.m_iConnType )
                // 11: Generic connection type
                        return 11;
                if( m_unField != null && !m_unField.equals(from.m_unField) )
                // 12: username field
                        return 12;
                if( m_pswField != null && !m_pswField.equals(from.m_pswField) )
                // 13: password field
                        return 13;
                if( m_iPort2 != from.m_iPort2 )
                // 14: Generic port2
                        return 14;
                if( m_iMonitFlag != from.m_iMonitFlag )
                // 15: Generic MonitFlag
                        return 15;
                if( m_iMonitInterval != from.m_iMonitInterval )
                // 16: Generic MonitInterval
                        return 16;
                if( m_Pdevinfo != null && !m_Pdevinfo.sameas(from.m_Pdevinfo) )
                // 17: m_Pdevinfo
                        return 17;
                return 0;
         }

	 /**
	  * Copies the same fields that compareGenericInfoFrom checks; strings are assigned by
	  * reference, while the polling settings are copied into this object's own m_Pdevinfo rather
	  * than sharing from's instance. Status, counters, m_fstPolling and m_pollingSVID keep their
	  * values.
	  */
	 void copyGenericInfoFrom(GenericDevInfo from)
         {
                m_iType = from.m_iType;
                m_SVID = from.m_SVID;
                m_DID = from.m_DID;
                m_IP = from.m_IP;
                m_iPort = from.m_iPort;
                m_adminName = from.m_adminName;
                m_adminPSW = from.m_adminPSW;
                m_subType = from.m_subType;
                m_iTimeout = from.m_iTimeout;
                m_UUID = from.m_UUID;
                m_iConnType = from.m_iConnType;
                m_unField = from.m_unField;
                m_pswField = from.m_pswField;
                m_iPort2 = from.m_iPort2;
                m_iMonitFlag = from.m_iMonitFlag;
                m_iMonitInterval = from.m_iMonitInterval;
		m_Pdevinfo.copy(from.m_Pdevinfo);
         } 

	 /**
	  * Carries the current and previous install info and the status string; m_oldSttsInfo is not
	  * part of the copy.
	  */
	 void copyStatusInfoFrom(GenericDevInfo from)
	 {
		m_iStatus = from.m_iStatus;
		m_instInfo = from.m_instInfo;
		m_oldInstInfo = from.m_oldInstInfo; 
		m_sttsInfo = from.m_sttsInfo;
	 }
	 
	/**
	 * Returns a new array with the same length and contents, so changes to the result do not touch
	 * from_b; null in gives null out, and an empty array gives an empty one.
	 */
	byte [] copyBytes( byte[] from_b )
	{
		if( from_b == null )
			return null;
		byte ret[] = new byte[from_b.length];

		System.arraycopy( from_b, 0, ret, 0, from_b.length );
		return ret;
	}

	public int getStatus()
	{return m_iStatus;}

	/**
	 * Shifting the current value to m_oldInstInfo first means the old field always holds what the
	 * previous call stored.
	 */
	void updateDeviceInstInfo(String instInfo)
	{
		m_oldInstInfo = m_instInfo;
		m_instInfo = instInfo;
	}

	public String get_pollingSVID(){return m_pollingSVID;}

	public String get_SVID(){return m_SVID;}

	public String get_UUID(){return m_UUID;}

	public String get_InstallInfo(){return m_instInfo;}
	
	public String get_StatusInfo(){return m_sttsInfo;}	
	public void set_StatusInfo(String sttsInfo){m_sttsInfo = sttsInfo;}	
	
	public int get_Type(){ return m_iType; }
	public int get_Port(){ return m_iPort; }
	public int get_Port2(){ return m_iPort2; }
	public int get_Timeout(){ return m_iTimeout; }
	public String get_IP(){ return m_IP; }
	public String get_Name(){ return m_adminName; }
	public String get_Password(){ return m_adminPSW; }
	public String get_Subtype(){ return m_subType; }
	public int get_ConnectionType(){ return m_iConnType; }
	public String get_UsernameField(){ return m_unField; }
	public String get_PasswordField(){ return m_pswField; }
	public int get_MonitFlag(){ return m_iMonitFlag; }
	public int get_MonitInterval(){ return m_iMonitInterval; }
	public PollingDevInfo getPollingseting()
	{
		return m_Pdevinfo;
	}

	// Get auto-detect protocol info from device.
	public int getPortOPCode(String PortNum)
	{
		// An empty or null status yields 1, so every port reads as enabled, while a status without
		// ORA= yields 0. Otherwise the hex text after ORA= is a bitmask and the 1-based PortNum
		// picks bit PortNum-1; e.g. ORA=5; (binary 101) gives 1 for port "1", 0 for "2" and 1 for
		// "3". A missing semicolon, non-hex text or a non-numeric PortNum ends in the catch and
		// gives 0.
		if (m_sttsInfo == null || m_sttsInfo.length() == 0)
			return 1;
		
		if (m_sttsInfo.indexOf("ORA=") < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: ORA=");
			return 0;
		}
				
		try
		{
			String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf("ORA=") + 4);
			int startChar = Integer.parseInt(fetchedValue.substring(0,fetchedValue.indexOf(";")), 16);
			int porttmp =0;

			// Shifting right by PortNum-1 brings the chosen port's bit down to bit 0 for the test
			// below.
			porttmp = startChar >> (Integer.parseInt(PortNum) - 1);
			if ((porttmp & 1) > 0)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		catch(Exception e)
		{
		
		}
		return 0;
	}

	/**
	 * Returns the hex value after BRA= as an int, e.g. BRA=1F; gives 31. An empty status, a
	 * missing key or a parse failure also return 0, so callers cannot tell those apart from a real
	 * zero.
	 */
	public int getBankOPCode()
        {
                if (m_sttsInfo == null || m_sttsInfo.length() == 0 )
                        return 0;
		
                if (m_sttsInfo.indexOf("BRA=") < 0)
                {
                        System.out.println("Wrong auto-detect protocol info, no: BRA=");
                        return 0;
                }

                try
                {
                        String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf("BRA=") + 4);
                        fetchedValue = fetchedValue.substring(0,fetchedValue.indexOf(";"));
                        int startChar = Integer.parseInt(fetchedValue, 16);
                        return startChar;
                }
                catch(Exception e)
                {

                }
		
                return 0;
        }
	

	/**
	 * Same parsing as getBankOPCode, reading the hex value after DRA= instead; every failure again
	 * returns 0.
	 */
	public int getDeviceOPCode()
        {
                if (m_sttsInfo == null || m_sttsInfo.length() == 0)
                        return 0;

                if (m_sttsInfo.indexOf("DRA=") < 0)
                {
                        System.out.println("Wrong auto-detect protocol info, no: DRA=");
                        return 0;
                }

                try
                {
                        String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf("DRA=") + 4);
                        fetchedValue = fetchedValue.substring(0,fetchedValue.indexOf(";"));
                        int startChar = Integer.parseInt(fetchedValue, 16);
                        return startChar;
                }
                catch(Exception e)
                {

                }
		
                return 0;
        }
	
	/**
	 * Returns {first port, last port}, defaulting to {0, 256} when the status is empty or has no
	 * ORA=. If parsing fails later, whatever was already stored is kept, so the end can stay at
	 * 256.
	 */
	public int[] getPortOPRange(String outlet_num)
	{
		int[] port_range = new int[2];
		port_range[0] = 0; port_range[1] = 256; // Default value
		
		if (m_sttsInfo == null || m_sttsInfo.length() == 0)
			return port_range;

		if (m_sttsInfo.indexOf("ORA=") < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: ORA=");
			return port_range;
		}
			
		try
		{
			String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf("ORA=") + 4);
			String portOpCode = fetchedValue.substring(0,fetchedValue.indexOf(";"));
			int startChar = Integer.parseInt(portOpCode, 16);

			// Find first port
			int i=0;
			// The first port is one more than the index of the lowest set bit, e.g. ORA=C; (binary
			// 1100) gives 3. A zero mask runs the loop to the end, leaving i at 64 and the start
			// at 65.
			for(i=0; i < 64; i++)
			{
				if (((startChar >> i) & 1) > 0)
				{
					break;
				}
			}
			port_range[0] = i+1;


			// Find range for powerboard if any
			if (outlet_num.contains("powerB"))
			{
				// The digits after "powerB" give a 1-based board number that selects one
				// "#"-separated "start~end" entry of the OLB= value. For example, outlet_num
				// "powerB2" with OLB=1~8#9~16; picks "9~16".
				int powerBoardOffset = 6;
				int pbNum = Integer.parseInt(outlet_num.substring(outlet_num.indexOf("powerB") + powerBoardOffset));
				fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf("OLB=") + 4);
				String olbValue = fetchedValue.substring(0,fetchedValue.indexOf(";"));
				String outLetPortRanges[] = olbValue.split("#")[pbNum-1].split("~");
				int rangeStart = Integer.parseInt(outLetPortRanges[0]);
				int rangeEnd = Integer.parseInt(outLetPortRanges[1]);
				
				// The start becomes the larger of the first ORA port and the board's first outlet,
				// while the end is always taken from the board entry.
				port_range[0] = (port_range[0] < rangeStart) ? rangeStart: port_range[0];
				port_range[1] = rangeEnd;
			}
		}
		catch(Exception e)
		{
			// Failed to parse, keep the range found so far
			e.printStackTrace();
		}
		
		return port_range;
	}
	
	public int getAutoValue(String key, int radix)
	{
		// The key is passed with its "=", e.g. "MISC=", and the value is parsed in the given
		// radix. A status equal to "Null;Null", in any letter case, counts as empty. indexOf takes
		// the first occurrence of the key anywhere in the string, including inside a longer key
		// name.
		if (m_sttsInfo == null || m_sttsInfo.length() == 0 || m_sttsInfo.equalsIgnoreCase("Null;Null"))
			return 0;
		
		if (m_sttsInfo.indexOf(key) < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: " + key);
			return 0;
		}
			
		try
		{
			String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf(key) + key.length());
			int startChar = Integer.parseInt(fetchedValue.substring(0,fetchedValue.indexOf(";")), radix);
			return startChar;
		}
		catch(Exception e)
		{
			System.out.println("Exception to get value of: " + key);
		}
		return 0;
	}

	
	public String getAutoString(String key)
	{
		// Returns the raw text between the key and the next semicolon; every failure gives "", as
		// does a key whose value is empty.
		if (m_sttsInfo == null || m_sttsInfo.length() == 0 || m_sttsInfo.equalsIgnoreCase("Null;Null"))
			return "";
		
		if (m_sttsInfo.indexOf(key) < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: " + key);
			return "";
		}
			
		try
		{
			String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf(key) + key.length());
			return fetchedValue.substring(0, fetchedValue.indexOf(";"));
		}
		catch(Exception e)
		{
			System.out.println("Exception to get value of: " + key);
		}
		return "";
	}
	
	public int getHttpPort()
	{
		// Same steps as getAutoValue("httpPort=", 10); "httpsPort=" does not contain this key, so
		// the two ports cannot be confused.
		String key = "httpPort=";
		int radix = 10;
		if (m_sttsInfo == null || m_sttsInfo.length() == 0 || m_sttsInfo.equalsIgnoreCase("Null;Null"))
			return 0;
		
		if (m_sttsInfo.indexOf(key) < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: " + key);
			return 0;
		}
			
		try
		{
			String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf(key) + key.length());
			int startChar = Integer.parseInt(fetchedValue.substring(0,fetchedValue.indexOf(";")), radix);
			return startChar;
		}
		catch(Exception e)
		{
			System.out.println("Exception to get value of: " + key);
		}
		return 0;
	}
	
	public int getHttpsPort()
	{
		// Same steps as getAutoValue("httpsPort=", 10).
		String key = "httpsPort=";
		int radix = 10;
		if (m_sttsInfo == null || m_sttsInfo.length() == 0 || m_sttsInfo.equalsIgnoreCase("Null;Null"))
			return 0;
		
		if (m_sttsInfo.indexOf(key) < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: " + key);
			return 0;
		}
			
		try
		{
			String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf(key) + key.length());
			int startChar = Integer.parseInt(fetchedValue.substring(0,fetchedValue.indexOf(";")), radix);
			return startChar;
		}
		catch(Exception e)
		{
			System.out.println("Exception to get value of: " + key);
		}
		return 0;
	}
	
	public String getFirmwareVer()
	{
		// Same steps as getAutoString("FV=").
		String key = "FV=";
		
		if (m_sttsInfo == null || m_sttsInfo.length() == 0 || m_sttsInfo.equalsIgnoreCase("Null;Null"))
			return "";
		
		if (m_sttsInfo.indexOf(key) < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: " + key);
			return "";
		}
			
		try
		{
			String fetchedValue = m_sttsInfo.substring( m_sttsInfo.indexOf(key) + key.length());
			return fetchedValue.substring(0, fetchedValue.indexOf(";"));
		}
		catch(Exception e)
		{
			System.out.println("Exception to get value of: " + key);
		}
		return "";
	}

	public String getModelName()
        {
                // Same steps as getAutoString("MN=").
                String key = "MN=";

                if (m_sttsInfo == null || m_sttsInfo.length() == 0 || m_sttsInfo.equalsIgnoreCase("Null;Null"))
                        return "";

                if (m_sttsInfo.indexOf(key) < 0)
                {
                        System.out.println("Wrong auto-detect protocol info, no: " + key);
                        return "";
                }

                try
                {
                        String fetchedValue = m_sttsInfo.substring( m_sttsInfo.indexOf(key) + key.length());
                        return fetchedValue.substring(0, fetchedValue.indexOf(";"));
                }
                catch(Exception e)
                {
                        System.out.println("Exception to get value of: " + key);
                }
                return "";
        }
	
	public int getOutletNameLen()
	{
		// The length is 15 unless bit 0x200 of the hex MISC value is set, e.g. MISC=200; gives 48
		// and MISC=1FF; gives 15. A parse failure keeps 15.
		int outletNameLength = 15;
		if (m_sttsInfo == null || m_sttsInfo.length() == 0)
			return outletNameLength; //15
		
		if (m_sttsInfo.indexOf("MISC=") < 0)
		{
			System.out.println("Wrong auto-detect protocol info, no: MISC=");
			return outletNameLength; //15
		}
				
		try
		{
			String fetchedValue = m_sttsInfo.substring(m_sttsInfo.indexOf("MISC=") + 5);
			int startChar = Integer.parseInt(fetchedValue.substring(0,fetchedValue.indexOf(";")), 16);
			if ((startChar & 0x200) > 0) //512
				outletNameLength = 48;
		}
		catch(Exception e)
		{
		
		}
		return outletNameLength;
	}
	
	public boolean isLocalDevice(String server_svid)
	{
		// m_SVID must be non-null here, because equals is called on it; a null server_svid simply
		// gives false.
		if (m_SVID.equals(server_svid))
			return true;
		
		return false;
	}
}
