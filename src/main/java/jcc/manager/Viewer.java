/*
 * Holds the state of one viewer session: identity fields, a start time captured at construction, a
 * tiled window position, a liveness tick and three lookup tables. Devices, ports and security data
 * are each kept in a HashMap under the key MyUtils.calcHash returns for a byte array (the MAC, the
 * port DID bytes, the iui). A lookup must therefore pass the same bytes that were used to store
 * the entry. Ports are also appended to portvector so they can be listed in arrival order. The
 * table methods are synchronized on the instance.
 */
package jcc.manager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

public class Viewer {
  int uid;
  int vid=0;
  byte[] sip;
  String szSIP;
  byte[] uip;
  String szUIP;
  byte[] un;
  String szName;
  byte[] psw;
  String szPSW;
  String szSVID;
  int indexID = 0; //used by display ID mode
  Calendar gmt;
  /**
   * Holds the start time as ASCII bytes in the form "yyyy/MM/dd HH:mm:ss", which is 19 characters
   * with a four-digit year. The constructor writes it once, and getStartTime reads back the first
   * 19 bytes.
   */
  byte[] lt = new byte[20];
  int it;
  UserPreference userPref;
  int dispIDMode=0;
  String szNodeName="";
  PowerportInfo pportInfo = new PowerportInfo();
  int screenX,screenY,myX,myY,myL,myW;
  int launchedFlag = 0;
  int connectedFlag=0;
  int statusFlag = 0;
  int busyFlag = 1;
  HashMap devicemap, portmap, securitymap;//use mac as key and DeviceInformation as value ; use did as key and PortInfo as value ; use iui as key and SecurityData as value
  Vector portvector = null;
  SocketUser user;
  /**
   * Millisecond timestamp of the last refreshViewerTick; isViewerDisconnected measures idle time
   * from it.
   */
  long lastrefreshtick;

  Viewer()
  {
    gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    Calendar now = Calendar.getInstance();
    String ltstr="",datetimestr="";

    // Calendar months are zero-based, hence the +1. fillInt pads each field to a fixed width, so
    // March (index 2) gives "03".
    ltstr = "" + now.get(Calendar.YEAR) + "/" + fillInt(now.get(Calendar.MONTH)+1) + "/" + fillInt(now.get(Calendar.DATE)) ;
	datetimestr = ltstr+" "+fillInt(now.get(Calendar.HOUR_OF_DAY)) + ":" + fillInt(now.get(Calendar.MINUTE))+":"+fillInt(now.get(Calendar.SECOND));
	System.arraycopy(datetimestr.getBytes(),0,lt,0,datetimestr.getBytes().length);

	devicemap = new HashMap();
    portmap = new HashMap();
    securitymap = new HashMap();
    portvector = new Vector ();
    // Seeds the liveness tick so a new viewer is not reported as disconnected before its first
    // refresh.
    refreshViewerTick() ;
  }
  String fillInt(int in)
  {
    // Left-pads to two digits: 7 becomes "07", while 12 stays "12".
    if(in < 10) return "0"+in ;
    else return in+"";
  }
  void setVID(Integer vid_int)
  {
    vid = vid_int.intValue();
  }
  public int getVID()
  {
    return vid;
  }
  void setViewerBusy(int status)
  {
    busyFlag = status;
  }
  /**
   * Splits the screen into a square grid chosen by total: 1, 4, 9, 16 or 25 tiles, with any other
   * value treated as 36. It then places tile number order, counted row by row from 0. myL and myW
   * are the tile width and height, myX is the column times myL and myY is the row times myW.
   * Example: total 9, screen 1320x880 and order 5 give myL 440 and myW 293; column 2 gives myX 880
   * and row 1 gives myY 293. An order past the last tile leaves myY at its previous value.
   */
  void setViewerWindowPosition(int total,int order,int myScreenX,int myScreenY)
  {
	  screenX=myScreenX;screenY=myScreenY;
	  switch(total)
	    {
	      case 1:
	        //for 1 window
	        myL=myScreenX;
	        myW=myScreenY;
	        myX=0;
	        myY=0;
	        break;
	      case 4:
	        //for 4 windows
	        myL=myScreenX/2;//660;
	        myW=myScreenY/2;//440;
	        myX=(order%2)*(myL);
	        if(order<2)
	          {
	            myY=0;
	          }
	        else if(order<4)
	          {
	            myY=myW;
	          }
	        break;
	      case 9:
	        //for 9 windows
	        myL=myScreenX/3;//440;
	        myW=myScreenY/3;//293;
	        myX=((order)%3)*myL;
	        if(order<3)
	          {
	            myY=0;
	          }
	        else if(order<6)
	          {
	            myY=myW;
	          }
	        else if(order<9)
	          {
	            myY=2*myW;
	          }
	        break;
	      case 16:
	        //for 16 windows
	        myL=myScreenX/4;//330;
	        myW=myScreenY/4;//220;
	        myX=(order%4)*(myL);
	        if(order<4)
	          {
	            myY=0;
	          }
	        else if(order<8)
	          {
	            myY=myW;
	          }
	        else if(order<12)
	          {
	            myY=2*myW;
	          }
	        else if(order<16)
	          {
	            myY=3*myW;
	          }
	        break;
	      case 25:
	        //for 25 windows
	        myL=myScreenX/5;//264;
	        myW=myScreenY/5;//176;
	        myX=(order%5)*(myL);
	        if(order<5)
	          {
	            myY=0;
	          }
	        else if(order<10)
	          {
	            myY=myW;
	          }
	        else if(order<15)
	          {
	            myY=2*myW;
	          }
	        else if(order<20)
	          {
	            myY=3*myW;
	          }
	        else if(order<25)
	          {
	            myY=4*myW;
	          }
	        break;
	      default:
	        //for 36 windows in the default case
	        myL=myScreenX/6;//220;
	        myW=myScreenY/6;//146;
	        myX=(order%6)*(myL);
	        if(order<6)
	          {
	            myY=0;
	          }
	        else if(order<12)
	          {
	            myY=myW;
	          }
	        else if(order<18)
	          {
	            myY=2*myW;
	          }
	        else if(order<24)
	          {
	            myY=3*myW;
	          }
	        else if(order<30)
	          {
	            myY=4*myW;
	          }
	        else if(order<36)
	          {
	            myY=5*myW;
	          }
	        break;
	    }
  }

