package jcc.manager;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimerTask;
import jcc.webapp.admin.common.devStatusMgr;

public class Manager extends TimerTask implements MainEventListener {
	DeviceManager devicemanager;
	ExchangeManager exchangemanager;
	NetworkManager network;

	String szLocalServerID = "";

	//locked port id -> LockPortInfo
	HashMap lockportmap = new HashMap <String, LockPortInfo>();

	private byte[] redundantCCServersBuf = null;

	/*i2cLockPortStatus
	 * CC receives a request to lock ports
	 *
	 * Para:
	 *   lockingPortID	- id list of locking ports, with '\n' seperator
	 *   expiration		- expiration time
	 *
	 * Return:
	 *   0	- Success: ports are locked and broadcast to all other CC servers
	 *   -1	- Failure: there are port(s) being locked already
	 */
	@Override
	public int i2cLockPortStatus(String lockingPortID, int expiration) {
		String lockPorts = "";
		// Ids are '\n' separated and empty pieces are skipped; the first id that is already in the
		// map ends the call with -1, and the broadcast below is not reached.
		String IDs[] = lockingPortID.split("\n");
		if (IDs != null && IDs.length > 0) {
			for (int i = 0; i < IDs.length; i++) {
				if (IDs[i].length() > 0) {
					LockPortInfo lpi = new LockPortInfo(IDs[i], expiration);
					if (lockportmap.get(IDs[i]) != null)
					{
						return -1;
					}
					lockportmap.put(IDs[i], lpi);
					devStatusMgr.WaitStChange(IDs[i], 1);
					// Each port adds "id\nexpiration\n", so the receiver can read id/expiration
					// pairs. For example, "A\nB" with expiration 30 gives "A\n30\nB\n30\n".
					lockPorts = lockPorts + IDs[i] + "\n" + expiration + "\n";
				}
			}
		}
		//broadcast infor to all other exchange servers
		if (lockPorts.length() > 0) {
			DebugCenter.putDebug("***Lock Port: " + lockPorts.replace("\n", " "), 2);
			ExchangeServerInfo localServer = exchangemanager.getLocalServerInfo();

			//is lock, add 1 to lockPorts.getBytes().length
			byte[] szData = new byte[1 + lockPorts.getBytes().length];
			int pos = 0;
			szData[pos] = 1;
			pos++;
			System.arraycopy(lockPorts.getBytes(), 0, szData, pos, lockPorts.getBytes().length);
			// Type 5 is the same code that e2cLockUnlockPortStatus relays, so locks and unlocks
			// share one message kind and differ only by the flag byte.
			exchangemanager.updateRealtimeData2CCServers(localServer, 5, szData.length, szData);
		}
		return 0;
	}

	/*i2cUnlockPortStatus
	 * CC receives a request to unlock ports
	 *
	 * Para:
	 *   unlockingPortID	- id list of unlocking ports, with '\n' seperator
	 *
	 * Return:
	 *   0	- Success: ports are unlocked and broadcast to all other CC servers
	 */
	@Override
	public int i2cUnlockPortStatus(String unlockingPortID) {
		String unlockPorts = "";
		String IDs[] = unlockingPortID.split("\n");
		if (IDs != null && IDs.length > 0) {
			for (int i = 0; i < IDs.length; i++) {
				if (IDs[i].length() > 0) {
					lockportmap.remove(IDs[i]);
					devStatusMgr.WaitStChange(IDs[i], 0);
					// Expiration is sent as 0 only to keep the id/expiration pair shape that
					// e2cLockUnlockPortStatus expects.
					unlockPorts = unlockPorts + IDs[i] + "\n" + 0 + "\n";
				}
			}
		}
		if (unlockPorts.length() > 0) {
			DebugCenter.putDebug("***Unlock Port: " + unlockPorts.replace("\n", " "), 2);
			ExchangeServerInfo localServer = exchangemanager.getLocalServerInfo();
			//first byte is lock flag 0 (unlock), followed by the port list
			byte[] szData = new byte[1 + unlockPorts.getBytes().length];
			int pos = 0;
			szData[pos] = 0;
			pos++;
			System.arraycopy(unlockPorts.getBytes(), 0, szData, pos, unlockPorts.getBytes().length);
			exchangemanager.updateRealtimeData2CCServers(localServer, 5, szData.length, szData);
		}
		return 0;
	}

