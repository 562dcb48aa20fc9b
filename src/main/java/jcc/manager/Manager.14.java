package jcc.manager;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.auth.Macro_info;

public class Manager extends TimerTask implements MainEventListener {
    SessionManager      sessionmanager;
    MacroManager        macromanager;

    String szLocalServerID = "";

    @Override
    public int v2cLauncherKeepAlive(int uid) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)    return -1;
        return  0; // valid
    }

    @Override
    public int v2cLauncherRegister(int uid, Launcher launcher) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)        return -1;

        // The launcher takes the session's username before it is added.
        launcher.szName = Sess.getUsername();
        int  result = Sess.addLauncher (launcher);
        DebugCenter.putDebug("A CCLauncher Agent connected, uid="+uid+ " ("+launcher.remoteIP+" / "+launcher.remotePort+")", 3);
        return result;
    }

    @Override
    public Launcher v2cGetLauncher(int uid) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)     return null;
        Launcher laun   = Sess.getLauncher();
        if (laun == null) return null;
        return laun;
    }

    @Override
    public int i2cPassLauncherPara(int uid, int vid, String info) {
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)    return -1;

        Launcher laun   = Sess.getLauncher();
        if (laun == null) return -2;
        ViewerUser  ui  = (ViewerUser)laun.getSocketUser();
        // Returns 0 even when the launcher has no socket user and nothing is passed on.
        if  (ui  != null) ui.passInfo2Launcher(uid, vid, info);
        return 0;

    }

    @Override
    public byte[] i2cGetLauncherInfo(int uid, int vid, String info) {
        byte[]   result = null;
        Session  Sess   = sessionmanager.getSession(uid);
        if (Sess == null)    return null;

        Launcher laun   = Sess.getLauncher();
        if (laun == null) return null;

        ViewerUser  ui  = (ViewerUser)laun.getSocketUser();
        if  (ui  != null) result = ui.getLauncherInfo(uid, vid, info);
        return result;

    }

    @Override
    public int i2cViewerRegister(int uid, int vid, Viewer viewer) {
        Session  sess   = sessionmanager.getSession(uid);
        if (sess == null)        return -1;

        return sess.addViewer (vid, viewer);
    }

    @Override
    public Viewer v2cGetViewer(int uid,int vid) {
        Session  sess   = sessionmanager.getSession(uid);
        if (sess == null)     return null;
        Viewer   vi     = sess.getViewer(vid);
        if (vi == null)  return null;
        return vi;
    }

    @Override
    public void v2cViewerConnect(Viewer viewer) {
        Session sess  = sessionmanager.getSession(viewer.uid);
        if (sess != null) {
            // IPv6 is used only when present and not 4 bytes long, otherwise the IPv4 address is
            // used. The arrays are cloned so the viewer holds its own copy. With no session, the
            // viewer's address is left unchanged.
            if (sess.uip_v6 != null && sess.uip_v6.length != 4) {
                viewer.uip   = sess.uip_v6.clone();
                viewer.szUIP = sess.szUserIPv6;
            } else {
                viewer.uip   = sess.uip.clone();
                viewer.szUIP = sess.szUserIP;
            }
        }

        // Every active viewer in every session is told of the new viewer, along with this server's
        // ID.
        Object[]     sesss  = sessionmanager.getActiveSessions();
        if (sesss != null) {
            for (int i=0;i<sesss.length;i++){
                Object[] viewers=((Session)sesss[i]).getActiveViewers();
                if (viewers!=null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        if (ui != null) ui.informViewerConnect(viewer, szLocalServerID);
                    }
                }
            }
        }
        DebugCenter.putDebug("A CCViewer connected, uid="+viewer.uid+" vid="+viewer.vid+", (Username: "+viewer.szName+", IP: "+viewer.szUIP+")", 3);
    }


    @Override
    public UserPreference v2cGetViewerUserPreference(Viewer viewer) {
        // Language, ID duration and initial port are fixed. Only the display mode and scan
        // duration depend on the viewer. The result is also stored on the viewer.
        UserPreference oUserPref = new UserPreference();
        oUserPref.languageID = 1;
        oUserPref.displayMode = viewer.dispIDMode;
        oUserPref.idDuration = 3;
        oUserPref.scanDuration = AD4Manager.getInstance().GetUser_ScanDur(viewer.szName);

        oUserPref.initPortNum = 1;

        viewer.userPref = oUserPref;

        return oUserPref;
    }


    @Override
    public Object[] v2cGetViewerPortInfo(int uid, int vid, String did) {
        Session sess = sessionmanager.getSession(uid);
        if (sess == null)        return null;

        Viewer vi = sess.getViewer(vid);
        if (vi == null)          return null;

        // A DID of sixteen zeros requests all ports. Any other DID returns a one-element array.
        if (did.equals("0000000000000000")) { // all ports
            return vi.getAllPorts();
        }
        HashMap<String, PortInfo> pihash = new HashMap<String, PortInfo>();
        PortInfo pi = vi.getPortInfo(did);
        pihash.put(pi.szDID, pi);
        return pihash.values().toArray();
    }

    @Override
    public SecurityData  v2cGetViewerSecurityData(int uid, int vid, String did){
        Session  sess = sessionmanager.getSession(uid);
        if (sess==null)        return null;

        Viewer vi = sess.getViewer(vid);
        if (vi==null)          return null;

        PortInfo pi = vi.getPortInfo(did);
        if (pi == null)        return null;

        // An all-zero MAC string makes this return null before any device login.
        if (pi.szMac.equals("000000000000")) {
            return null;
        }


        byte[] mac = new byte[6];
        // Converts the 12 hex characters of szMac into the 6 bytes used for the device login and
        // parameter push.
        MyUtils.hexStringToBytes(pi.szMac, mac, 0, 12);
        SecurityData sd = vi.getSecurityData(pi.mac);
        // Security data is built only on the first request for this MAC. Later calls return the
        // cached entry without contacting the device again.
        if (sd == null) {
            String idbLocalserverId = getDBLocalServerID();
            DeviceInformation   devinfo = i2cLoginDevice4PLC (uid, idbLocalserverId, mac);
                if (devinfo == null){
                // On any failure the entry is removed, so the next request starts the login and
                // parameter push again.
                vi.removeSecurityData(mac);
                return null;
            }

            //debug log
            if (pi.iVCT == 1) {
                DebugCenter.putDebug("Viewer Info: VCT=1, FSIP="+pi.szFSIP+", FSPT="+pi.iFSPT, 2);
            }
            else if (pi.iVCT == 2) {
                DebugCenter.putDebug("Viewer Info: VCT=2, FSIP="+pi.szFSIP+", FSPT="+pi.iFSPT+
                                     ", SSIP="+pi.szSSIP+", SSPT="+pi.iSSPT, 2);
            }
            else if (pi.iVCT == 3) {
                DebugCenter.putDebug("Viewer Info: VCT=3, FSIP="+pi.szFSIP+", FSPT="+pi.iFSPT+
                                     ", SSIP="+pi.szSSIP+", SSPT="+pi.iSSPT+
                                     ", MSIP="+pi.szMSIP+", MSPT="+pi.iMSPT, 2);
            }


            int devtype = devinfo.getDeviceType();
            String szModal = devinfo.getModelName();
            sd=vi.setSecurityData(mac, devtype);
            if (devtype == 2) {
                sd.szConnectID=new String(devinfo.pi).trim();

                String szUAR = "";
                String szBPL = "";
                String szBTO = "";
                String szPAR = "";
                String szTOT = "0";
                Object[] allports = vi.getAllPorts();
                if (allports == null)  return null;
                String[] uar=null;
                for (int j=0;j<allports.length;j++) {
                    pi= (PortInfo) allports[j];
                    if (pi.szDID.equals(did)) {
                        // Fields are comma-separated. Index 3 is UAR, 4 is BTO, 5 is BPL and the
                        // optional 6 is PAR. If no port matches did, uar stays null and sd is
                        // returned without pushing parameters.
                        uar=pi.szUAR.split(",");
                        break;
                    }
                }

                if (uar != null && uar.length > 5) {
                    szUAR = uar[3];
                    // A non-numeric BTO field throws NumberFormatException here.
                    int iBTO = Integer.parseInt(uar[4]);
                    szBTO = ""+iBTO;
                    szBPL = uar[5];

                    // A BPL shorter than 16 characters returns sd without sending anything to the
                    // device.
                    if (szBPL.length() < 16) return sd;
                    if (uar.length > 6) szPAR = uar[6];

                    // Each parameter is a KEY=value line ending in a newline. TOT is always sent
                    // as 0.
                    String msg = "ID="+pi.szDID+"\n"+
                                 "CN="+sd.szConnectID+"\n"+
                                 "UN="+sess.getUsername()+"\n"+
                                 "UAR="+szUAR+"\n"+
                                 "TOT="+szTOT+"\n"+
                                 "BPL="+szBPL+"\n"+
                                 "BTO="+szBTO+"\n"+
				 		         "PAR="+szPAR+"\n";
                    DebugCenter.putDebug("Set Viewer Parameter to Device: "+msg.replace("\n", " "), 3);
                    int setdevst = i2cSetDeviceStatusByPLC(uid, idbLocalserverId, mac,
                                                           0, msg.getBytes(), null);

                    if (setdevst < 0) {
                        vi.removeSecurityData(mac);
                        return null;
                    }
                }
            } else if(szModal.equalsIgnoreCase("CS1708i")
                      ||szModal.equalsIgnoreCase("CS1716i")
                      ||szModal.equalsIgnoreCase("KN9008")
                      ||szModal.equalsIgnoreCase("KN9016")
                      ||szModal.equalsIgnoreCase("KH1508Ai")
					  ||szModal.equalsIgnoreCase("KH1516Ai")
                      ||szModal.equalsIgnoreCase("KL1508Ai")
                      ||szModal.equalsIgnoreCase("KL1516Ai")
                      ||szModal.equalsIgnoreCase("KN1001")
                ) {
                //多筆UAR
                String szUAR = "";
                Object[] allports = vi.getAllPorts();
                if (allports == null)  return null;
                // Builds one UAR string covering every port, for example ports A and B with UAR x
                // and y give "A:x#B:y#".
                for (int j=0;j<allports.length;j++) {
                    pi= (PortInfo) allports[j];
                    szUAR += pi.szDID+":"+pi.szUAR+"#";
                }
                // After the loop pi is the last port, so ID carries that port's DID, not
                // necessarily did.
                String msg = "ID="+pi.szDID+"\n"+
                             "CN="+sd.szConnectID+"\n"+
                             "PUB="+sd.szPublicKey+"\n"+
                             "PRI="+sd.szPrivateKey+"\n"+
                             "UN="+sess.getUsername()+"\n"+
                             "UAR="+szUAR+"\n"+
                             "TOT=0\n";

                // private key is masked in the log
                String logMsg = msg.replace("PRI="+sd.szPrivateKey+"\n", "PRI=***\n");
                // Only the log copy masks the private key. The message sent to the device still
                // contains it.
                DebugCenter.putDebug("Set Viewer Parameter to Device: "+logMsg.replace("\n", " "), 3);
                int setdevst = i2cSetDeviceStatusByPLC(uid, idbLocalserverId, mac, 0, msg.getBytes(), null);

                if (setdevst < 0) {
                    vi.removeSecurityData(mac);
                    return null;
                }
            } else {
                String msg = "ID="+pi.szDID+"\n"+
                             "CN="+sd.szConnectID+"\n"+
                             "PUB="+sd.szPublicKey+"\n"+
                             "PRI="+sd.szPrivateKey+"\n"+
                             "UN="+sess.getUsername()+"\n"+
                             "UAR="+pi.szUAR+"\n"+
                             "TOT=0\n";
                // private key is masked in the log
                String logMsg = msg.replace("PRI="+sd.szPrivateKey+"\n", "PRI=***\n");
                DebugCenter.putDebug("Set Viewer Parameter to Device: "+logMsg.replace("\n", " "), 3);
                int setdevst = i2cSetDeviceStatusByPLC(uid, idbLocalserverId, mac, 0, msg.getBytes(), null);

                if (setdevst < 0) {
                    vi.removeSecurityData(mac);
                    return null;
                }
            }
        } // Sd == null
        return  sd;
    }


    @Override
    public int v2cViewerKeepAlive(int uid, int vid) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess==null)    return -1;
        Viewer     vi=sess.getViewer(vid);
        if (vi==null) return -2;
        vi.refreshViewerTick();
        return  0; //valid
    }

    @Override
    public int v2cViewerDisconnect(int uid, int vid) {
        Session    sess   = sessionmanager.getSession(uid);
        if (sess==null)    return -1;
        Viewer     vi     = sess.getViewer(vid);
        if (vi==null)  return -2;

        // The connection ID is killed while the viewer is still registered. Other viewers are
        // informed only after it is removed.
        killConnectionIDbyViewer(sess, vi);
        sess.removeViewer (vid);

        Object[]   sesss  = sessionmanager.getActiveSessions();
        if (sesss!=null){
            for (int i=0;i<sesss.length;i++){
                Object[] viewers=((Session)sesss[i]).getActiveViewers();
                if (viewers!=null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui = (ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        if (ui != null) ui.informViewerDisconnect(uid, vid, szLocalServerID);
                    }
                }
            }
        }
        return  0;
    }

    @Override
    public int v2cViewerSetStatus(int uid, int vid, int status, String msg) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess==null)        return -1;
        Viewer     vi=sess.getViewer(vid);
        if (vi==null)          return  -2;
        // The busy status is stored on the viewer before every active viewer is informed.
        vi.setViewerBusy(status);
        Object[]   sesss  = sessionmanager.getActiveSessions();
        if (sesss!=null){
            for (int i=0;i<sesss.length;i++){
                Object[] viewers=((Session)sesss[i]).getActiveViewers();
                if (viewers!=null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        if (ui != null) ui.informViewerStatus(uid, vid, status, msg);
                    }
                }
            }
        }
        return  0;
    }

    @Override
    public int v2cViewerRepaintWindow(int uid, int vid, int screenWidth, int screenHeight) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess==null)    return -1;
        Viewer     vi=sess.getViewer(vid);
        if (vi==null)  return -2;

        Object[] viewers = sess.getActiveViewers();
        // Window positions follow the sorted order, with index j giving the slot and colmax coming
        // from the total viewer count.
        viewers = sess.insertionSort(viewers);
        if (viewers==null) return 0;

        int total = viewers.length;
        int colmax = MyUtils.getDisplayWindowNumber(total);

        for (int j=0; j<viewers.length; j++) {
            Viewer sview = (Viewer)viewers[j];
            sview.setViewerWindowPosition(colmax, j, screenWidth, screenHeight);
            ViewerUser ui = (ViewerUser)sview.getSocketUser();
            if (ui != null) ui.informViewerRepaint(sview, viewers.length);
        }
        return  0;
    }

    @Override
    public int v2cViewerMessageBoard(int uid, int vid, String msg, int toUID, int toVID, String toSVRID, byte[] data) {
        // Returns -1 if the target is on another server. Returns -2 if the local target session,
        // viewer or socket user is missing. Returns 0 only once the message has been handed to the
        // target.
        if (toSVRID.equals(szLocalServerID)) {
            Session sess = sessionmanager.getSession(toUID);
            if (sess != null) {
                Viewer vi = sess.getViewer(toVID);
                if (vi != null) {
                    ViewerUser ui = (ViewerUser)vi.getSocketUser();
                    if (ui != null) {
                        ui.informViewerMessage(uid, vid, msg, toUID, toVID, toSVRID, data);
                        return 0;
                    }
                }
            }
            return -2;
        } else {
            return -1;
        }
    }

    @Override
    public int v2cViewerSetPortStatus(int uid, int vid, int status, String szDID, String szMAC, int nParam, byte[] pdata) {
        // Broadcasts to all viewers without checking uid or vid, and always returns 0.
        Object[] sesss = sessionmanager.getActiveSessions();
       if (sesss!=null){
           for (int i=0;i<sesss.length;i++){
              Object[] viewers=((Session)sesss[i]).getActiveViewers();
              if (viewers!=null){
                  for (int j=0;j<viewers.length;j++){
                      ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                      if (ui != null) ui.informViewerPortStatus(uid, vid, status, szDID, szMAC, nParam, pdata);
                  }
              }
             }
       }
        return 0;
    }


    @Override
    public byte[] v2cGetSystemMacro(int uid, int vid) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess == null)        return null;
        Viewer vi = sess.getViewer(vid);
        if (vi == null)          return null;

        Object[] sysmacro = macromanager.getSystemMacros();
        if (sysmacro == null) {
            // With no macros the reply is just the 2-byte count, both bytes zero.
            byte[] results = new byte[2]; // macro count 0
            results[0] = 0;
            results[1] = 0;
            return results;
        }

        int idx = 0;
        int iTotal = 2;
        int[] iID = new int[sysmacro.length];
        int[] iNameLen = new int[sysmacro.length];
        int[] iContentLen = new int[sysmacro.length];
        byte[][] szName = new byte[sysmacro.length][];
        byte[][] byteContent = new byte[sysmacro.length][];
        int[] iType = new int[sysmacro.length];
        for (int i=0; i<sysmacro.length; i++) {
            Macro smacro = (Macro)sysmacro[i];
            iID[i] = smacro.mid;
            try {
                szName[i] = smacro.szName.getBytes("UTF-8");
                iNameLen[i] = szName[i].length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            iContentLen[i] = smacro.content.length;
            byteContent[i] = new byte[iContentLen[i]];
            System.arraycopy(smacro.content, 0, byteContent[i], 0, iContentLen[i]);
            iType[i] = smacro.type;
            // Per-macro size is 4 (id + name length) + name + 2 (content length) + content + 1
            // (type). For a 2-byte name and 3-byte content that is 12 bytes, so one macro gives 14
            // bytes with the count header.
            iTotal += 4+iNameLen[i]+2+iContentLen[i]+1;
        }

        // Layout, all integers big-endian: 2-byte macro count, then per macro a 2-byte id, 2-byte
        // name length, UTF-8 name, 2-byte content length, content, and a 1-byte type. Only the low
        // 16 bits of count, id and lengths and the low 8 bits of the type are written.
        byte[] results = new byte[iTotal]; //ID + NAME + CONTENT + iTYPE
        results[idx++] = (byte)((sysmacro.length>>8) & 0xff);
        results[idx++] = (byte)(sysmacro.length & 0xff);
        for (int i=0; i<sysmacro.length; i++) {
            results[idx++] = (byte)((iID[i]>>8) & 0xff);
            results[idx++] = (byte)(iID[i] & 0xff);
            results[idx++] = (byte)((iNameLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iNameLen[i] & 0xff);
            System.arraycopy(szName[i], 0, results, idx, iNameLen[i]);
            idx += iNameLen[i];
            results[idx++] = (byte)((iContentLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iContentLen[i] & 0xff);
            System.arraycopy(byteContent[i], 0, results, idx, iContentLen[i]);
            idx += iContentLen[i];
            results[idx++] = (byte)iType[i];
        }

        return results;
    }

    @Override
    public int v2cSetSystemMacro(int uid, int vid, int op, Macro macro) {
        Session sess = sessionmanager.getSession(uid);
        if (sess == null) return -1;
        Viewer vi = sess.getViewer(vid);
        if (vi == null)  return -2;
        // The in-memory macro list is changed first. A failed database write undoes it by removing
        // the macro again and returns -1. A negative newid skips the database write and the
        // broadcast.
        int newid = macromanager.setSystemMacro(op, macro);
        if (newid >= 0) {
        //資料庫更新同步化
        	Macro_info macro_info = new Macro_info();
        	macro_info.setMacroContent(macro.content);
        	macro_info.setMacroDescript(macro.szDescript);
        	macro_info.setMacroID(macro.szSysID);
        	macro_info.setMacroName(macro.szName);
        	macro_info.setMacroType(macro.type);

            if (AD4Manager.getInstance().SetSystemMacro(op,macro_info)<0) {
                DebugCenter.putDebug("Failed to set system macro to database, op="+op+" name="+macro.szName, 0);
                macromanager.removeSystemMacro(macro, macro);
                return -1;
            }
            // Only an add (op 0) takes the new id and reads the system ID back from macro_info
            // after the database call. For other ops a mismatched id is logged but still
            // broadcast.
            if (op == 0) {
                macro.mid = newid;
                macro.szSysID = macro_info.getMacroID();
            }
            else if (newid != macro.mid) {
                DebugCenter.putDebug("Viewer delete/update wrong system macro, name: "+macro.szName, 0);
            }
            Object[] sesss = sessionmanager.getActiveSessions();
            if (sesss == null)  return newid;

            for (int i=0;i<sesss.length;i++) {
                Object[] viewers = ((Session)sesss[i]).getActiveViewers();
                if(viewers != null){
                    for (int j=0;j<viewers.length;j++){
                        ViewerUser ui=(ViewerUser)((Viewer)viewers[j]).getSocketUser();
                        // Every connected viewer, including the sender, is told of the change
                        // along with the originating viewer.
                        if (ui != null) ui.informViewerSysMacroUpdate(vi, op, macro);
                    }
                }
            }
        }
        return newid;
    }

    @Override
    public byte[] v2cGetUserMacro(int uid, int vid) {
        Session    sess  = sessionmanager.getSession(uid);
        if (sess == null)        return null;
        Viewer vi = sess.getViewer(vid);
        if (vi == null)          return null;
        String username = sess.getUsername();
        Object[] usermacro = macromanager.getUserMacros(username);
        if (usermacro == null) {
            // With no macros for this user the reply is just the 2-byte count, both bytes zero.
            byte[] results = new byte[2]; // macro count 0
            results[0] = 0;
            results[1] = 0;
            return results;
        }

        int idx = 0;
        int iTotal = 2;
        int[] iID = new int[usermacro.length];
        int[] iNameLen = new int[usermacro.length];
        int[] iContentLen = new int[usermacro.length];
        byte[][] szName = new byte[usermacro.length][];
        byte[][] byteContent = new byte[usermacro.length][];
        int[] iType = new int[usermacro.length];
        for (int i=0; i<usermacro.length; i++) {
            Macro smacro = (Macro)usermacro[i];
            iID[i] = smacro.mid;
            try {
                szName[i] = smacro.szName.getBytes("UTF-8");
                iNameLen[i] = szName[i].length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            iContentLen[i] = smacro.content.length;
            byteContent[i] = new byte[iContentLen[i]];
            System.arraycopy(smacro.content, 0, byteContent[i], 0, iContentLen[i]);
            iType[i] = smacro.type;
            iTotal += 4+iNameLen[i]+2+iContentLen[i]+1;
        }

        // Same byte layout as the system macro reply: count, then id, name length, name, content
        // length, content and type per macro.
        byte[] results = new byte[iTotal]; //ID + NAME + CONTENT + iTYPE
        results[idx++] = (byte)((usermacro.length>>8) & 0xff);
        results[idx++] = (byte)(usermacro.length & 0xff);
        for (int i=0; i<usermacro.length; i++) {
            results[idx++] = (byte)((iID[i]>>8) & 0xff);
            results[idx++] = (byte)(iID[i] & 0xff);
            results[idx++] = (byte)((iNameLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iNameLen[i] & 0xff);
            System.arraycopy(szName[i], 0, results, idx, iNameLen[i]);
            idx += iNameLen[i];
            results[idx++] = (byte)((iContentLen[i]>>8) & 0xff);
            results[idx++] = (byte)(iContentLen[i] & 0xff);
            System.arraycopy(byteContent[i], 0, results, idx, iContentLen[i]);
            idx += iContentLen[i];
            results[idx++] = (byte)iType[i];
        }

        return results;
    }

}