  void setSocketUser(SocketUser sc)
  {
    user = sc;
  }

  SocketUser getSocketUser()
  {
    return user;
  }

  void refreshViewerTick()
  {
    lastrefreshtick = System.currentTimeMillis() ;
  }
  boolean isViewerDisconnected()
  {
    long ticktime = System.currentTimeMillis() - lastrefreshtick ;
    // The viewer counts as disconnected after more than 60 seconds idle. For example, 75,000 ms
    // since the last tick logs "75" and returns true, while exactly 60,000 ms still returns false.
    if( ticktime > ((long)1000*60))
	{
	  DebugCenter.putDebug( "viewer offline - timeinterval = " + ticktime/1000, 3 ) ;
	  return true;
	}
    else
	  return false ;
  }
  synchronized void addDevice(DeviceInformation _di)
  {
    // A later device whose MAC yields an equal key replaces the earlier entry, as HashMap.put
    // does.
    Object oo = MyUtils.calcHash(_di.mac);
    devicemap.put(oo, _di);    
  }
  synchronized void removeDevice(byte[] mac)
  {
    Object oo = MyUtils.calcHash(mac);
    devicemap.remove(oo);
  }
  synchronized DeviceInformation getDevice(byte[] mac)
  {
    Object oo = MyUtils.calcHash(mac);
    return (DeviceInformation) devicemap.get(oo);
  }

  public synchronized Object[] getDevices()
  {
    // Returns null rather than an empty array when no device is stored, so callers must check for
    // null.
    if(devicemap.size()==0)
      return null;
    else
      return devicemap.values().toArray();
  }

  public synchronized int getDeviceNumber()
  {
	    return devicemap.size();
  }

  public synchronized String getStartTime()
  {
    // Decodes the 19 bytes written by the constructor with the platform default charset; the 20th
    // byte stays zero.
    return new String(lt,0,19);
  }

  public synchronized String getEndTime()
  {
    // Builds the current local time, in the same format as the start time, on every call; the
    // value is returned but not stored.
    gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    Calendar now = Calendar.getInstance();
    String ltstr="",datetimestr="";

    ltstr = "" + now.get(Calendar.YEAR) + "/" + fillInt(now.get(Calendar.MONTH)+1) + "/" + fillInt(now.get(Calendar.DATE)) ;
    datetimestr = ltstr+" "+fillInt(now.get(Calendar.HOUR_OF_DAY)) + ":" + fillInt(now.get(Calendar.MINUTE))+":"+fillInt(now.get(Calendar.SECOND));
    return datetimestr;
  }

  public synchronized String getNodeName()
  {
    return szNodeName;
  }

