/*
 * Runs network discovery scans as a shared singleton: init loads the probe definitions and the
 * listener, then discoverByWebService expands a ScanConfiger range into one address list. It
 * either starts one WebDiscoverThread per address or hands the whole scan to a remote server found
 * through the listener. Local threads report back through addTarget2Result, which updates the
 * shared targets list and pending count under lock, while the caller polls that count for about
 * three minutes at most. Each target found gets the configured server ID, and the list returned is
 * the engine's own field, which the next scan clears.
 */
package jcc.manager.netdiscover;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jcc.manager.DebugCenter;
import jcc.manager.ExchangeServerInfo;
import jcc.manager.MainEventListener;
import jcc.manager.MyUtils;
import jcc.manager.UtilSend;

public class DiscoverEngine implements Serializable {
    private MainEventListener listener = null;
    private ArrayList<DiscoverProbe> discoverprobes = new ArrayList<DiscoverProbe>();
    /**
     * Result list for every scan, handed to callers as is, so its contents change when the next
     * scan clears it.
     */
    private ArrayList<TargetServer> targets = new ArrayList<TargetServer>();
    /**
     * Number of started threads that have not reported yet; the wait loop runs until it reaches
     * zero.
     */
    private int threadCount = 0;
    private Object lock = new Object();
    /**
     * Threads of the current scan; only a thread in this set can report, and clearing the set on
     * timeout turns late reports into no-ops.
     */
    private Set<Thread> scanThreads = new HashSet<Thread>();
    private String osName = "";
    private String jreVer = "";
    private static DiscoverEngine discoverengine = new DiscoverEngine();

    public static DiscoverEngine getInstance() {
        return discoverengine;
    }

    /**
     * Must run before a scan: it loads the probe definitions from net-discover-probes.xml and sets
     * the listener used to look up a remote server; without one the scan runs locally.
     */
    public void init(MainEventListener l) {
        // Uppercased so the WINDOWS XP substring test in discoverByWebService matches in any case;
        // both values go to every worker thread.
        this.osName = System.getProperty("os.name").toUpperCase();
        this.jreVer = System.getProperty("java.version");

        this.listener = l;
        discoverprobes = (new MySAXParser("net-discover-probes.xml")).getDiscoverProbes();
    }

    /**
     * Synchronized so only one scan at a time resets and fills the shared state; the caller blocks
     * until every thread reports or the wait limit passes.
     */
    public synchronized ArrayList<TargetServer> discoverByWebService(
        ScanConfiger configer) {
        threadCount = 0;
        targets.clear();

        String protocol = configer.protocol;
        String startIP = configer.startIP;
        int port = configer.port;

        // A colon after the first character selects IPv6, e.g. "fe80::1"; any other start address
        // is treated as IPv4.
        if (configer.startIP.indexOf(":") > 0) {
            configer.ipVersion = "IPv6";
        } else {
            configer.ipVersion = "IPv4";
        }

        ArrayList<String> targetIPs = null;

        // The computed list is written back to the configer, so later calls with the same object
        // reuse it and ignore changed range fields.
        if (configer.ipList == null) {
            if (configer.ipVersion.equalsIgnoreCase("IPv6")) {
                targetIPs = getTargetIPsByIPv6(configer);
            } else {
                targetIPs = getTargetIPs(configer);
            }

            configer.ipList = targetIPs;
        } else {
            targetIPs = configer.ipList;
        }

        if ((targetIPs != null) && (targetIPs.size() > 0)) {
            // With no listener, or no online server for ccServerID, the scan runs in this process;
            // otherwise the remote server does the probing.
            ExchangeServerInfo server = (listener == null) ? null : listener.i2cGetOnlineCCServerInfo(configer.ccServerID);

            if (server == null) {
                for (int i = 0; i < targetIPs.size(); i++) {
                    String ip = targetIPs.get(i);
                    // Each thread gets its own shallow copy of the probe list, so one thread
                    // changing its list does not touch the others, though the DiscoverProbe
                    // objects are shared.
                    ArrayList<DiscoverProbe> probes = (ArrayList<DiscoverProbe>) discoverprobes.clone();
                    WebDiscoverThread thread = new WebDiscoverThread(this,
                            protocol, ip, port, probes, osName, jreVer);
                    Thread t = new Thread(thread);

                    // Registered before start, so a thread that finishes at once is still
                    // recognised by addTarget2Result.
                    synchronized (lock) {
                        scanThreads.add(t);
                        threadCount++;
                    }
                    t.start();

                    if (osName.indexOf("WINDOWS XP") >= 0) {
                        MyUtils.sleep(1000);
                    }
                }

                int timeLapse = 0;

                // Polls every 500 ms; the limit of 361 ends the wait after 362 polls, about 181
                // seconds, even if threads are still running.
                while (threadCount > 0) {
                    MyUtils.sleep(500);
                    timeLapse++;

                    //This is for 3 minutes of overall scan time
                    if (timeLapse > 361) {
                        System.out.println("Discovery is over ............. " +
                            threadCount);

                        // Once the set is empty, any later report from a thread still running
                        // returns without changing the count or the targets.
                        synchronized (lock) {
                            scanThreads.clear();
                        }

                        break;
                    }
                }
            } else {
                targets = discoverAtRemoteCCServer(server, configer);
            }

            // Runs for both local and remote results, so every returned target carries the
            // configured server ID.
            for (int i = 0; i < targets.size(); i++) {
                TargetServer target = targets.get(i);
                target.setCCServerID(configer.ccServerID);
            }

            return targets;
        } else {
            // An invalid range yields an empty list here, because targets was cleared on entry;
            // null is never returned.
            return targets;
        }
    }