	/*i2cCheckPortLockStatus
	 * CC gets checking port lock status
	 *
	 * Para:
	 *   PortID	- port id to check
	 *
	 * Return:
	 *   true	- Port is locked
	 *   false	- Port NOT locked
	 */
	@Override
	public boolean i2cCheckPortLockStatus(String PortID) {

		// An entry counts as locked until checkLockPortExpire removes it, even if its expiry time
		// has already passed.
		if (lockportmap.get(PortID) != null)
		{
			return true;
		}

		return false;
	}

	/*checkLockPortExpire
	 * CC checks locked port expiration and release expired ones, write to debugCenter
	 *
	 * Para:
	 *
	 * Return:
	 *   0	- Success
	 */
	private int checkLockPortExpire() {
		String expiredLockPortIDs = "";
		Object[] lockportArray;
		LockPortInfo pi;
		String temppi;
		int i;
		synchronized (lockportmap)
		{
			// Iterating over a snapshot array lets entries be removed from the map inside the loop
			// without disturbing the iteration.
			lockportArray = lockportmap.values().toArray();
			if (lockportArray != null && lockportArray.length > 0) {
				for (i = 0; i < lockportArray.length; i++) {
					//check if expire
					pi = (LockPortInfo)lockportArray[i];
					if (pi != null)
					{
						temppi = pi.portid;
						if (pi.IsLockExpired()) {
							//expired, remove from lockportMap
							lockportmap.remove(temppi);
							devStatusMgr.WaitStChange(temppi,0);
							expiredLockPortIDs = expiredLockPortIDs + temppi + " ";
						}
					}
				}
			}
		}

		if (expiredLockPortIDs.length() > 0) {
			DebugCenter.putDebug("***Lock Port Expired: " + expiredLockPortIDs, 2);
		}

		return 0;
	}

	/*setLockingPortInfo
	 * CC set static locking port information, with existing timestamp and expiration
	 *
	 * Para:
	 *   data	- Received locking port list data
	 *
	 * Return:
	 *   none
	 */
	@Override
	public void setLockingPortInfo(ProtocolData data) {
		// Need at least the 8 skipped header bytes plus the 2-byte list length before anything is
		// read.
		if (data.buf == null || data.curpos < 0 || data.buf.length - data.curpos < 8 + 2) {
			System.out.println("Invalid port locking status data received");
			return;
		}
		byte[] pad = new byte[8];
		System.arraycopy(data.buf, data.curpos, pad, 0, 8);
		data.curpos += 8;

		//the message body is 8 bytes, then the list length, then port/expire/timestamp entries
		int LockPortListLen = (int)ProtocolData.ntohs(data.buf, data.curpos) & 0xFFFF;
		data.curpos += 2;
		if (LockPortListLen > data.buf.length - data.curpos) {
			System.out.println("Invalid port locking list length: " + LockPortListLen);
			return;
		}

		//next is lock port
		byte[] IPAndPortListData = new byte[LockPortListLen];
		System.arraycopy(data.buf, data.curpos, IPAndPortListData, 0, LockPortListLen);

		String szIPAndPort = new String(IPAndPortListData);

		if (szIPAndPort != null)
		{
			String[] ipAndPortArray = szIPAndPort.split("\n");
			if (ipAndPortArray != null && ipAndPortArray.length > 0) {
				// Entries are id/expire/timestamp triples as built by getStaticLockingPortList; a
				// trailing incomplete triple is ignored. For example, 7 lines give 2 entries.
				int count = ipAndPortArray.length / 3;
				int ii=0;
				for (int i = 0; i < count; i++) {
					String portid;
					int expire;
					long timestamp;
					try {
						portid = ipAndPortArray[ii++];
						expire = Integer.parseInt(ipAndPortArray[ii++]);
						timestamp = Long.parseLong(ipAndPortArray[ii++]);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Exception when processing set port locking status: " + szIPAndPort.replace("\n", " "));
						// A bad number stops parsing, but the entries before it have already been
						// stored.
						return;
					}
					LockPortInfo lpi = new LockPortInfo(portid, expire);
					// The sender's timestamp replaces the local one, so expiry is counted from the
					// original lock time, not from receipt.
					lpi.updateTimestamp(timestamp);
					lockportmap.put(portid, lpi);
					devStatusMgr.WaitStChange(portid, 1);
				}
			}
		}
	}

