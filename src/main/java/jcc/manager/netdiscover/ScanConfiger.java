/*
 * Mutable scan settings passed to DiscoverEngine, which also overwrites ipVersion and caches the
 * computed address list in ipList.
 */
package jcc.manager.netdiscover;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanConfiger {
    public int ttlNumber = 0;
    public String ipVersion = "IPv4";
    public String ccServerID = "";
    public String protocol = "";
    public int port = 0;
    public String startIP = "";
    public String endIP = "";
    public String username = "";
    public String password = "";
    public String loginnameField = "";
    public String passwordField = "";
    /**
     * Keys are exact address strings that the range builders skip.
     */
    public HashMap ipFilter = new HashMap();
    public ArrayList<String> ipList = null;
}
