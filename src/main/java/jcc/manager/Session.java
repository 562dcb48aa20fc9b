/*
 * Holds the state of one logged-in client connection: its addresses, login credentials and
 * timestamps, per-session device maps, launcher and viewer registries and a message board. Two
 * clocks drive expiry. refreshSession stamps activity, which isTimeout measures against the login
 * period. confirmSession stamps the liveness check, which isUnexpectedClosed measures against a
 * separate period. A zero period disables either check. Device, PLC and remote PLC maps are keyed
 * by a hash string of a byte array, so lookups by equal content find the same entry. Most
 * collection methods are synchronized on the session and return null, not an empty array, when
 * nothing is stored.
 */
package jcc.manager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Class Session maintains information of a user's connection and the
 * DeviceInformation instances attached to it.
 */
public class Session {
    byte[] sip = new byte[4]; /* JCC server IP, LAN users obtain IP from JCC */
    byte[] uip = new byte[4]; /* user IP in IPv4 format, WAN users try to use the fake IP */
    byte[] sip_v6 = new byte[16]; /* JCC server IP, LAN users obtain IP from JCC, IPv6 */
    byte[] uip_v6 = new byte[16]; /* user IP, in IPv6 format */

    /**
     * The string forms start empty; a non-empty szUserIPv6 or szServerIPv6 takes precedence over
     * the IPv4 bytes in getClientIP, getServerIP and toString.
     */
    String szServerIP = "";
    String szServerIPv6 = "";
    String szUserIP = "";
    String szUserIPv6 = "";

    int ut; /* user type */
    //in minutes
    private int tp; /* time period */
    /**
     * Minutes; setUnexpectedTP converts it to milliseconds in unexpectedtimeout.
     */
    private int untp; /*UnexpectedTimePeriod*/
    int lmt; /* login mode bit field */

    byte[] un;/* Username, can be UTF-8 format*/
    byte[] psw;/* user Password for re-login */
    int uid; /* user ID */
    int billingtype = 0; /* billing type */

    //yyyy/mm/dd hh:mm:ss
    byte[] lt = new byte[20]; /* login time */
    /**
     * Set in the constructor to the static sei array itself, so every session references the same
     * array instance.
     */
    byte[] ei; /* encryption information */

    // in seconds
    int it; /*user client side idle time*/

    String szServerID = "";

    /**
     * Milliseconds; 0 means isTimeout never reports expiry.
     */
    long timeout; /*负责超时登出*/
    /**
     * Wall-clock milliseconds of the last refreshSession call, also the base for
     * getSessionIdleTime.
     */
    long lastaccesstick;
    /**
     * Milliseconds compared against the time since lastconfirmtick; 0 disables isUnexpectedClosed.
     */
    long unexpectedtimeout;
    long lastconfirmtick;/* 负责异常退出*/

    /**
     * Boxed copy of uid set by setUID; it stays null until then, so getUID returns null for a
     * session not yet registered.
     */
    Integer ouid;

    /**
     * getMessageBoard returns this list directly, so callers receive the live list rather than a
     * copy.
     */
    ArrayList<MessageRecord> msglist = new ArrayList<MessageRecord>();
    /**
     * The last flag passed to appendOneMessage, reset to 0 whenever the board is read.
     */
    int newMsgFlag = 0;

    Calendar gmt;

    HashMap plcdevs = new HashMap();/*Device List, Key is hash of MAC Address, value is DeviceInformation*/
    /**
     * Remote PLC devices, keyed the same way as plcdevs by the hash of the MAC address.
     */
    HashMap rmtplcdevs = new HashMap();

    HashMap devs = new HashMap();/*Device List, Key is hash of pi*/
    HashMap rmtdevs = new HashMap();/*Remote Device List, Key is hash of pi*/

    /**
     * Kept in insertion order; getLauncher hands out the last element.
     */
    ArrayList<Launcher> launcherlist;
    /**
     * A LinkedHashMap keyed by the boxed uid given to addViewer, so values come back in insertion
     * order.
     */
    Map viewermap;