	/*getStaticLockingPortList
	 * CC gets static locking port information, for info send out
	 *
	 * Para:
	 *   ServerID	- local Server ID
	 *
	 * Return:
	 *   byte array	- The static list for locking port information
	 */
	@Override
	public byte[] getStaticLockingPortList(String ServerID) {
		// Output is "id\nexpire\ntimestamp\n" per locked port, the format setLockingPortInfo
		// reads; ServerID does not affect it, and an empty map gives an empty array.
		String lockedPortList = "";
		LockPortInfo pi;
		Object[] lockportArray;
		int i;
		synchronized (lockportmap)
		{
			lockportArray = lockportmap.values().toArray();
			{
				if (lockportArray != null && lockportArray.length > 0) {
					for (i = 0; i < lockportArray.length; i++) {
						pi = (LockPortInfo)lockportArray[i];
						if (pi != null)
						{
							lockedPortList = lockedPortList + pi.portid + "\n";
							lockedPortList = lockedPortList + String.valueOf(pi.expire) + "\n";
							lockedPortList = lockedPortList + String.valueOf(pi.timestamp) + "\n";
						}
					}
				}
			}
		}
		return lockedPortList.getBytes();
	}

	/*e2cLockUnlockPortStatus
	 * CC gets information form other CC servers to lock/unlock lock ports
	 *
	 * Para:
	 *   server	- Who sent out the lock/unlock information
	 *   buf	- the data received
	 *   IsFromRemoteServer	- whether to pass the data on to the other CC servers
	 * Return:
	 *   none
	 */
	@Override
	public void e2cLockUnlockPortStatus(ExchangeServerInfo server, byte[] buf, boolean IsFromRemoteServer) {

		int pos = 0;
		// Flag 0 means unlock, and any other value means lock; buf must hold at least this flag
		// byte.
		int locked_status = buf[pos];
		pos++;

		byte[] lockportBuf;
		lockportBuf = new byte[buf.length - 1];
		System.arraycopy(buf, pos, lockportBuf, 0, buf.length - 1);

		String szIPAndPort = new String(lockportBuf);

		if (szIPAndPort != null)
		{
			String []ipAndPortArray = szIPAndPort.split("\n");
			if (ipAndPortArray != null && ipAndPortArray.length > 0) {
				// Pairs of id and expiration; an odd trailing line is ignored.
				int count = ipAndPortArray.length / 2;
				int i=0;
				for (int j = 0; j < count; j++) {
					String portid;
					int expire;
					try {
						portid = ipAndPortArray[i++];
						expire = Integer.parseInt(ipAndPortArray[i++]);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Exception when processing lock/unlock port status: " + szIPAndPort);
						return;
					}
					LockPortInfo lpi = new LockPortInfo(portid, expire);
					if (locked_status == 0)
					{
						//unlock the port
						lockportmap.remove(portid);
						devStatusMgr.WaitStChange(portid, 0);
					}
					else
					{//lock port
						lockportmap.put(portid, lpi);
						devStatusMgr.WaitStChange(portid, 1);
					}
				}

				if (locked_status == 0)
				{
					DebugCenter.putDebug("***Unlock Port from Remote: " + szIPAndPort.replace("\n", " "), 2);
				}
				else

				{
					DebugCenter.putDebug("***Lock Port from Remote: " + szIPAndPort.replace("\n", " "), 2);
				}
			}

			//broad cast to other ccs
			if (IsFromRemoteServer)
			{
				// The original buffer, flag byte included, is forwarded unchanged with the same
				// type 5.
				exchangemanager.updateRealtimeData2CCServers(server, 5, buf.length, buf);
			}
		}
	}

