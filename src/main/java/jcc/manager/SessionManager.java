/*
 * Keeps every active Session in an insertion-ordered map keyed by a boxed user ID and allows only
 * one super administrator at a time. addSession assigns the ID, fills in the session's address
 * fields and stores the session. removeSession drops it and frees the super-admin slot, and both
 * push the change to the SNMP agent's session table. The device removal methods walk all sessions
 * and drop any entry whose MAC hash matches the given device. All map access is synchronized on
 * the manager.
 */
package jcc.manager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SessionManager is a pool of all connected clients.
 */
public class SessionManager {

    /**
     * The key is the Integer uid; the LinkedHashMap makes getActiveSessions return sessions in
     * login order.
     */
    Map map = new LinkedHashMap();
    /**
     * The one logged-in session with user type 0xffff, or null.
     */
    Session superadmin = null;
    private SnmpAgent snmpagent; //SNMP 代理

    public SessionManager() {
        snmpagent = SnmpAgent.getInstance();
    }
    /**
     * The last ID handed out by generateUID; it starts at 0, so the first ID is 1.
     */
    int uid = 0;

    /**
     * Cycles through 1 to 65534, since 65535 wraps to 1; 65535 equals 0xffff, the key reserved for
     * the super administrator, so ordinary IDs never take it. It is not synchronized itself, but
     * addSession calls it under the manager lock.
     */
    int generateUID() {
        uid++;
        if (uid == 65535) {
            uid = 1;
        }
        return uid;
    }

    /**
     * Returns 2 when a super administrator is already logged in, leaving the map untouched;
     * otherwise it stores the session and returns 0.
     */
    synchronized int addSession(Session session) {
        Integer uid;
        if (session.ut == 0xffff) { // Super Administrator
            if (superadmin != null) {
                return 2; //repeat login
            } else {
                superadmin = session;
                uid = new Integer(0xffff);
            }
        } else {
            uid = new Integer(generateUID());
        }

        try {
                // Resolves the IPv6 strings to byte form; if either lookup throws, the exception
                // is printed, the rest of the block is skipped and the session is still
                // registered.
                session.sip_v6 = InetAddress.getByName(session.szServerIPv6).getAddress();
                session.uip_v6 = InetAddress.getByName(session.szUserIPv6).getAddress();

                session.szServerIP = MyUtils.getIPString(session.sip);
                session.szUserIP = MyUtils.getIPString(session.uip);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The session learns its own key before it is stored and announced to the SNMP agent.
        session.setUID(uid);
        map.put(uid, session);
        //更新SNMP会话表
        snmpagent.updateSessionTable();

        return 0;
    }

    /**
     * Frees the super-admin slot when the removed session holds it; an unknown uid leaves the map
     * as it is but still refreshes the SNMP table.
     */
    synchronized void removeSession(int uid) {
        Integer i = new Integer(uid);
        Session session = (Session) map.get(i);
        if (superadmin == session) {
            superadmin = null; /*release super admin mark*/
        }
        if (session != null) {
            map.remove(i);
        }
        //更新SNMP会话表
        snmpagent.updateSessionTable();
    }

    synchronized Session getSession(int uid) {
        Integer i = new Integer(uid);
        return (Session) map.get(i);
    }

    /**
     * Returns a snapshot array, or null when no session exists.
     */
    synchronized Object[] getActiveSessions() {
        if (map.size() == 0) {
            return null;
        }
        return map.values().toArray();
    }

    /**
     * For every session, removes each device in devs whose MAC hash equals that of info, using the
     * device's pi as the removal key; the loop runs over a snapshot array, so removing entries
     * does not disturb it.
     */
    synchronized void removeDevice(DeviceInformation info) {
        Object[] sessions = getActiveSessions();
        if (sessions == null) {
            return;
        }
        for (int i = 0; i < sessions.length; i++) {
            Session session = (Session) sessions[i];
            Object[] devices = session.getDevices();
            if (devices == null) {
                continue;
            }
            for (int j = 0; j < devices.length; j++) {
                DeviceInformation dev = (DeviceInformation) devices[j];
                String macFromInfo = MyUtils.calcHash(info.mac);
                String macFromDev = MyUtils.calcHash(dev.mac);
                if (macFromInfo.equals(macFromDev)) {
                    session.removeDevice(dev.pi);
                }
            }
        }
    }

    //PLC Devices
    synchronized void removePLCDevice(DeviceInformation info) {
        // Same matching as removeDevice, but over each session's PLC map, removing entries by MAC.
        Object[] sessions = getActiveSessions();
        if (sessions == null) {
            return;
        }
        for (int i = 0; i < sessions.length; i++) {
            Session session = (Session) sessions[i];
            Object[] devices = session.getPLCDevices();
            if (devices == null) {
                continue;
            }
            for (int j = 0; j < devices.length; j++) {
                DeviceInformation dev = (DeviceInformation) devices[j];
                String macFromInfo = MyUtils.calcHash(info.mac);
                String macFromDev = MyUtils.calcHash(dev.mac);
                if (macFromInfo.equals(macFromDev)) {
                    session.removePLCDevice(dev.mac);
                }
            }
        }
    }

    //Remote PLC Devices
    synchronized void removeRemotePLCDevice(DeviceInformation info) {
        // Same matching again, over each session's remote PLC map.
        Object[] sessions = getActiveSessions();
        if (sessions == null) {
            return;
        }
        for (int i = 0; i < sessions.length; i++) {
            Session session = (Session) sessions[i];
            Object[] devices = session.getRemotePLCDevices();
            if (devices == null) {
                continue;
            }
            for (int j = 0; j < devices.length; j++) {
                DeviceInformation dev = (DeviceInformation) devices[j];
                String macFromInfo = MyUtils.calcHash(info.mac);
                String macFromDev = MyUtils.calcHash(dev.mac);
                if (macFromInfo.equals(macFromDev)) {
                    session.removeRemotePLCDevice(dev.mac);
                }
            }
        }
    }

    /**
     * Forgets all sessions without touching superadmin or the SNMP table.
     */
    synchronized void close() {
        map.clear();
    }

    public static void main(String[] args) {
        final SessionManager mn = new SessionManager();
        mn.addSession(new Session());
        (new Thread(new Runnable() {

            public void run() {
                DebugCenter.putDebug("Close20");
                // The thread holds the manager's lock for five seconds; mn.close() below is
                // synchronized, so if the thread takes the lock first, close waits for it.
                synchronized (mn) {
                    DebugCenter.putDebug("Close2");
                    MyUtils.sleep(5000);
                    DebugCenter.putDebug("After Close2");
                    mn.map.clear();
                }
            }
        })).start();
        mn.close();
        HashMap mp = new HashMap();
        byte bf2[] = "key".getBytes();
        byte bf3[] = new byte[3];
        // Arrays use identity for equals and hashCode, so bf2 and bf3 are separate keys. The
        // second put of bf3 reuses its entry despite the changed contents, and the lookup with the
        // new array bf finds nothing, leaving obj null.
        mp.put(bf2, "KEY");
        bf3[0] = 'k';
        bf3[1] = 'e';
        bf3[2] = 'y';
        mp.put(bf3, "KEY");
        bf3[0] = 'k';
        bf3[1] = 'e';
        bf3[2] = 's';
        mp.put(bf3, "KEY");
        byte bf[] = new byte[3];
        bf[0] = 'k';
        bf[1] = 'e';
        bf[2] = 'y';
        Object obj = mp.get(bf);
    }
}