    /**
     * Pads a non-negative value to at least two digits for date and time fields: 7 gives "07", 12
     * gives "12", and 123 stays "123".
     */
    String fillInt(int v) {
        if (v < 10) {
            return "0" + v;
        } else {
            return "" + v;
        }
    }

    /**
     * Stamps the login time and starts both expiry clocks, so a new session counts as active and
     * confirmed from the moment it is created.
     */
    Session() {
        ei = sei; /*Key and algorithm for Encryption information*/
        gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the default time zone's calendar yields the
        // 19-character layout yyyy/MM/dd HH:mm:ss.
        String d = "" + cal.get(Calendar.YEAR) + "/" + fillInt(cal.get(Calendar.MONTH) + 1) + "/" + fillInt(cal.get(Calendar.DAY_OF_MONTH));
        d = d + " " + fillInt(cal.get(Calendar.HOUR_OF_DAY)) + ":" + fillInt(cal.get(Calendar.MINUTE)) + ":" + fillInt(cal.get(Calendar.SECOND));
        // Copies the 19 bytes into the 20-byte lt buffer; the last byte stays 0, and getLoginTime
        // reads only the first 19.
        System.arraycopy(d.getBytes(), 0, lt, 0, d.getBytes().length);
        refreshSession();/*初始化超时时间*/
        confirmSession();

        launcherlist = new ArrayList<Launcher>();
        viewermap = new LinkedHashMap();
    }

    /**
     * Stores both the primitive and the boxed form; SessionManager calls this with the key it
     * files the session under.
     */
    void setUID(Integer uid) {
        this.uid = uid;
        this.ouid = new Integer(uid);
    }

    Integer getUID() {
        return ouid;
    }

    int getuid() {
        return uid;
    }

    /**
     * Converts minutes to milliseconds for the inactivity timeout: tp = 30 gives 30 * 60 * 1000 =
     * 1,800,000 ms, and tp = 0 disables it.
     */
    public void setTP(int tp) {
        this.tp = tp;
        setTimeout(tp * 60 * 1000);
    }

