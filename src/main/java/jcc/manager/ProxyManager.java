/*
 * Keeps one Proxy per device, keyed by a hash of the device MAC, inside a process-wide singleton.
 * It also hands those proxies listen ports and a share of a bandwidth budget. getProxy returns the
 * existing Proxy, or creates, initialises and starts a new one on its own thread. removeProxy and
 * close shut proxies down and drop them from the map. Every method that touches the map, the
 * bandwidth counter or the port cursor is synchronized on the manager, so their steps never
 * interleave.
 */
package jcc.manager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Vector;

import jcc.config.api.CC1KServerConfig;

/**
 * <p>generatePorts() Hole von einem Pool von Port-Nummern</p>
 */
public class ProxyManager {
	private static ProxyManager manager = new ProxyManager();
	HashMap map = new HashMap();
	CC1KServerConfig config;
	int proxyportfrom = 0, proxyportto = 0, totalports = 0;
	boolean closed = false;

	int leftbw;//bandwidth left in proxy manager

	Vector usedports;//used ports

	static ProxyManager getInstance(){
		return manager;
	}

	ProxyManager() {
		config = Main.getServerConfig();
		leftbw = 200;
	}

	/**
	 * Suchen Sie nach dieser MAC-Adresse Proxy bestehenden / create
	 */
	synchronized Proxy getProxy(DeviceInformation dev, byte[] ipc){

		// Two devices whose MACs give the same hash share one Proxy.
		Object hash = MyUtils.calcHash(dev.mac);
		//get proxy from stack
		Proxy p = (Proxy)(map.get(hash));
		if(p != null)
			return p;
		//can not get one, we create one
		p = new Proxy();
		// The Proxy is stored before init and start, but no other caller can reach the map until
		// this synchronized method returns.
		map.put(hash, p);

		p.init(dev, ipc);

		Thread t = new Thread(p);
		t.start();
		return p;
	}
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	/**
	 *
	 * BK aktualisieren
	 *
	 * @param bw - Bandbreite
	 * @return verbleibende Bandbreite, oder -1 wenn nicht genug
	 */
	synchronized int acquireBW(int bw){
		if(leftbw < bw)
			return -1;
		// Starting from 200, acquireBW(50) returns 150; a later acquireBW(200) returns -1 and
		// leaves leftbw at 150.
		leftbw -= bw;
		return leftbw;
	}
	/**
	 * BK aktualisieren
	 *
	 * @param bw - Bandbreite
	 */
	synchronized void releaseBW(int bw){
		leftbw += bw;
	}

	/**
	 * Proxy entfernen/löschen
	 * @param dev
	 */
	synchronized void removeProxy(DeviceInformation dev){
		Object hash = MyUtils.calcHash(dev.mac);
		//get proxy from stack
		Proxy p = (Proxy)(map.get(hash));
		if(p != null){
			p.close();
			map.remove(hash);
		}
	}

	synchronized void close(){
		int len = map.size();
		Object[] objs = map.values().toArray();
		for(int i=0; i<len; i++){
			Proxy p = (Proxy)objs[i];
			p.close();
		}
		map.clear();
	}

	synchronized int[] generatePorts(int appliedports, InetAddress ip){
		int[] ports = new int[appliedports];
		for(int i=0; i<appliedports; ){
			while(true){
				// The cursor wraps back to proxyportto - totalports when it reaches proxyportto;
				// with 5100 and 100 it cycles through 5000..5099, skipping any port that
				// listenPortConflictCheck reports as taken.
				if(proxyportfrom>=proxyportto)
					proxyportfrom=proxyportto-totalports;
	    		int proxyport = proxyportfrom++;
	    		if(MyUtils.listenPortConflictCheck(proxyport) == false){
	    			ports[i] = proxyport;
	    			break;
	    		}
			}
			i++;
		}
		return ports;
	}


	public static void main(String[] args){
		DeviceInformation dev = new DeviceInformation();
		dev.mac[0] = 0xa;
		dev.ip2 = new byte[4];
		dev.ip2[0] = 0xa;
		dev.ip2[1] = 0x0;
		dev.ip2[2] = 0x0;
		dev.ip2[3] = (byte)0xd7;

		dev.ip2[3] = 0x79;

		dev.lp = new int[3];
		dev.lp[0] = 80;
		dev.lp[1] = 443;
		dev.lp[2] = 9000;

		byte[] ipc = new byte[]{10,0,0,0x1c};
		ProxyManager pm = ProxyManager.getInstance();
		pm.getProxy(dev, ipc);

		MyUtils.sleep(10000); //sleep 10 seconds

		pm.close();
	}

}