	/*i2cSetRedundantCCServers
	 * CC sets Redundant Controller Center Servers information to devices
	 *
	 * Para:
	 *   includeNIO	- not used
	 *
	 * Return:
	 *   return 0 for success.
	 */
	@Override
	public int i2cSetRedundantCCServers(int includeNIO)
	{
		byte[] buf = getRedundantCCServers();
		// Arrays.equals also handles the first call, when the cached buffer is still null; an
		// unchanged list touches no devices.
		if (Arrays.equals(buf, redundantCCServersBuf))
		{
			DebugCenter.putDebug("No change with the Redundant CC Servers.", 2);
			return 0;
		}
		else
		{
			redundantCCServersBuf = buf;
		}
		int pos;
		Object object;
		Object[] devices = devicemanager.getOnlineDevices();
		DeviceInformation di;
		if (devices != null) {
			for (pos = 0; pos < devices.length; pos++) {
				object = devices[pos];
				di = (DeviceInformation) object;
				// Only devices registered to this server are marked with updateFlag 1.
				if (di.registeredServID.equals(szLocalServerID))
				{
					di.updateFlag = 1;
				}
			}
		}

		return 0;
	}
	/*getRedundantCCServers
	 * CC gets Redundant Controller Center Servers in format of
	 * 		a. three zero bytes and the number of IP addresses
	 * 		b. [[length of IP][IP address][port]]
	 *
	 * Para:
	 *   none
	 *
	 * Return:
	 * 	 buffer data for the servers
	 */
	private byte[] getRedundantCCServers()
	{
		int bufLen = 4;
		// Starts at 1 for the local server, which always occupies index 0 of the per-server
		// arrays.
		int numOtherServers = 1;
		int myPort = 0;
		byte[] buf;
		String szDebug = "";


		ExchangeServerInfo mySelfServer = exchangemanager.getLocalServerInfo();
		Object[] otherServers = exchangemanager.getExchangeServers();
		if (otherServers != null) {
			numOtherServers = numOtherServers + otherServers.length;
		}

		String szMyIps;
		String szMyIPv4s="";
		int[] otherServerPort = new int[numOtherServers];

		String[][] retRunningIPList = new String[numOtherServers][];

		//local server ip
		szMyIps = mySelfServer.getRunningIPList();
		String[] ipv4Array = szMyIps.split("#");
		for (int ii = 0; ii < ipv4Array.length; ii++)
		{
			// Only addresses the network manager reports as local are kept for this server; the
			// address lists of the other servers are used as they are.
			if (network.isLocalHost(ipv4Array[ii]))
			{
				szMyIPv4s = szMyIPv4s + ipv4Array[ii];
				if (ii < (ipv4Array.length - 1))
				{
					szMyIPv4s = szMyIPv4s + "#";
				}
			}
		}
		otherServerPort[0] = mySelfServer.m_deviceport;
		retRunningIPList[0] = szMyIPv4s.split("#");
		int numRealServers = retRunningIPList[0].length;
		szDebug = "Server_1: " + szMyIPv4s + " Port:" + mySelfServer.m_deviceport + "; ";
		for (int i = 1; i < numOtherServers; i++) {
			ExchangeServerInfo esi;
			esi = (ExchangeServerInfo)otherServers[i-1];
			// A server with no running IPs gets port 0, which both later loops use to skip it.
			if (esi.getRunningIPList().length() == 0) {
				otherServerPort[i] = 0;
			}
			else
			{
				otherServerPort[i] = esi.m_deviceport;
				retRunningIPList[i] = esi.getRunningIPList().split("#");
				numRealServers += retRunningIPList[i].length;
			}
			szDebug = szDebug + "Server_" + (i+1) +": " + esi.getRunningIPList() + " Port:" + esi.m_deviceport + "; ";
		}

		DebugCenter.putDebug("Redundant CC Servers, " + szDebug, 2);
		int arraySize = numRealServers;

		int iPArrayLen[] = new int[arraySize];
		byte[][] iPArray = new byte[arraySize][];

		int vPosition = 0;
		for (int j = 0; j < numOtherServers; j++) {
			if (otherServerPort[j] != 0) {
				for (int k = 0; k < retRunningIPList[j].length; k++) {
					iPArrayLen[vPosition] = retRunningIPList[j][k].getBytes().length;
					iPArray[vPosition] = retRunningIPList[j][k].getBytes();
					vPosition++;
				}
			}
		}

		for (int ii = 0; ii < arraySize; ii++)
		{
			bufLen += 1 + iPArrayLen[ii] + 2;
		}
		buf = new byte[bufLen];
		vPosition = 0;

		//header: three zero bytes, then the number of IP addresses
		buf[vPosition++] = 0;
		buf[vPosition++] = 0;
		// myPort is never changed from 0, so this byte is always zero.
		buf[vPosition++] = (byte)((myPort) & 0xff);
		// The count is stored in one byte, so only its low 8 bits are sent.
		buf[vPosition++] = (byte)(numRealServers & 0xff);

		int m = 0;
		for (int j = 0; j < numOtherServers; j++) {
			if (otherServerPort[j] != 0) {
				for (int k = 0; k < retRunningIPList[j].length; k++) {
					buf[vPosition++] = (byte)(iPArrayLen[m] & 0xff);
					System.arraycopy(iPArray[m], 0, buf, vPosition, iPArrayLen[m]);
					vPosition += iPArrayLen[m];
					m++;
					// Port is big-endian: 5000 (0x1388) is written as 0x13, 0x88.
					buf[vPosition++] = (byte)((otherServerPort[j] >> 8) & 0xff);
					buf[vPosition++] = (byte)(otherServerPort[j] & 0xff);
				}
			}
		}
		return buf;
	}
	@Override
	public byte[] d2cGetRedundantCCServers(DeviceInformation dev)
	{
		// Unsupported model/firmware gets null; supported devices get the cached buffer, which
		// stays null until i2cSetRedundantCCServers has run once.
		if (!VersionManager.IsSupportRedundantCCServers(dev.getFamilyModelName(), dev.getFWVersion()))
		{
			return null;
		}
		else
		{
			return redundantCCServersBuf;
		}
	}