    public int getTP() {
        return tp;
    }

    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Reports expiry only when a nonzero timeout has elapsed since the last refreshSession and no
     * viewer is registered, so any open viewer keeps the session alive however long it idles. For
     * example, a timeout of 1,800,000 ms, 1,900,000 ms since the last access and an empty viewer
     * map give true.
     */
    boolean isTimeout() {
        if (timeout == 0) {
            return false;
        }
        if (System.currentTimeMillis() - lastaccesstick > timeout) {
            // getActiveViewers returns null for an empty map, so both null and length zero count
            // as no viewers.
            Object viewerset[] = getActiveViewers();
            if (viewerset == null || viewerset.length == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Must be called on client activity; otherwise isTimeout counts from the last call, or from
     * construction.
     */
    void refreshSession() {
        lastaccesstick = System.currentTimeMillis();
    }

    /**
     * Feeds isUnexpectedClosed only; it does not reset the inactivity timer.
     */
    void confirmSession() {
        lastconfirmtick = System.currentTimeMillis();
    }

    /**
     * Same minutes-to-milliseconds conversion as setTP, applied to the liveness period: untp = 2
     * gives 120,000 ms.
     */
    public void setUnexpectedTP(int untp) {
        this.untp = untp;
        setUnexpectedTimeout(untp * 60 * 1000);
    }

    public int getUnexpectedTP() {
        return untp;
    }

    void setUnexpectedTimeout(int timeout) {
        this.unexpectedtimeout = timeout;
    }

    /**
     * True once more than unexpectedtimeout ms pass without a confirmSession call; unlike
     * isTimeout, open viewers do not hold it back.
     */
    boolean isUnexpectedClosed() {
        if (unexpectedtimeout == 0) {
            return false;
        }
        if (System.currentTimeMillis() - lastconfirmtick > unexpectedtimeout) {
            return true;
        }
        return false;
    }

    /**
     * Keyed by the hash of info.pi, so adding a device with the same pi replaces the earlier
     * entry.
     */
    synchronized void addDevice(DeviceInformation info) {
        String key = MyUtils.calcHash(info.pi);
        devs.put(key, info);
    }

    synchronized void removeDevice(byte[] pi) {
        String key = MyUtils.calcHash(pi);
        devs.remove(key);
    }

    synchronized DeviceInformation getDevice(byte[] pi) {
        String key = MyUtils.calcHash(pi);
        return (DeviceInformation) devs.get(key);
    }

    /**
     * Returns a snapshot array of the values, or null when the map is empty, so callers must check
     * for null.
     */
    synchronized Object[] getDevices() {
        if (devs.size() == 0) {
            return null;
        } else {
            return devs.values().toArray();
        }
    }

    /**
     * Sums getConnectionNumbers over a snapshot of devs and returns 0 when there are no devices;
     * two devices reporting 3 and 4 give 7.
     */
    int get2LevelConnectionNumber() {
        Object[] distributors = getDevices();
        if (distributors == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < distributors.length; i++) {
            DeviceInformation distributor = (DeviceInformation) distributors[i];
            int number = distributor.getConnectionNumbers();
            total += number;
        }
        return total;
    }

    int getDeviceNumber() {
        return devs.size();
    }

    /**
     * Whole seconds since the last refreshSession, truncated: 125,999 ms gives 125.
     */
    int getSessionIdleTime() {
        return (int) ((System.currentTimeMillis() - lastaccesstick) / 1000);
    }

    /**
     * Empties devs, plcdevs and rmtplcdevs; launchers, viewers and messages stay as they are.
     */
    void close() {
        devs.clear();
        plcdevs.clear();
        rmtplcdevs.clear();
    }

    //PLC Devices
    synchronized void addPLCDevice(DeviceInformation info) {
        // PLC devices are keyed by the hash of their MAC rather than pi, so a repeated MAC
        // replaces the previous entry.
        String key = MyUtils.calcHash(info.mac);
        plcdevs.put(key, info);
    }

    synchronized void removePLCDevice(byte[] mac) {
        String key = MyUtils.calcHash(mac);
        plcdevs.remove(key);
    }

    synchronized DeviceInformation getPLCDevice(byte[] mac) {
        String key = MyUtils.calcHash(mac);
        return (DeviceInformation) plcdevs.get(key);
    }

    /**
     * Returns null when the map is empty, like getDevices.
     */
    synchronized Object[] getPLCDevices() {
        if (plcdevs.size() == 0) {
            return null;
        } else {
            return plcdevs.values().toArray();
        }
    }

    int getPLCDeviceNumber() {
        return plcdevs.size();
    }

    //Remote PLC Devices
    synchronized void addRemotePLCDevice(DeviceInformation info) {
        // Uses the same MAC-hash keying as plcdevs, in a separate map for remote PLC devices.
        String key = MyUtils.calcHash(info.mac);
        rmtplcdevs.put(key, info);
    }

    synchronized void removeRemotePLCDevice(byte[] mac) {
        String key = MyUtils.calcHash(mac);
        rmtplcdevs.remove(key);
    }

    synchronized DeviceInformation getRemotePLCDevice(byte[] mac) {
        String key = MyUtils.calcHash(mac);
        return (DeviceInformation) rmtplcdevs.get(key);
    }

    synchronized Object[] getRemotePLCDevices() {
        if (rmtplcdevs.size() == 0) {
            return null;
        } else {
            return rmtplcdevs.values().toArray();
        }
    }

    int getRemotePLCDeviceNumber() {
        return rmtplcdevs.size();
    }

    /**
     * Decodes un as UTF-8; every JVM supports UTF-8, so the catch branch, which would leave the
     * result null, is not reached in practice.
     */
    public String getUsername() {
        String uname = null;
        try {
            uname = new String(un, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return uname;
    }

    /**
     * Decodes psw the same way getUsername decodes the name.
     */
    public String getPassword() {
        String password = null;
        try {
            password = new String(psw, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return password;
    }

    /**
     * Prefers a non-empty IPv6 string; otherwise it formats the four uip bytes through
     * MyUtils.getIPString.
     */
    public String getClientIP() {
        if ((null != szUserIPv6) && (szUserIPv6.length() > 0)) {
            return this.szUserIPv6;
        } else {
            return MyUtils.getIPString(this.uip);
        }
    }

    /**
     * Same IPv6-first rule as getClientIP, applied to the server address.
     */
    public String getServerIP() {
        if ((null != szServerIPv6) && (szServerIPv6.length() > 0)) {
            return this.szServerIPv6;
        } else {
            return MyUtils.getIPString(this.sip);
        }
    }

    public int getBillingType() {
        return this.billingtype;
    }

    /**
     * Reports the username and the client address, chosen by the same IPv6-first rule as
     * getClientIP.
     */
    public String toString() {
        String ipstr = "";
        String str = "(Username: " + getUsername() + ", IP: ";
        if ((null != szUserIPv6) && (szUserIPv6.length() > 0)) {
            ipstr = szUserIPv6;
        } else {
            ipstr = MyUtils.getIPString(this.uip);
        }
        return str + ipstr + ")";
    }


    // Console显示用Console Information Display
    public int getUserType() {
        return ut;
    }

    /**
     * The console shows the uid assigned by the session manager as the session ID.
     */
    public int getSessionID() {
        return uid;
    }

    /**
     * Decodes the name the same way as getUsername.
     */
    public String getUserName() {
        String uname = null;
        try {
            uname = new String(un, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return uname;
    }

    /**
     * Reads the 19-character timestamp written by the constructor and leaves out the trailing zero
     * byte of lt.
     */
    public String getLoginTime() {
        return new String(lt, 0, 19);
    }

    /**
     * Formats the current local time in the same layout as the login time; nothing is recorded, so
     * each call returns the time of that call.
     */
    public String getLogoutTime() {
        gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance();
        String d = "" + cal.get(Calendar.YEAR) + "/" + fillInt(cal.get(Calendar.MONTH) + 1) + "/" + fillInt(cal.get(Calendar.DAY_OF_MONTH));
        d = d + " " + fillInt(cal.get(Calendar.HOUR_OF_DAY)) + ":" + fillInt(cal.get(Calendar.MINUTE)) + ":" + fillInt(cal.get(Calendar.SECOND));

        return d;
    }

    /**
     * Formats the client-reported idle seconds in it as HH:MM:SS without wrapping hours at 24; a
     * value of -1 yields "N/A".
     */
    public String getIdleTime() {
        int hour;
        int min;
        int sec;

        if (it == -1) {
            return "N/A";
        } else {
            int roundIdle;
            // Splits off whole days first and adds them back as 24 hours each: it = 90061 gives 1
            // day and a remainder of 3661, so hour = 1 + 24 = 25; the 61 seconds left give min 1
            // and sec 1, so the result is "25:01:01".
            roundIdle = it / (24 * 60 * 60);

            int Idle = it;
            int res = roundIdle * 24 * 60 * 60;

            Idle = Idle - res;
            roundIdle = Idle / (60 * 60);
            hour = roundIdle + 24 * (it / (24 * 3600));
            res = roundIdle * 60 * 60;

            Idle = Idle - res;
            roundIdle = Idle / 60;
            min = roundIdle;
            res = roundIdle * 60;
            sec = Idle - res;
        }

        // Each part is zero-padded to two digits; hours of 100 or more simply print with three
        // digits.
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMin = min < 10 ? "0" + min : "" + min;
        String strSec = sec < 10 ? "0" + sec : "" + sec;

        return strHour + ":" + strMin + ":" + strSec;
    }

    public String getServerID() {
        return szServerID;
    }

    /* 客户应用启动器代理服务的相关处理*/
    synchronized int addLauncher(Launcher launcher) {
        // Returns the launcher's own uid, not its position in the list.
        launcherlist.add(launcher);
        System.out.println("Add launcher agent remote port: " + launcher.remotePort);
        return launcher.uid;
    }

    /**
     * Returns the most recently added launcher without removing it, or null when none is
     * registered.
     */
    synchronized Launcher getLauncher() {
        if (launcherlist.size() == 0) {
            return null;
        } else {
            int index = launcherlist.size() - 1;
            Launcher launcher = launcherlist.get(index);
            System.out.println("Get launcher agent remote port: " + launcher.remotePort);
            return launcher;
        }
    }

    /**
     * Rebuilds the list, keeping every launcher whose remotePort differs from port, so all entries
     * on that port are dropped; matching uses the port alone.
     */
    synchronized void removeLauncher(int id, int port) {
        ArrayList tmplauncherlist = new ArrayList();
        for (int i = 0; i < launcherlist.size(); i++) {
            Launcher launcher = launcherlist.get(i);
            if (launcher.remotePort == port) {
                System.out.println("Remove launcher agent, remote port: " + port);
            } else {
                tmplauncherlist.add(launcher);
            }
        }
        launcherlist = tmplauncherlist;
    }

    /* 远程桌面应用程序代理服务的相关处理*/
    int vid = 0;

    /**
     * Cycles through 1 to 65534, because 65535 is replaced by 1; it is not synchronized itself,
     * but addViewer calls it under the session lock.
     */
    int generateVID() {
        vid++;
        if (vid == 65535) {
            vid = 1;
        }
        return vid;
    }

    /**
     * Files the viewer under the caller's uid and gives it a fresh indexID for ordering. A second
     * viewer with the same uid replaces the first, and the key keeps its original insertion
     * position in the LinkedHashMap.
     */
    synchronized int addViewer(int uid, Viewer viewer) {
        Integer key = new Integer(uid);
        viewer.setVID(key);
        viewer.indexID = generateVID();
        viewermap.put(key, viewer);
        return key;
    }

    synchronized Viewer getViewer(int uid) {
        Integer key = new Integer(uid);
        return (Viewer) viewermap.get(key);
    }

    /**
     * Removing a uid that is not present does nothing.
     */
    synchronized void removeViewer(int uid) {
        Integer key = new Integer(uid);
        Viewer viewer = (Viewer) viewermap.get(key);
        if (viewer != null) {
            viewermap.remove(key);
        }
    }

    /**
     * Returns a snapshot array in insertion order, or null when no viewer is registered; isTimeout
     * depends on this.
     */
    public synchronized Object[] getActiveViewers() {
        if (viewermap.size() == 0) {
            return null;
        } else {
            return viewermap.values().toArray();
        }
    }

    /**
     * Sorts the given array in place by ascending indexID and returns the same array. Equal
     * indexIDs keep their order because only strictly greater elements shift: indexIDs 5, 2, 7
     * become 2, 5, 7. Every element must be a Viewer.
     */
    public synchronized Object[] insertionSort(Object[] values) {
        int in, out;
        int nElems = values.length;
        Viewer temp;

        for (out = 1; out < nElems; out++) {
            temp = (Viewer) values[out];
            in = out;
            while (in > 0 && ((Viewer) values[in - 1]).indexID > temp.indexID) {
                values[in] = values[in - 1];
                --in;
            }
            values[in] = temp;
        }

        return values;
    }

    /**
     * Adds to the board and overwrites the new-message flag with the caller's value.
     */
    public synchronized void appendOneMessage(MessageRecord message, int flag) {
        msglist.add(message);
        newMsgFlag = flag;
    }

    /**
     * Reading clears the flag to 0; the returned list is the live field, so later appends show up
     * in it.
     */
    public synchronized ArrayList<MessageRecord> getMessageBoard() {
        newMsgFlag = 0;
        return msglist;
    }

    /**
     * Clearing the board does not reset newMsgFlag.
     */
    public synchronized void clearMessageBoard() {
        msglist.clear();
    }

    public synchronized int getNewMessageFlag() {
        return newMsgFlag;
    }

    /**
     * A single static array that every session shares as ei.
     */
    static private byte[] sei = new byte[128]; /* placeholder key */
}