    /**
     * Each report from a thread of the current scan decrements the pending count even when target
     * is null, so a probe that finds
     * nothing still lets the wait loop finish.
     */
    public void addTarget2Result(TargetServer target) {
        synchronized (lock) {
            // Removal doubles as a once-only check: a thread missing from the set, whether
            // reporting twice or after the timeout cleared the set, is ignored.
            if (!scanThreads.remove(Thread.currentThread())) {
                return;
            }

            threadCount--;

            if (target != null) {
                targets.add(target);
            }
        }
    }

    /**
     * Builds IPv4 addresses by varying only the last octet and keeping the first three as prefix;
     * returns null for an empty start, a prefix that differs from endIP, or a bad range.
     */
    private ArrayList<String> getTargetIPs(ScanConfiger configer) {
        if ((configer.startIP == null) || (configer.startIP.length() == 0)) {
            return null;
        }

        int startPos = configer.startIP.lastIndexOf(".");
        int startNum = Integer.parseInt(configer.startIP.substring(startPos +
                    1));
        String prefix = configer.startIP.substring(0, startPos + 1);

        int endNum = 255;

        // ttlNumber counts addresses from the start and takes precedence over endIP: start .250
        // with ttl 3 gives .250 to .252, while ttl 10 sums past 255 and is clipped at .255.
        if (configer.ttlNumber > 0) {
            if ((startNum + configer.ttlNumber) > 255) {
                endNum = 255;
            } else {
                endNum = (startNum + configer.ttlNumber) - 1;
            }
        } else {
            if ((configer.endIP != null) && (configer.endIP.length() > 0)) {
                int endPos = configer.endIP.lastIndexOf(".");
                endNum = Integer.parseInt(configer.endIP.substring(endPos + 1));

                if (!prefix.equals(configer.endIP.substring(0, endPos + 1))) {
                    return null;
                }
            }
        }

        // Rejects reversed ranges and octets above 255; a non-numeric last octet has already
        // thrown NumberFormatException from parseInt.
        if ((startNum > endNum) || (startNum > 255) || (endNum > 255)) {
            return null;
        }

        ArrayList<String> ips = new ArrayList<String>();

        for (int i = startNum; i <= endNum; i++) {
            String ip = prefix + i;

            if (configer.ipFilter.containsKey(ip)) {
                continue;
            }

            ips.add(ip);
        }

        return ips;
    }

    /**
     * Same scheme for IPv6, with the last colon-separated group read as a hex number from 0 to
     * 65535.
     */
    private ArrayList<String> getTargetIPsByIPv6(ScanConfiger configer) {
        if ((configer.startIP == null) || (configer.startIP.length() == 0)) {
            return null;
        }

        int startPos = configer.startIP.lastIndexOf(":");
        // A start ending in a colon, such as "fe80::", leaves an empty group, and parseInt throws
        // NumberFormatException.
        int startNum = Integer.parseInt(configer.startIP.substring(startPos +
                    1), 16);
        String prefix = configer.startIP.substring(0, startPos + 1);

        int endNum = 65535;

        if (configer.ttlNumber > 0) {
            if ((startNum + configer.ttlNumber) > 65535) {
                endNum = 65535;
            } else {
                endNum = (startNum + configer.ttlNumber) - 1;
            }
        } else {
            if ((configer.endIP != null) && (configer.endIP.length() > 0)) {
                int endPos = configer.endIP.lastIndexOf(":");
                endNum = Integer.parseInt(configer.endIP.substring(endPos + 1),
                        16);

                if (!prefix.equals(configer.endIP.substring(0, endPos + 1))) {
                    return null;
                }
            }
        }

        if ((startNum > endNum) || (startNum > 65535) || (endNum > 65535)) {
            return null;
        }

        ArrayList<String> ips = new ArrayList<String>();

        for (int i = startNum; i <= endNum; i++) {
            // toHexString writes lowercase with no leading zeros, so start "fe80::0a" with ttl 2
            // builds "fe80::a" and "fe80::b"; ipFilter keys must use that form.
            String ip = prefix + Integer.toHexString(i);

            if (configer.ipFilter.containsKey(ip)) {
                continue;
            }

            ips.add(ip);
        }

        return ips;
    }

