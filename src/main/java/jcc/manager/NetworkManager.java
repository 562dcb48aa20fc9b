package jcc.manager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jcc.config.api.CC1KServerConfig;

/**
 * This server's network: the addresses of its NICs (from java.net.NetworkInterface, loopback only
 * when there is no other) with their prefix lengths, the reachability tests built on them, and
 * the listening sockets for devices, the internal API, peer servers, viewers and the proxy.
 */
public class NetworkManager {
	private static NetworkManager instance = new NetworkManager();

	MainEventListener listener;
	MyServerSocket deviceserver, internalserver, exchangeserver, viewerserver;
	ProxyServer proxyserver;

	String[] szMyIPs;			// IPv4 addresses as text
	int[] myIPs;				// IPv4 addresses as ints
	int[] myPrefix;				// IPv4 prefix lengths
	byte[][] myIPs_v6;
	String[] szMyIPs_v6;
	int[] myPrefix_v6;
	int nicNumber = 0;

	public static NetworkManager getInstance() {
		return instance;
	}

	/**
	 * Reads the NICs again; returns the number of addresses found.
	 */
	public synchronized int loadNics() throws SocketException {
		ArrayList<InterfaceAddress> v4 = new ArrayList<InterfaceAddress>();
		ArrayList<InterfaceAddress> v6 = new ArrayList<InterfaceAddress>();
		nicNumber = collect(v4, v6, false);
		if (v4.isEmpty() && v6.isEmpty())
			nicNumber = collect(v4, v6, true);

		int n = v4.size();
		szMyIPs = new String[n];
		myIPs = new int[n];
		myPrefix = new int[n];
		for (int i = 0; i < n; i++) {
			byte[] b = v4.get(i).getAddress().getAddress();
			szMyIPs[i] = MyUtils.getIPString(b);
			myIPs[i] = ProtocolData.ntohi(b, 0);
			myPrefix[i] = v4.get(i).getNetworkPrefixLength();
		}
		n = v6.size();
		myIPs_v6 = new byte[n][];
		szMyIPs_v6 = new String[n];
		myPrefix_v6 = new int[n];
		for (int i = 0; i < n; i++) {
			InetAddress a = v6.get(i).getAddress();
			myIPs_v6[i] = a.getAddress();
			szMyIPs_v6[i] = stripScope(a.getHostAddress());
			myPrefix_v6[i] = v6.get(i).getNetworkPrefixLength();
		}
		return szMyIPs.length + szMyIPs_v6.length;
	}