	@Override
	public Object[] g2cEnumerateCCServers() {
		Object[] gatewayServerList = null;
		int pos;
		GatewayCenter gc;
		if (network.szMyIPs != null)
		{
			// One enumerate request is sent per local address, spaced 100 ms apart, and the
			// replies collect in GatewayManager.
			for (pos=0;pos<network.szMyIPs.length;pos++)
			{
				gc = new GatewayCenter(network.szMyIPs[pos], 37213, 0);
				gc.enumerateServers();
				MyUtils.sleep(100);
			}
		}
		//wait for seconds
		MyUtils.sleep(5000);
		GatewayManager gm = GatewayManager.getInstance();
		gatewayServerList = gm.getOnlineGatewayServers();
		if (gatewayServerList != null) {
			int j;
			GatewayServerInfo gi;
			for (j=0;j<gatewayServerList.length;j++) {
				gi = (GatewayServerInfo) gatewayServerList[j];
				System.out.println((j+1) + ". " + "ServerName: " + gi.getName() + ", ServerIP: " + gi.getServerIP());
			}
		}
		//clear the list
		gm.clearOnlineGatewayServer();
		return gatewayServerList;
	}

	@Override
	public byte[] g2cGetLocalServerInfo() {
		//serialize the local server information

		ExchangeServerInfo myselfServer = exchangemanager.getLocalServerInfo();

		int offset = 0;
		int byteCount = 0;
		byte[] name=null, sversion=null, address=null, latitude=null, longitude=null, ipv6=null;
		byte[] ipv6_source;
		byte[] descrption = null;
		int nNameLength = 0, nDescriptionLength = 0, nAddressLength=0;
		int sVersionLength = 0, nLatitudeLength = 0, nLongitudeLength = 0;
		int nIPv6Length = 0;

		try {
			name = myselfServer.m_Name.getBytes("UTF-8");
			nNameLength = name.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		try {
			descrption = myselfServer.m_description.getBytes("UTF-8");
			nDescriptionLength = descrption.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		sversion = VersionManager.GetCCServerVersion().getBytes();
		sVersionLength = sversion.length;

		try {
			address = myselfServer.m_address.getBytes("UTF-8");
			nAddressLength = address.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		latitude = myselfServer.m_latitude.getBytes();
		nLatitudeLength = latitude.length;

		longitude = myselfServer.m_longitude.getBytes();
		nLongitudeLength = longitude.length;

		ipv6_source = myselfServer.m_IPv6.getBytes();
		ipv6 = ipv6_source;
		nIPv6Length = ipv6.length;

		// Fixed part is 31 bytes: id 8, IPv4 4, role 1, three ports 6, length fields
		// 2+2+1+2+1+1+1, map type 1 and proxy flag 1. g2cAddRemoteServerInfo reads the same
		// layout.
		byte[] writeIPbuf = new byte[8 + 4 + 1 + 6 + 2 + nNameLength + 2 + nDescriptionLength
		                  + 1 + sVersionLength + 2 + nAddressLength + 1 + nLatitudeLength
		                  + 1 + nLongitudeLength + 1 + 1 + 1 + nIPv6Length];

		// Exactly 8 bytes of the id are copied, so the id must encode to at least 8 bytes; any
		// extra bytes are dropped.
		System.arraycopy(myselfServer.m_ID.getBytes(), 0, writeIPbuf, offset, 8);
		offset += 8;

		try {
			// Only the first 4 address bytes are written, the IPv4 slot.
			System.arraycopy(InetAddress.getByName(myselfServer.m_IP).getAddress(),0,writeIPbuf,offset, 4);
			offset += 4;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}

		writeIPbuf[offset++] = (byte)(myselfServer.m_ServerRole & 0xff);
		byteCount = myselfServer.m_managerport;
		// Ports are written big-endian in 2 bytes: manager, https, then proxy.
		writeIPbuf[offset++] = (byte)((byteCount >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(byteCount & 0xff);

		byteCount = myselfServer.m_httpsport;
		writeIPbuf[offset++] = (byte)((byteCount >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(byteCount & 0xff);

		byteCount = myselfServer.m_proxyport;
		writeIPbuf[offset++] = (byte)((byteCount >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(byteCount & 0xff);

		writeIPbuf[offset++] = (byte)((nNameLength >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(nNameLength & 0xff);
		System.arraycopy(name, 0, writeIPbuf, offset, nNameLength);
		offset += nNameLength;

		writeIPbuf[offset++] = (byte)((nDescriptionLength >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(nDescriptionLength & 0xff);
		System.arraycopy(descrption, 0, writeIPbuf, offset, nDescriptionLength);
		offset += nDescriptionLength;

		// Version, latitude, longitude and IPv6 have 1-byte lengths, so only values up to 255
		// bytes keep a correct length. Name, description and address allow up to 65535 bytes.
		writeIPbuf[offset++] = (byte)(sVersionLength & 0xff);
		System.arraycopy(sversion, 0, writeIPbuf, offset, sVersionLength);
		offset += sVersionLength;

		writeIPbuf[offset++] = (byte)((nAddressLength >> 8) & 0xff);
		writeIPbuf[offset++] = (byte)(nAddressLength & 0xff);
		System.arraycopy(address, 0, writeIPbuf, offset, nAddressLength);
		offset += nAddressLength;

		writeIPbuf[offset++] = (byte)(nLatitudeLength & 0xff);
		System.arraycopy(latitude, 0, writeIPbuf, offset, nLatitudeLength);
		offset += nLatitudeLength;

		writeIPbuf[offset++] = (byte)(nLongitudeLength & 0xff);
		System.arraycopy(longitude, 0, writeIPbuf, offset, nLongitudeLength);
		offset += nLongitudeLength;

		writeIPbuf[offset++] = (byte)(myselfServer.m_maptype & 0xff);
		writeIPbuf[offset++] = (byte)(myselfServer.m_proxyflag & 0xff);

		writeIPbuf[offset++] = (byte)(nIPv6Length & 0xff);
		System.arraycopy(ipv6, 0, writeIPbuf, offset, nIPv6Length);
		offset += nIPv6Length;

		return writeIPbuf;
	}

	/*g2cAddRemoteServerInfo
	 * Parses remote server information and adds it to the online gateway server list
	 *
	 * Para:
	 *   addressIP   : 	IP address that get the data
	 *   buf		: 	The data that received
	 *
	 * Return:
	 *   none
	 */
	@Override
	public void g2cAddRemoteServerInfo(String addressIP, byte[] buf)
	{
		GatewayServerInfo gsi = new GatewayServerInfo();

		//ServerID
		int pos = 0;
		// The fixed 19 bytes (id, IPv4, role, three ports) are read outside the try, so a shorter
		// buffer throws to the caller.
		System.arraycopy(buf, pos, gsi.serverid, 0, 8);
		pos += 8;
		gsi.m_ID = new String(gsi.serverid);
		System.arraycopy(buf, pos, gsi.serverip_v4, 0, 4);
		gsi.m_IPv4 = MyUtils.getIPString(gsi.serverip_v4);
		pos += 4;

		// m_IP is the address the data came from, while m_IPv4 is the address the sender
		// advertised.
		gsi.m_IP = addressIP;
		try {
			gsi.serverip = InetAddress.getByName(addressIP).getAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}

		gsi.m_ServerRole = buf[pos++] & 0xFF;

		gsi.m_managerport = (int)ProtocolData.ntohs(buf, pos) & 0xFFFF;
		pos += 2;
		gsi.m_httpsport = (int)ProtocolData.ntohs(buf, pos) & 0xFFFF;
		pos += 2;
		gsi.m_proxyport = (int)ProtocolData.ntohs(buf, pos) & 0xFFFF;
		pos += 2;

		byte [] retData = null;
		try {
			// Position moves past the 2-byte length field even when getLNData returns null, so the
			// following fields stay aligned.
			retData = ProtocolData.getLNData(buf,pos,2,0xFFFF);
			pos += 2;
			if (retData!=null)
			{
				try {
					gsi.m_Name = new String(retData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pos += retData.length;
			}
			else
			{
				gsi.m_Name = "";
			}

			retData = ProtocolData.getLNData(buf,pos,2, 0xFFFF);
			pos += 2;
			if (retData!=null)
			{
				try {
					gsi.m_description = new String(retData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pos += retData.length;
			}
			else
			{
				gsi.m_description = "";
			}

			// Version has a 1-byte length and an upper limit of 128; a null result is replaced by
			// a placeholder.
			gsi.sversion = ProtocolData.getLNData(buf,pos,1, 128);
			pos+=1;
			if (gsi.sversion != null)
			{
				pos += gsi.sversion.length;
				gsi.szSVersion = new String(gsi.sversion);
			}
			else
			{
				gsi.szSVersion = "No Version Info";
				gsi.sversion = gsi.szSVersion.getBytes();
			}

			retData = ProtocolData.getLNData(buf,pos,2, 0xFFFF);
			pos += 2;
			if (retData != null)
			{
				try {
					gsi.m_address = new String(retData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pos += retData.length;
			}
			else
			{
				gsi.m_address = "";
			}

			int nlatitudelen = buf[pos++] & 0xFF;
			if (nlatitudelen > 0)
			{
				retData = new byte[nlatitudelen];
				System.arraycopy(buf, pos, retData, 0, nlatitudelen);
				pos += nlatitudelen;
				gsi.m_latitude = new String(retData);
			}
			else
			{
				gsi.m_latitude = "";
			}


			int nlongitudelen = buf[pos++] & 0xFF;
			if (nlongitudelen > 0)
			{
				retData = new byte[nlongitudelen];
				System.arraycopy(buf, pos, retData, 0, nlongitudelen);
				pos += nlongitudelen;
				gsi.m_longitude = new String(retData);
			}
			else
			{
				gsi.m_longitude = "";
			}

			gsi.m_maptype = buf[pos++]&0xFF;

			gsi.m_proxyflag = buf[pos++] & 0xFF;

			int nipv6len = buf[pos++]&0xFF;
			if (nipv6len > 0)
			{
				retData = new byte[nipv6len];
				System.arraycopy(buf, pos, retData, 0, nipv6len);
				gsi.m_IPv6 = new String(retData);
				pos +=nipv6len;
				// An IPv6 text that cannot be resolved throws into the catch below, and the server
				// is not added.
				gsi.serverip_v6 = InetAddress.getByName(gsi.m_IPv6).getAddress();
			}
			else
			{
				gsi.m_IPv6 = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		GatewayManager gm = GatewayManager.getInstance();
		gm.addOnlineGatewayServer(gsi);
	}
}