    /**
     * Sends the scan to a remote server's notifier over HTTPS and parses the reply into the shared
     * targets list; on a connection failure or a failed reply it returns that list unchanged,
     * which is empty after discoverByWebService cleared it.
     */
    private ArrayList<TargetServer> discoverAtRemoteCCServer(
        ExchangeServerInfo server, ScanConfiger configer) {
        String ipString = "";
        ArrayList<String> list = configer.ipList;

        for (int k = 0; k < list.size(); k++) {
            String ip = list.get(k);
            ipString += (ip + ";");
        }

        String line = configer.protocol + "#" + configer.startIP + "#" +
            configer.endIP + "#" + configer.port + "#" + configer.ttlNumber +
            "#" + ipString;
        String request = "";

        String ip = server.getServerIP();
        int port = server.getHttpsPort();
        UtilSend util = new UtilSend();

        String url = null;

        // IPv6 literals are bracketed so the port separator is unambiguous in the URL.
        if (ip.indexOf(":") > -1) {
            url = "https://[" + ip + "]" + ":" + port + "/ccadmin/notifier.srv";
        } else {
            url = "https://" + ip + ":" + port + "/ccadmin/notifier.srv";
        }

        int rc = util.initPostConnection(url);

        if (rc < 0) {
            System.out.println("Failed to post the request to remote server: " +
                ip + " : " + port);

            return targets;
        }

        String result = util.postDataRemote("type=10" + "&svrid=" +
                configer.ccServerID + "&scancfg=" + line);

        // A null or empty reply, or one containing Failed anywhere, counts as no targets.
        if ((result == null) || result.equals("") ||
                (result.indexOf("Failed") >= 0)) {
            DebugCenter.putDebug(
                "No target server is discovered from remote cc server: " + url,
                0);

            return targets;
        } else {
            // Records are separated by the DEL character (octal 177), and fields within a record
            // by '#'.
            String[] rs1 = result.split(String.valueOf('\177'));

            if ((rs1 == null) || (rs1.length <= 0)) {
                return targets;
            }

            for (int k = 0; k < rs1.length; k++) {
                String[] rs2 = rs1[k].split("#");

                // Records with fewer than eight fields are logged and skipped; any fields past the
                // eighth are ignored.
                if ((rs2 == null) || (rs2.length < 8)) {
                    DebugCenter.putDebug(
                        "Failed to parse the target server info from remote server: " +
                        url, 3);

                    continue;
                }

                // Fields 0 to 2 go to the constructor, then come protocol, address and three
                // ports; a non-numeric port field throws NumberFormatException out of the scan.
                TargetServer target = new TargetServer(rs2[0], rs2[1], rs2[2]);
                target.setProtocol(rs2[3]);
                target.setIP(rs2[4]);
                target.setPort(Integer.parseInt(rs2[5]));
                target.setHttpPort(Integer.parseInt(rs2[6]));
                target.setHttpsPort(Integer.parseInt(rs2[7]));
                targets.add(target);
            }

            return targets;
        }
    }

    /**
     * Manual test: runs a local scan, with no listener, of one IPv6 address over HTTPS on 443 and
     * prints what it finds.
     */
    public static void main(String[] args) {
        DiscoverEngine engine = new DiscoverEngine();
        engine.init(null);

        ScanConfiger configer = new ScanConfiger();

        configer.protocol = "https";

        configer.startIP = "2008:1:2:3:480:fce5:c32c:48ba";
        configer.endIP = "2008:1:2:3:480:fce5:c32c:48ba";

        configer.port = 443;

        ArrayList list = engine.discoverByWebService(configer);

        if ((list != null) && (list.size() > 0)) {
            System.out.println("Discover target list:");

            for (int i = 0; i < list.size(); i++) {
                TargetServer server = (TargetServer) list.get(i);
                System.out.println((i + 1) + ": " + server.getName() + " - " +
                    server.getProtocol() + "://" + server.getIP() + ":" +
                    server.getPort());
            }
        } else {
            System.out.println("I'm not feeling lucky today! No target is discovered.");
        }
    }
}