	private int collect(ArrayList<InterfaceAddress> v4, ArrayList<InterfaceAddress> v6, boolean loopback) throws SocketException {
		int nics = 0;
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!ni.isUp() || ni.isLoopback() != loopback)
				continue;
			boolean used = false;
			for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
				if (ia.getAddress() instanceof Inet4Address)
					v4.add(ia);
				else if (ia.getAddress() instanceof Inet6Address)
					v6.add(ia);
				else
					continue;
				used = true;
			}
			if (used)
				nics++;
		}
		return nics;
	}

	private static String stripScope(String ip) {
		int p = ip.indexOf('%');
		return (p > 0) ? ip.substring(0, p) : ip;
	}

	public int getNicNumber() {
		return nicNumber;
	}

	/**
	 * Returns the number of address changes since the last loadNics (0 when nothing changed).
	 */
	public int localHostMonitor() {
		ArrayList<InterfaceAddress> v4 = new ArrayList<InterfaceAddress>();
		ArrayList<InterfaceAddress> v6 = new ArrayList<InterfaceAddress>();
		try {
			collect(v4, v6, false);
			if (v4.isEmpty() && v6.isEmpty())
				collect(v4, v6, true);
		} catch (SocketException e) {
			return 0;
		}
		String[] n4 = new String[v4.size()];
		for (int i = 0; i < n4.length; i++)
			n4[i] = MyUtils.getIPString(v4.get(i).getAddress().getAddress());
		String[] n6 = new String[v6.size()];
		for (int i = 0; i < n6.length; i++)
			n6[i] = stripScope(v6.get(i).getAddress().getHostAddress());
		return diff(szMyIPs, n4) + diff(szMyIPs_v6, n6);
	}

	private static int diff(String[] a, String[] b) {
		if (a == null || b == null)
			return (a == b) ? 0 : 1;
		int n = 0;
		for (String s : a)
			if (!Arrays.asList(b).contains(s)) n++;
		for (String s : b)
			if (!Arrays.asList(a).contains(s)) n++;
		return n;
	}

	/**
	 * True for an address of this server's NICs; loopback addresses are not counted.
	 */
	public boolean isLocalHost(String ip) {
		if (ip == null)
			return false;
		try {
			InetAddress a = InetAddress.getByName(stripScope(ip));
			if (a.isLoopbackAddress())
				return false;
			String text = stripScope(a.getHostAddress());
			return (szMyIPs != null && Arrays.asList(szMyIPs).contains(text))
					|| (szMyIPs_v6 != null && Arrays.asList(szMyIPs_v6).contains(text));
		} catch (Exception e) {
			return false;
		}
	}

	public int[] getMyIPs() {
		return myIPs;
	}

	public byte[][] getMyIPs_v4() {
		if (myIPs == null)
			return null;
		byte[][] r = new byte[myIPs.length][];
		for (int i = 0; i < myIPs.length; i++)
			r[i] = MyUtils.int2bytearray(myIPs[i]);
		return r;
	}

	public byte[][] getMyIPs_v6() {
		return myIPs_v6;
	}

	public String[] getMyLocalIP_v6() {
		return szMyIPs_v6;
	}

	public String getMyLocalIPv4() {
		if (szMyIPs == null || szMyIPs.length == 0)
			return "127.0.0.1";
		return szMyIPs[0];
	}

	/**
	 * The IPv4 address of the NIC that holds the given IPv6 address, else the first IPv4 address.
	 */
	public String getMyLocalIPv4(String ipv6) {
		try {
			InetAddress a = InetAddress.getByName(ipv6);
			NetworkInterface ni = NetworkInterface.getByInetAddress(a);
			if (ni != null)
				for (InetAddress x : Collections.list(ni.getInetAddresses()))
					if (x instanceof Inet4Address)
						return x.getHostAddress();
		} catch (Exception e) {
		}
		return getMyLocalIPv4();
	}

	/**
	 * True when dst is not in the subnet of this server's address local (IPv4).
	 */
	public boolean needProxyV4(byte[] local, byte[] dst) {
		if (local == null || dst == null || local.length != 4 || dst.length != 4)
			return true;
		int prefix = 24;
		int ip = ProtocolData.ntohi(local, 0);
		if (myIPs != null)
			for (int i = 0; i < myIPs.length; i++)
				if (myIPs[i] == ip)
					prefix = myPrefix[i];
		return !sameNet(local, dst, prefix);
	}

	/**
	 * True when dst is not in the subnet of this server's address local (IPv6).
	 */
	public boolean needProxyV6(byte[] local, byte[] dst) {
		if (local == null || dst == null || local.length != 16 || dst.length != 16)
			return true;
		int prefix = 64;
		if (myIPs_v6 != null)
			for (int i = 0; i < myIPs_v6.length; i++)
				if (Arrays.equals(myIPs_v6[i], local))
					prefix = myPrefix_v6[i];
		return !sameNet(local, dst, prefix);
	}

	private static boolean sameNet(byte[] a, byte[] b, int prefix) {
		for (int i = 0; i < a.length && prefix > 0; i++, prefix -= 8) {
			int mask = (prefix >= 8) ? 0xff : (0xff << (8 - prefix)) & 0xff;
			if ((a[i] & mask) != (b[i] & mask))
				return false;
		}
		return true;
	}

	/**
	 * A peer server that is not the master and is in none of this server's IPv4 subnets is
	 * reached through the master.
	 */
	public boolean needBridge(byte[] serverip, int role) {
		if (role == 0 || myIPs == null)
			return false;
		for (int i = 0; i < myIPs.length; i++)
			if (!needProxyV4(MyUtils.int2bytearray(myIPs[i]), serverip))
				return false;
		return true;
	}

	/**
	 * Proxy type for reaching dip from the server address the user came in on (sip, or sip_v6 for
	 * an IPv6 session): 0/3 direct, 1/4 through a proxy, 2/5 through this server's proxy port
	 * because proxyflag forces it (IPv4/IPv6).
	 */
	public ProxyParameter needProxy(byte[] sip, byte[] dip, byte[] sip_v6, byte[] dip_v6, int proxyflag) {
		ProxyParameter pp = new ProxyParameter();
		boolean v6 = false;
		if (sip_v6 != null && sip_v6.length == 16)
			for (byte b : sip_v6)
				if (b != 0) v6 = true;
		if (!v6)
			pp.proxytype = (proxyflag != 0) ? 2 : (needProxyV4(sip, dip) ? 1 : 0);
		else
			pp.proxytype = (proxyflag != 0) ? 5 : (needProxyV6(sip_v6, dip_v6) ? 4 : 3);
		return pp;
	}

	/**
	 * Opens the listeners; returns {device, exchange, proxy, viewer, 0, 0} with the port of each
	 * listener that failed to open (0 = open).
	 */
	public int[] init(MainEventListener listener) {
		this.listener = listener;
		CC1KServerConfig cfg = Main.getServerConfig();
		int[] status = new int[6];
		status[0] = resetDeviceService(cfg.m_wPort4Device) == 0 ? 0 : cfg.m_wPort4Device;
		status[1] = resetExchangeService(cfg.m_wPort4Admin) == 0 ? 0 : cfg.m_wPort4Admin;
		status[2] = resetProxyService(cfg.m_wPort4Proxy) == 0 ? 0 : cfg.m_wPort4Proxy;
		status[3] = resetViewerService(cfg.m_wPort4Viewer) == 0 ? 0 : cfg.m_wPort4Viewer;
		internalserver = open(internalserver, ManagerConstants.INTERNALSIDE, Main.getInternalConfig().m_wInternalMngrPort, false);
		return status;
	}

	/**
	 * Closing a listener frees its port only once its accept thread has left accept, so the new
	 * one binds after that thread has ended.
	 */
	private static void end(Thread t) {
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private MyServerSocket open(MyServerSocket old, int side, int port, boolean ssl) {
		if (old != null) {
			old.close();
			end(old.thread);
		}
		MyServerSocket s = new MyServerSocket(side, listener);
		try {
			if (s.init(port, ssl) < 0)
				return null;
		} catch (Exception e) {
			DebugCenter.putDebug("Failed to open listening socket, port=" + port + ": " + e, 0);
			return null;
		}
		(s.thread = new Thread(s)).start();
		return s;
	}

	public synchronized int resetDeviceService(int port) {
		deviceserver = open(deviceserver, ManagerConstants.DEVICESIDE, port, true);
		return (deviceserver == null) ? -1 : 0;
	}

	public synchronized int resetExchangeService(int port) {
		exchangeserver = open(exchangeserver, ManagerConstants.SERVERSIDE, port, true);
		return (exchangeserver == null) ? -1 : 0;
	}

	public synchronized int resetViewerService(int port) {
		viewerserver = open(viewerserver, ManagerConstants.VIEWERSIDE, port, true);
		return (viewerserver == null) ? -1 : 0;
	}

	/**
	 * The proxy relays raw bytes (the TLS of the user and the device runs through it), so it
	 * listens in plain TCP. Port 0 means no proxy.
	 */
	public synchronized int resetProxyService(int port) {
		if (proxyserver != null) {
			proxyserver.close();
			end(proxyserver.thread);
		}
		proxyserver = null;
		if (port == 0)
			return 0;
		ProxyServer s = new ProxyServer();
		try {
			if (s.init(port, false) < 0)
				return -1;
		} catch (Exception e) {
			return -1;
		}
		proxyserver = s;
		(s.thread = new Thread(s)).start();
		return 0;
	}

	public synchronized void close() {
		for (MyServerSocket s : new MyServerSocket[]{deviceserver, internalserver, exchangeserver, viewerserver})
			if (s != null)
				s.close();
		if (proxyserver != null)
			proxyserver.close();
		deviceserver = internalserver = exchangeserver = viewerserver = null;
		proxyserver = null;
	}
}
