/*
 * Wraps a CC1KClientApi client in request methods that each send one command, check the reply
 * bytes and cache the decoded fields for later getter calls. Every request method first requires
 * getApiStatus() to return 0, then reads the first ByteBuffer of the returned list, where most
 * methods treat byte 2 as a status code. Failures come back as negative codes such as -1, -3 or
 * -4. Session enumeration and the unregistered-device list keep their reply data so that indexed
 * getters can parse single records on demand. Those getters only reflect the most recent enumerate
 * or list call.
 */
package jcc.mngapi;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;

public class ManagerAPIBean
  implements Serializable
{
	/**
	 * Byte length of the server ID fields. buildDevLst, GetUnregisterDevice_SVID and
	 * LoginDeviceDirectAccess use it when they cut records.
	 */
	public static final int SVIDSIZE = 8;
  /**
   * These four licence values are overwritten with defaults at the start of each
   * ValidateUserLicence call, before any reply is read.
   */
  private int licenceNum = 0;
  private int licenceStatus = 0;
  private int sessionNum = 0;
  private int connectionNum = 0;
  private int iUserID = 0;
  private String szUserServerID = null;
  private int iDevStatus;
  private int iDevType;
  private int iDownPort;
  private String szDevIP;
  private String szModelName;
  private int iDevAType;
  private int iDevAPort;
  private String szManagerIP;
  private int iManagerPort;
  private String szDevServerID = null;
  private String szDeviceURL;
  private String szDevName;
  private String szDevUPTime;
  private String szDevOID;
  private String szDevDescript;
  /**
   * Set only by getSessionCount. Every indexed session getter uses it as the upper bound for idx.
   */
  private int iSessionCount;
  private String szDevTmpPI;
  private String szDevTmpDIR;
  private String szDevTmpUPC;
  private String szDevTmpUSC;
  private String szViewerDIP;
  private String szViewerFSIP;
  private int viewerFSPT;
  private String szViewerSSIP;
  private int viewerSSPT;
  private int serverrunningrole;
  private String szDirectWebSVID;
  private String szDirectWebURL;
  int iUPCount;
  String szUPData;
  /**
   * Raw reply buffers from the last EnumerateSession that returned status 0. Any other outcome
   * sets it to null, which makes the session getters return their empty value.
   */
  private ArrayList enumList;
  /**
   * One wrapped buffer per complete device record, rebuilt by buildDevLst. The
   * GetUnregisterDevice_* getters index into this list.
   */
  private ArrayList devLst;
  public CC1KClientApi manageApi = new CC1KClientApi();

  /**
   * Points the client at the internal manager address from the configuration, or at the loopback
   * address on port 60000 when no configuration is returned.
   */
  public ManagerAPIBean()
  {
    CC1KInternalConfig ic = CC1KConfigApi.GetInternalConfig();
    if (ic == null)
    {
      this.manageApi.setIP("127.0.0.1");
      this.manageApi.setPort(60000);
    } else {
      this.manageApi.setIP(ic.m_szInternalMngrIP);
      this.manageApi.setPort(ic.m_wInternalMngrPort);
    }
  }

  /**
   * After the 5/0/5/5 defaults are stored, a missing reply or one under 10 bytes returns -1 and
   * leaves those defaults for the getters. Byte 3 is stored as a signed byte, so 0xFF becomes -1.
   * The three counts are big-endian 16-bit values at bytes 4-5, 6-7 and 8-9. For example,
   * 0x00,0x0A at bytes 4-5 gives licenceNum 10, which is also the return value.
   */
  public int ValidateUserLicence()
  {
    if (getApiStatus() != 0) {
      return -1;
    }
    this.licenceNum = 5;
    this.licenceStatus = 0;
    this.sessionNum = 5;
    this.connectionNum = 5;
    ArrayList alst = this.manageApi.D_ValidateUserLicence();
    if (alst == null) {
      return -1;
    }
    ByteBuffer o = (ByteBuffer)alst.get(0);
    if (o.array().length < 10) {
      return -1;
    }
    this.licenceStatus = o.array()[3];
    this.licenceNum = b2int(o.array()[4], o.array()[5]);
    this.sessionNum = b2int(o.array()[6], o.array()[7]);
    this.connectionNum = b2int(o.array()[8], o.array()[9]);

    return this.licenceNum;
  }

  public int getLicenceStatus()
  {
    return this.licenceStatus;
  }

  public int getSessionNum() {
    return this.sessionNum;
  }

  public int getConnNum() {
    return this.connectionNum;
  }

  public int getLicenceNum() {
    return this.licenceNum;
  }

  /**
   * iUserID is set to 1 before the request, so getUserID returns 1 after any failure. The reply
   * must be at least 13 bytes. With status 0, bytes 3-4 give the user ID and bytes 5-12 become the
   * 8-character server ID in the platform default charset. A non-zero status returns -2.
   */
  public int LoginSuccessInform(int clienttype, int role, int uuid, String username, String password, String clientIP, String serverID, int supuserport)
  {
    if (getApiStatus() != 0) {
      return -1;
    }
    this.iUserID = 1;
    ArrayList alst = this.manageApi.D_LoginSuccessInform(clienttype, role, serverID, clientIP, uuid, username, password, supuserport);
    if (alst == null) {
      return -1;
    }
    ByteBuffer o = (ByteBuffer)alst.get(0);
    if (o.array().length < 13) {
      return -1;
    }

    if (o.array()[2] == 0) {
      this.iUserID = b2int(o.array()[3], o.array()[4]);
      this.szUserServerID = new String(o.array(), 5, 8);
      return this.iUserID;
    }
    return -2;
  }

  public int getUserID()
  {
    return this.iUserID;
  }

  public String getUserServerID() {
    return this.szUserServerID;
  }

  /**
   * Reply layout: a zero-terminated server ID in bytes 3-34, an IPv4 address in 35-38, a port in
   * 39-40, a scheme flag at 41 and the session-string length at 42. The session string starts at
   * 43 and is followed by a one-byte length and then the transaction string. The length checks are
   * staged so that each length byte is read only after it is known to exist. For example, a
   * session length of 5 puts the transaction length at byte 48 and needs at least 49 plus that
   * length bytes. The method returns 1 on success, -3 for no reply and -1 otherwise.
   */
  public int DeviceLogin(int devid, String loginname, String loginpasswd, String viewerIP, String serviceID, int policy)
  {
    if (getApiStatus() != 0)
      return -1;
    int ip1;
    int ip2;
    int ip3;
    int ip4;
    int port;
    ArrayList alst = this.manageApi.D_DeviceLogin(devid, loginname, loginpasswd, viewerIP, serviceID, policy);
    if (alst == null) return -3;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length < 3) return -1;
    if (a.array()[2] != 0) return -1;
    if (a.array().length < 44) return -1;
    int lenviewer_session = a.array()[42] & 0xFF;
    if (a.array().length < 44 + lenviewer_session) return -1;
    int lenviewer_txn = a.array()[(43 + lenviewer_session)] & 0xFF;
    if (a.array().length < 44 + lenviewer_session + lenviewer_txn) return -1;
    ip1 = a.array()[35] & 0xFF;
    ip2 = a.array()[36] & 0xFF;
    ip3 = a.array()[37] & 0xFF;
    ip4 = a.array()[38] & 0xFF;
    port = b2int(a.array()[39], a.array()[40]);
    String paraViewerSession = new String(a.array(), 43, lenviewer_session);
    String paraViewerTxn = new String(a.array(), 43 + lenviewer_session + 1, lenviewer_txn);
    // The scan stops at the first zero byte or at byte 35, so the server ID is at most 32 bytes.
    int i = 3;
    while ((i < 35) && (a.array()[i] != 0)) i++;
    String paraServerID = new String(a.array(), 3, i - 3);
    // Scheme flag 1 gives https and 0 gives http. Any other value leaves only the path parts that
    // follow.
    if (a.array()[41] == 1)
      this.szDeviceURL = ("https://" + ip1 + "." + ip2 + "." + ip3 + "." + ip4 + ":" + port);
    else if (a.array()[41] == 0)
      this.szDeviceURL = ("http://" + ip1 + "." + ip2 + "." + ip3 + "." + ip4 + ":" + port);
    else {
      this.szDeviceURL = "";
    }
    // Policy 1 appends the session string, server ID and transaction string. Policy 0 appends only
    // the transaction string, and any other policy appends nothing.
    if (policy == 1)
      this.szDeviceURL += paraViewerSession + paraServerID + paraViewerTxn;
    else if (policy == 0)
      this.szDeviceURL += paraViewerTxn;
    else {
      this.szDeviceURL += "";
    }
    return 1;
  }

  public String getDeviceURL()
  {
    return this.szDeviceURL;
  }

  /**
   * Status 0 keeps the whole reply list and returns the parsed record count. Status 1 clears the
   * list and returns 0. Any other status clears it and returns -1.
   */
  public int EnumerateSession(int type, int nums, String setting)
  {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_ActiveSessionInfo(type, nums, setting);
    if (alst == null) return -3;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length < 3) return -1;
    if (a.array()[2] == 0) {
      this.enumList = alst;
      return getSessionCount();
    }if (a.array()[2] == 1) {
      this.enumList = null;
      return 0;
    }
    this.enumList = null;
    return -1;
  }

  /**
   * Counts records by asking getSession for index 0, 1, 2 and so on until it returns null. Each of
   * those calls reassembles the full payload. When enumList is null the method returns -1 and
   * leaves iSessionCount at its old value.
   */
  public int getSessionCount()
  {
    if (this.enumList == null)
      return -1;
    this.iSessionCount = 0;
    while (getSession(this.enumList, this.iSessionCount) != null) {
      this.iSessionCount += 1;
    }
    return this.iSessionCount;
  }

  /**
   * Byte 6 of a record, read as 0-255. A negative idx passes the count check but gets null from
   * getSession, so it returns -1.
   */
  public int getUserType(int idx) {
    if (idx >= this.iSessionCount)
      return -1;
    if (this.enumList == null)
      return -1;
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return -1;
    return bData[6] & 0xFF;
  }

  /**
   * Bytes 0-1 of a record as a big-endian 16-bit ID.
   */
  public int getSessionID(int idx)
  {
    if (idx >= this.iSessionCount)
      return -1;
    if (this.enumList == null)
      return -1;
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return -1;
    return b2int(bData[0], bData[1]);
  }

  public String getUserName(int idx)
  {
    String name = null;

    if (idx >= this.iSessionCount)
      return "";
    if (this.enumList == null)
      return "";
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return "";
    try
    {
      // The length comes from bytes 35-36. UTF-8 is a charset every Java platform must support, so
      // the catch branch, which would return null, does not run in practice.
      name = new String(bData, 37, b2int(bData[35], bData[36]), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return name;
  }

  public String getClientIP(int idx)
  {
    if (idx >= this.iSessionCount)
      return "";
    if (this.enumList == null)
      return "";
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return "";
    // Bytes 2-5 of a record, each masked to 0-255 so that values of 128 and above do not print as
    // negative.
    return (bData[2] & 0xFF) + "." + (bData[3] & 0xFF) + "." + (bData[4] & 0xFF) + "." + (bData[5] & 0xFF);
  }

  public String getLoginTime(int idx)
  {
    if (idx >= this.iSessionCount)
      return "";
    if (this.enumList == null)
      return "";
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return "";
    // A fixed 19-character slice starting at byte 11, decoded with the platform default charset.
    return new String(bData, 11, 19);
  }

  /**
   * Bytes 31-34 hold idle seconds as a big-endian 32-bit value. Days are folded into the hour
   * count, so hours can pass 24 and grow past two digits. For example, 90061 seconds is 1 day and
   * 3661 seconds, which gives 25 hours, 1 minute and 1 second and returns "25:01:01".
   */
  public String getIdleTime(int idx) {
    if (idx >= this.iSessionCount)
      return "";
    if (this.enumList == null)
      return "";
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return "";
    long temp = (bData[31] & 0xFFL) << 24;
    temp += ((bData[32] & 0xFFL) << 16);
    temp += ((bData[33] & 0xFFL) << 8);
    temp += (bData[34] & 0xFFL);
    // The value 0xFFFFFFFF becomes -1 when cast to int and is shown as "N/A".
    if ((int)temp == -1) return "N/A";
    int iDay = (int)(temp / 86400L);
    temp -= temp / 86400L * 86400L;
    int iHour = (int)(temp / 3600L);
    iHour += iDay * 24;
    temp -= temp / 3600L * 3600L;
    int iMin = (int)(temp / 60L);
    int iSec = (int)(temp % 60L);
    String shh = iHour < 10 ? "0" + iHour : new StringBuilder().append(iHour).toString();
    String smm = iMin < 10 ? "0" + iMin : new StringBuilder().append(iMin).toString();
    String sss = iSec < 10 ? "0" + iSec : new StringBuilder().append(iSec).toString();
    return shh + ":" + smm + ":" + sss;
  }

  /**
   * Bytes 7-8 of a record. The sub-connection count below comes from bytes 9-10 in the same way.
   */
  public int getConnections(int idx) {
    if (idx >= this.iSessionCount)
      return -1;
    if (this.enumList == null)
      return -1;
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return -1;
    return b2int(bData[7], bData[8]);
  }

  public int getSubConnections(int idx) {
    if (idx >= this.iSessionCount)
      return -1;
    if (this.enumList == null)
      return -1;
    byte[] bData = getSession(this.enumList, idx);
    if (bData == null) return -1;
    return b2int(bData[9], bData[10]);
  }

  /**
   * Joins the payloads of consecutive buffers, skipping each buffer's 4-byte header. It stops at
   * the first buffer shorter than 4 bytes or with a non-zero status at byte 2. For example,
   * buffers of 44 and 24 bytes give 60 payload bytes. Fewer than 37 bytes in total means there is
   * not even one record header, so it returns null. It returns a copy of the record at position
   * idx, or null when idx is negative, out of range or the data is truncated.
   */
  private byte[] getSession(ArrayList arr, int idx) {
    if ((arr == null) || (idx < 0))
      return null;
    int i = 0;
    int needsize = 0;
    for (i = 0; i < arr.size(); i++) {
      ByteBuffer a = (ByteBuffer)arr.get(i);
      if ((a.array().length < 4) || (a.array()[2] != 0)) break;
      needsize += a.array().length - 4;
    }
    if (needsize < 37) return null;
    byte[] buf = new byte[needsize];
    int p = 0;
    for (i = 0; i < arr.size(); i++) {
      ByteBuffer a = (ByteBuffer)arr.get(i);
      if ((a.array().length < 4) || (a.array()[2] != 0)) break;
      for (int j = 4; j < a.array().length; j++) {
        buf[(p++)] = a.array()[j];
      }
    }
    // each record is a 37-byte header followed by the user name whose length is stored at offset 35
    int index = 0;
    int idx_count = 0;
    while (index < buf.length)
    {
      // A record header or user name that runs past the joined data ends the walk with null, so
      // getSessionCount stops counting there.
      if (index + 37 > buf.length) return null;
      int lenUName = b2int(buf[(index + 35)], buf[(index + 36)]);
      if (index + 37 + lenUName > buf.length) return null;

      if (idx_count == idx)
      {
        byte[] retbuf = new byte[37 + lenUName];
        for (i = 0; i < retbuf.length; i++) {
          retbuf[i] = buf[(index + i)];
        }
        return retbuf;
      }
      index += 37 + lenUName;
      idx_count++;
    }

    return null;
  }

  /**
   * Like most of the plain command methods here, it expects a reply of exactly 3 bytes. It returns
   * 1 when byte 2 is 0, -3 for no reply and -1 otherwise.
   */
  public int KillSession(int type, int session_id, String token)
  {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_KillSession(type, session_id, token);
    if (alst == null) return -3;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -1;
    if (a.array()[2] == 0) {
      return 1;
    }
    return -1;
  }

  public int LogoutRequest(int uuid)
  {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_LogoutRequest(uuid, 0);
    // The client is stopped right after the request, whatever the reply holds, even when the reply
    // is null.
    this.manageApi.stop();
    if (alst == null) return -3;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -1;
    if (a.array()[2] == 0) {
      return 1;
    }
    return -1;
  }

  /**
   * The reply must be exactly 5 bytes. Only status byte 2 decides the result, and bytes 3-4 are
   * not read.
   */
  public int IsSessionTimeout(int session_id)
  {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_IsSessionTimeout(session_id);
    if (alst == null) return -3;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 5) return -1;
    if ((a.array()[2] & 0xFF) == 0) {
      return 1;
    }
    return -1;
  }

  public int getUPCount()
  {
    return this.iUPCount;
  }

  public String getUPData()
  {
    return this.szUPData;
  }

  /**
   * Sends the session page-refresh command. Unlike most methods here, a missing reply returns -1
   * rather than -3.
   */
  public int ClearSessionTimer(int session_id)
  {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_SessionPageRefresh(session_id);
    if (alst == null) return -1;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -1;
    if (a.array()[2] == 0) {
      return 1;
    }
    return -1;
  }

  /**
   * Reply layout: uptime seconds in big-endian bytes 3-6 and the name length at byte 7, followed
   * by the name. After the name come the description length byte and then the description. Unlike
   * getIdleTime, days stay separate, so 90061 seconds gives "1D 1h 1m 1s". The OID is always set
   * to "N/A".
   */
  public int SnmpGetDevInfo(int devtype, String devip, String com, int timeout)
  {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_GetDevSnmpLikeInfo(devtype, devip);
    if (alst == null) return -3;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length < 3) return -1;
    if (a.array()[2] != 0) return -1;
    if (a.array().length < 9) return -1;
    int iDevNameLen = a.array()[7] & 0xFF;
    if (a.array().length < 9 + iDevNameLen) return -1;
    // The description length byte sits right after the name. The check above guarantees that it
    // exists.
    int iDevDesLen = a.array()[(7 + iDevNameLen + 1)] & 0xFF;
    if (a.array().length < 9 + iDevNameLen + iDevDesLen) return -1;
    this.szDevName = new String(a.array(), 8, iDevNameLen);
    long temp = (a.array()[3] & 0xFFL) << 24;
    temp += ((a.array()[4] & 0xFFL) << 16);
    temp += ((a.array()[5] & 0xFFL) << 8);
    temp += (a.array()[6] & 0xFFL);
    int iDay = (int)(temp / 86400L);
    temp -= temp / 86400L * 86400L;
    int iHour = (int)(temp / 3600L);
    temp -= temp / 3600L * 3600L;
    int iMin = (int)(temp / 60L);
    int iSec = (int)(temp % 60L);

    this.szDevUPTime = (iDay + "D " + iHour + "h " + iMin + "m " + iSec + "s");
    this.szDevOID = "N/A";
    this.szDevDescript = new String(a.array(), 8 + iDevNameLen + 1, iDevDesLen);
    return 1;
  }

  public String getDevName()
  {
    return this.szDevName;
  }

  public String getDevUPTime()
  {
    return this.szDevUPTime;
  }

  public String getDevOID()
  {
    return this.szDevOID;
  }

  public String getDevDescript()
  {
    return this.szDevDescript;
  }

  /**
   * Returns 1 when status byte 2 is 0, -3 for no reply and -1 for any other reply.
   */
  public int ChangePassword(String username, String oldpassword, String newpassword)
  {
    if (getApiStatus() != 0) return -1;

    ArrayList alst = this.manageApi.D_ChangePswd(username, oldpassword, newpassword);
    if (alst == null) return -3;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -1;
    if (a.array()[2] == 0) {
      return 1;
    }
    return -1;
  }

  /**
   * A missing reply returns -3 before buildDevLst runs, so the previous device list stays in
   * place.
   */
  public int GetUnregisterDeviceList(int uuid)
  {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_GetUnregisterDeviceList(uuid);
    if (alst == null) return -3;
    return buildDevLst(alst);
  }

  /**
   * Returns the first six record bytes as 12 uppercase hex digits with no separators.
   */
  public String GetUnregisterDevice_MAC(int idx) {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return null;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    return b2c(a.array()[0]) + b2c(a.array()[1]) + b2c(a.array()[2]) + b2c(a.array()[3]) + b2c(a.array()[4]) + b2c(a.array()[5]);
  }

  public String GetUnregisterDevice_IP(int idx)
  {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return null;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    return (a.array()[6] & 0xFF) + "." + (a.array()[7] & 0xFF) + "." + (a.array()[8] & 0xFF) + "." + (a.array()[9] & 0xFF);
  }

  /**
   * Byte 10 of a device record, read as 0-255.
   */
  public int GetUnregisterDevice_DT(int idx)
  {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return -1;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    return a.array()[10] & 0xFF;
  }

  /**
   * Device record layout: MAC in bytes 0-5, IPv4 in 6-9, type at 10, then a 2-byte length with the
   * name. After that come a 2-byte length with the model text, a 2-byte length with the
   * description, a 1-byte length with the PATS bytes, and finally SVIDSIZE bytes of server ID.
   * Each getter recomputes its offset from the preceding length fields.
   */
  public String GetUnregisterDevice_DN(int idx)
  {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return null;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    int len_dn = b2int(a.array()[11], a.array()[12]);
    return new String(a.array(), 13, len_dn);
  }

  public String GetUnregisterDevice_MN(int idx)
  {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return null;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    int len_dn = b2int(a.array()[11], a.array()[12]);
    int len_mncn = b2int(a.array()[(13 + len_dn)], a.array()[(13 + len_dn + 1)]);
    return new String(a.array(), 13 + len_dn + 2, len_mncn);
  }

  public String GetUnregisterDevice_DSC(int idx)
  {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return null;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    int len_dn = b2int(a.array()[11], a.array()[12]);
    int len_mncn = b2int(a.array()[(13 + len_dn)], a.array()[(13 + len_dn + 1)]);
    int len_dsc = b2int(a.array()[(13 + len_dn + 2 + len_mncn)], a.array()[(13 + len_dn + 2 + len_mncn + 1)]);
    return new String(a.array(), 13 + len_dn + 2 + len_mncn + 2, len_dsc);
  }

  /**
   * Returns a new array holding the PATS bytes. Its length comes from the single byte after the
   * description.
   */
  public byte[] GetUnregisterDevice_PATS(int idx)
  {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return null;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    int len_dn = b2int(a.array()[11], a.array()[12]);
    int len_mncn = b2int(a.array()[(13 + len_dn)], a.array()[(13 + len_dn + 1)]);
    int len_dsc = b2int(a.array()[(13 + len_dn + 2 + len_mncn)], a.array()[(13 + len_dn + 2 + len_mncn + 1)]);

    int len_pats = a.array()[(13 + len_dn + 2 + len_mncn + 2 + len_dsc)] & 0xFF;
    byte[] BPATS = new byte[len_pats];
    System.arraycopy(a.array(), 13 + len_dn + 2 + len_mncn + 2 + len_dsc + 1, BPATS, 0, len_pats);
    return BPATS;
  }

  /**
   * The server ID is the last SVIDSIZE bytes of the record and is decoded with the platform
   * default charset.
   */
  public String GetUnregisterDevice_SVID(int idx) {
    if ((this.devLst == null) || (idx >= this.devLst.size())) return null;
    ByteBuffer a = (ByteBuffer)this.devLst.get(idx);
    int len_dn = b2int(a.array()[11], a.array()[12]);
    int len_mncn = b2int(a.array()[(13 + len_dn)], a.array()[(13 + len_dn + 1)]);
    int len_dsc = b2int(a.array()[(13 + len_dn + 2 + len_mncn)], a.array()[(13 + len_dn + 2 + len_mncn + 1)]);

    int len_pats = a.array()[(13 + len_dn + 2 + len_mncn + 2 + len_dsc)] & 0xFF;
    byte[] BSVID = new byte[SVIDSIZE];
    System.arraycopy(a.array(), 13 + len_dn + 2 + len_mncn + 2 + len_dsc + 1 + len_pats, BSVID, 0, SVIDSIZE);
    return new String(BSVID);
  }

  /**
   * Clears the list and reparses it on every call, so indices refer only to the latest reply. A
   * null argument returns 0 without clearing the old list. Reply buffers under 21 bytes are
   * skipped, and records start at byte 3 of each buffer.
   */
  protected int buildDevLst(ArrayList devlst)
  {
    if (devlst == null) return 0;
    if (this.devLst == null) this.devLst = new ArrayList();
    else {
      this.devLst.clear();
    }
    for (int i = 0; i < devlst.size(); i++) {
      ByteBuffer a = (ByteBuffer)devlst.get(i);
      if (a.array().length < 21) continue;
      int index = 3;
      do {
        // Each length field is read only after checking that it lies inside the buffer. A failed
        // check abandons the rest of that buffer.
        if (index + 6 + 4 + 1 + 2 > a.array().length) break;
        int dn = b2int(a.array()[(index + 6 + 4 + 1)], a.array()[(index + 6 + 4 + 1 + 1)]);
        if (index + 6 + 4 + 1 + 2 + dn + 2 > a.array().length) break;
        int mncn = b2int(a.array()[(index + 6 + 4 + 1 + 2 + dn)], a.array()[(index + 6 + 4 + 1 + 2 + dn + 1)]);

        if (index + 6 + 4 + 1 + 2 + dn + 2 + mncn + 2 > a.array().length) break;
        int dsc = b2int(a.array()[(index + 6 + 4 + 1 + 2 + dn + 2 + mncn)], a.array()[(index + 6 + 4 + 1 + 2 + dn + 2 + mncn + 1)]);

        if (index + 6 + 4 + 1 + 2 + dn + 2 + mncn + 2 + dsc + 1 > a.array().length) break;
        int pats = a.array()[(index + 6 + 4 + 1 + 2 + dn + 2 + mncn + 2 + dsc)] & 0xFF;

        // Total record length. For example, name 4, model 3, description 0 and PATS 2 give
        // 13+4+2+3+2+0+1+2+8 = 35.
        int len = 13 + dn + 2 + mncn + 2 + dsc + 1 + pats + SVIDSIZE;
        // A record whose server ID would run past the buffer is not added. The index still moves
        // past it, which ends the loop.
        if (index + len <= a.array().length) {
          byte[] b = new byte[len];
          System.arraycopy(a.array(), index, b, 0, len);
          this.devLst.add(ByteBuffer.wrap(b));
        }
        index += len;
      }
      while (index < a.array().length);
    }

    return this.devLst.size();
  }
  /**
   * Returns the reply's status byte as 0-255 when the reply is exactly 3 bytes, -3 for no reply
   * and -1 otherwise. DeleteRegisterDeviceInfo follows the same scheme.
   */
  public int SetRegisterDeviceInfo(int devId, String devIP, int devPort) {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_SetRegisterDeviceInfo(devId, devIP, devPort);
    if (alst == null) return -3;

    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -1;
    return a.array()[2] & 0xFF;
  }

  public int DeleteRegisterDeviceInfo(int isDevId, String devId, String devIP) {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_DeleteRegisterDeviceInfo(isDevId, devId, devIP);
    if (alst == null) return -3;

    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -1;
    return a.array()[2] & 0xFF;
  }

  /**
   * Its codes differ from the methods above: -2 for no reply and -3 for a reply that is not 3
   * bytes. Otherwise it returns the status byte as 0-255.
   */
  public int UpdateCCServerInfo(int server_sid, String svid, int status) {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_UpdateCCServerInfo(server_sid, svid, status);
    if (alst == null) return -2;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -3;
    return a.array()[2] & 0xFF;
  }

  /**
   * Expects a 4-byte reply. A non-zero status returns -4, and with status 0 it returns byte 3 as
   * 0-255.
   */
  public int RegisterCCServerInfo(int server_sid, String server_name, int server_status, int server_count, String server_ip, String des) {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_RegisterCCServerInfo(server_sid, server_name, server_status, server_count, server_ip, des);
    if (alst == null) return -2;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 4) return -3;
    if (a.array()[2] != 0) return -4;
    return a.array()[3] & 0xFF;
  }

  /**
   * Byte 2 must already be 0 to reach the return, so success always returns 0.
   */
  public int TaskRequest(int task_idx, String server_ip, int server_sid, long time, String token, String svid) {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_TaskRequest(task_idx, server_ip, server_sid, time, token, svid);
    if (alst == null) return -2;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -3;
    if (a.array()[2] != 0) return -4;
    return a.array()[2] & 0xFF;
  }

  /**
   * Reply layout: a zero-terminated string in bytes 9-40, then three strings starting at byte 41,
   * each prefixed by a one-byte length. A check that fails partway returns -1 but keeps the fields
   * already parsed. It returns 0 on success and -3 for a non-zero status.
   */
  public int LoginDevice4PLC(int sess_id, String dev_sw_ver, String dev_mac) {
    if (getApiStatus() != 0)
      return -1;
    ArrayList alst = this.manageApi.D_LoginDevice4PLC(sess_id, dev_sw_ver, dev_mac);
    if (alst == null) return -1;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length < 3) return -1;
    if (a.array()[2] != 0) return -3;
    if (a.array().length < 42) return -1;
    int i = 9;
    while ((i < 41) && (a.array()[i] != 0)) {
      i++;
    }
    this.szDevTmpPI = new String(a.array(), 9, i - 9);
    int index = 41;
    int len = a.array()[index] & 0xFF;
    if (index + 1 + len > a.array().length) return -1;
    this.szDevTmpDIR = new String(a.array(), index + 1, len);
    index += 1 + len;
    if (index >= a.array().length) return -1;
    len = a.array()[index] & 0xFF;
    if (index + 1 + len > a.array().length) return -1;
    this.szDevTmpUPC = new String(a.array(), index + 1, len);
    index += 1 + len;
    if (index >= a.array().length) return -1;
    len = a.array()[index] & 0xFF;
    if (index + 1 + len > a.array().length) return -1;
    this.szDevTmpUSC = new String(a.array(), index + 1, len);
    return 0;
  }

  public String getTmpPI() {
    return this.szDevTmpPI;
  }

  public String getTmpDIR() {
    return this.szDevTmpDIR;
  }

  public String getTmpUPC() {
    return this.szDevTmpUPC;
  }

  public String getTmpUSC() {
    return this.szDevTmpUSC;
  }

  /**
   * Returns 1 when status byte 2 is 0, -2 for no reply, -3 for a reply that is not 3 bytes and -4
   * for a non-zero status. SetDevRedundantPortStatus uses the same codes.
   */
  public int SetDevPortStatus(int sess_id, String svid, String dev_mac, int port_idx, String port_name, String port_acl) {
    if (getApiStatus() != 0) return -1;
    ArrayList alst = this.manageApi.D_SetDevPortStatus(sess_id, svid, dev_mac, port_idx, port_name, port_acl);
    if (alst == null) return -2;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -3;
    if (a.array()[2] == 0) return 1;
    return -4;
  }

  /**
   * Expects a 5-byte reply. With status 0 it returns byte 3 as a signed value and caches byte 4
   * for GetCCServerRunningRole.
   */
  public int GetCCServerStatus(int sess_id, String svid)
  {
    if (getApiStatus() != 0) return -1;
    ArrayList alst = this.manageApi.D_GetCCServerStatus(sess_id, svid);
    if (alst == null) return -2;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 5) return -3;
    if (a.array()[2] == 0) {
      int ret = a.array()[3];
      this.serverrunningrole = a.array()[4];
      return ret;
    }
    return -4;
  }

  /**
   * Returns the role cached by the last successful GetCCServerStatus, or 0 if there has been none.
   * Its arguments are not read.
   */
  public int GetCCServerRunningRole(int sess_id, String svid) {
    return this.serverrunningrole;
  }

  /**
   * Reply layout: a return byte at 3, SVIDSIZE bytes of server ID at 4-11 and the URL length at
   * 12-13, with the URL from byte 14. It returns byte 3 as a signed value, -3 for a non-zero
   * status and -1 for a short or missing reply.
   */
  public int LoginDeviceDirectAccess(int sess_id, int port_display_mode, int port_idx, String svid_ver, String dev_mac) {
    if (getApiStatus() != 0) return -1;
    ArrayList alst = this.manageApi.D_LoginDeviceDirectAccess(sess_id, port_display_mode, port_idx, svid_ver, dev_mac);
    if (alst == null) return -1;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length < 3) return -1;
    if (a.array()[2] != 0) return -3;
    if (a.array().length < 14) return -1;
    int ret = a.array()[3];
    int url_len = b2int(a.array()[12], a.array()[13]);
    if (14 + url_len > a.array().length) return -1;
    this.szDirectWebSVID = new String(a.array(), 4, SVIDSIZE);
    this.szDirectWebURL = new String(a.array(), 14, url_len);
    return ret;
  }

  public String getDeviceDirectWebURL() {
    return this.szDirectWebURL;
  }

  public String getDeviceDirectWebSVID() {
    return this.szDirectWebSVID;
  }

  public int SetDevRedundantPortStatus(int sess_id, String source_svid, String source_dev_mac, int source_port_idx, int disable_time, int bypass_port_idx, String bypass_port_des, String destination_svid)
  {
    if (getApiStatus() != 0) return -1;
    ArrayList alst = this.manageApi.D_SetDevRedundantPortStatus(sess_id, source_svid, source_dev_mac, source_port_idx, disable_time, bypass_port_idx, bypass_port_des, destination_svid);
    if (alst == null) return -2;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -3;
    if (a.array()[2] == 0) return 1;
    return -4;
  }

  /**
   * Unlike the other command methods, success returns 0 rather than 1.
   */
  public int UpgradeAuthKeyInfo(int ecur, String keys) {
    if (getApiStatus() != 0) return -1;
    ArrayList alst = this.manageApi.D_UpgradeAuthKeyInfo(ecur, keys);
    if (alst == null) return -2;
    ByteBuffer a = (ByteBuffer)alst.get(0);
    if (a.array().length != 3) return -3;
    if (a.array()[2] == 0) return 0;
    return -4;
  }

  /**
   * Turns each 4-bit half of the byte into one uppercase hex digit, using 48 for '0' and 65 for
   * 'A'. For example, 0xA3 gives "A3".
   */
  public static String b2c(byte b) {
    int a = b >> 4 & 0xF;
    int c = b & 0xF;
    if (a < 10) a += 48; else
      a = a - 10 + 65;
    if (c < 10) c += 48; else
      c = c - 10 + 65;
    return new String(new byte[] { (byte)a, (byte)c });
  }

  /**
   * Big-endian unsigned 16-bit value from 0 to 65535. For example, 0x12,0x34 gives 4660.
   */
  public static int b2int(byte a, byte b) {
    return ((a & 0xFF) << 8) + (b & 0xFF);
  }

  /**
   * Big-endian 32-bit value. A first byte of 0x80 or more gives a negative int.
   */
  public static int b2int(byte a, byte b, byte c, byte d) {
    return ((a & 0xFF) << 24) + ((b & 0xFF) << 16) + ((c & 0xFF) << 8) + (d & 0xFF);
  }

  public int StartApi()
  {
    return this.manageApi.start();
  }

  public void StopApi() {
    this.manageApi.stop();
  }

  /**
   * Every request method compares this value with 0 before sending anything.
   */
  public int getApiStatus() {
    return this.manageApi.status();
  }
}