  synchronized int addPort(PortInfo pi)
  {
    // Keyed by the hash of the DID string's bytes, so getPortInfo must be given the same DID text.
    Object ff = MyUtils.calcHash(pi.szDID.getBytes());
    PortInfo pitmp = (PortInfo)portmap.get(ff);
    // For a DID already present, the stored PortInfo is kept and only its szApndixInfo is
    // overwritten with the newcomer's viewer type and iDJCP, e.g. "VT=2,PT=5". The new object is
    // discarded and portvector does not grow. The return value is 0 in both cases.
    if(pitmp!=null)
    {
      pitmp.szApndixInfo = "VT=" + pi.viewerType + ",PT=" + pi.iDJCP;
      DebugCenter.putDebug("The port is already in the port map! appendix info: " + pitmp.szApndixInfo,3);
    }
    else
    {
      portmap.put(ff,pi);
      // portvector receives only first-time ports, so getAllPorts lists each DID once, in the
      // order the ports were added.
      portvector.add(pi);
    }
    return 0;
  }
  public synchronized PortInfo getPortInfo(String did)
  {
    Object tmpp = MyUtils.calcHash(did.getBytes());
    return (PortInfo)portmap.get(tmpp);
  }
  public synchronized Object[] getAllPorts()
  {
    // Returns null, not an empty array, when nothing has been added.
    if(portmap.size()==0 || portvector.size() == 0)
      return null;
    else
      return portvector.toArray();
  }

  public synchronized int getPortNumber()
  {
	  return portmap.size();
  }

  synchronized SecurityData setSecurityData(byte[] iui, int nSymmentric)
  {
    Object oo = MyUtils.calcHash(iui);
    SecurityData tmpsd = (SecurityData)securitymap.get(oo);
    // Works as get-or-create. nSymmentric matters only when no entry exists yet; an existing entry
    // is returned unchanged even if a different flag is passed.
    if( tmpsd == null)
    {
      tmpsd = generateSecurityData(nSymmentric);
      securitymap.put(oo,tmpsd);
    }

    return tmpsd;
  }
  synchronized void removeSecurityData(byte[] iui)
  {
    Object oo = MyUtils.calcHash(iui);
    if( (SecurityData)securitymap.get(oo) != null)
      securitymap.remove(oo);
  }
  synchronized SecurityData getSecurityData(byte[] iui)
  {
    Object oo = MyUtils.calcHash(iui);
    return (SecurityData)securitymap.get(oo);
  }

  //The following methods expect setSecurityData to have been called for the key first.
  synchronized String getConnectID(byte[] iui)
  {
    Object oo = MyUtils.calcHash(iui);
    // The map returns null if setSecurityData was never called for this iui, or if
    // removeSecurityData has since dropped the entry. The field access then throws
    // NullPointerException, and the same holds for the getters and the setter below.
    return ((SecurityData)securitymap.get(oo)).szConnectID;
  }
  synchronized String getPublicKey(byte[] iui)
  {
    Object oo = MyUtils.calcHash(iui);
    return ((SecurityData)securitymap.get(oo)).szPublicKey;
  }
  synchronized String getPrivateKey(byte[] iui)
  {
    Object oo = MyUtils.calcHash(iui);
    return ((SecurityData)securitymap.get(oo)).szPrivateKey;
  }
  synchronized void setSecurityDataReady2Use(byte[] iui, boolean bstatus)
  {
    Object oo = MyUtils.calcHash(iui);
    ((SecurityData)securitymap.get(oo)).bSend2DeviceFlag = bstatus;
  }

  synchronized boolean isSecurityDataReady2Use(byte[] iui)
  {
    Object oo = MyUtils.calcHash(iui);
    return ((SecurityData)securitymap.get(oo)).bSend2DeviceFlag;
  }


  synchronized void setViewerStatus(int status)
  {
    statusFlag = status;
  }

  public synchronized int getViewerStatus()
  {
    return statusFlag;
  }

  public synchronized int getViewerConnectFlag()
  {
    return connectedFlag;
  }

  private SecurityData generateSecurityData(int nSymmetric)
  {
    SecurityData security = new SecurityData();
 // Each branch fills the connect ID and both key fields with separate calls to
 // MyUtils.getRandomUniqueID(16).
 if(nSymmetric==0)
  {
	 security.szConnectID = MyUtils.getRandomUniqueID(16);
	 security.szPublicKey = MyUtils.getRandomUniqueID(16);
	 security.szPrivateKey = MyUtils.getRandomUniqueID(16);
  }
 else //非对称
 {
	 security.szConnectID = MyUtils.getRandomUniqueID(16);
	 security.szPublicKey = MyUtils.getRandomUniqueID(16);
	 security.szPrivateKey = MyUtils.getRandomUniqueID(16);
  }
	  return security;

  }
}
