/*
 * Answers version and capability questions about the CC server and attached devices from fixed
 * string tables. The server and device checks drop the last two characters of a reported version
 * and look for the rest inside the _TL constants. The redundant-server and CSR checks scan
 * two-column tables of model name and minimum firmware, comparing versions as case-insensitive
 * strings. Every member is static and keeps no changing state, so calls may come in any order.
 */
package jcc.manager;

import jcc.webapp.admin.VersionControl;

public class VersionManager {
  //Current CC2000 version
  public static final String CCServerVersion = "CC2000-V13-0";
  public static final String CC2000VersionList = "CC2000-V13-0";
  public static final String[] DeviceVersionList =new String[]{
    "PN9108-V03-0",
    "SN0116-V02-0",
    "SN3101-V02-0",
    "KN4140-V03-0",
    "KN2116-V03-0",
    "KN9116-V03-0",
    "KL9116-V03-0",
    "CN8001-V03-0",
    "IP8000-V03-0",
    "CN8002-V03-0",
    "PN7320-V02-0",
    "KH1516-V03-0",
    "CS1716-V03-0",
    "KN9016-V03-0",
    "KH15Ai-V03-0",
    "KH25Ai-V03-0",
    "KN1000-V03-0",
    "KN1001-V03-0",
    "KN1116-V03-0",
    "PN5101-V03-0",
    "KN1002-V03-0",
    "CN8000LG-V03-0",
    "PEARM789-V03-0",
    "CN8600-V03-0",
    "CN8000A-V03-0",
    "SN0148-V03-0",
    "PESNMP-V01-0",
    "KN8164-V01-0",
    "KHLXXiB-V01-0",
    "CSXXiA-V01-0",
    "KN1116FPGA-V01-0",
    "KN1000A-V01-0",
    "OLD-DEVICE-DEBUG" //for test
  };

  /**
   * IsSupportCCServer, GetCCServerVersion and IsSupportDevice read these _TL constants rather than
   * the lists above.
   */
  public static final String CCServerVersion_TL = "NetDirector-V01-0";
  public static final String CC2000VersionList_TL =  "NetDirector-V01-0";
  public static final String[] DeviceVersionList_TL =new String[]{
    "F:B064-V01-0", //B064-xxx running F/W
    "B064-V01-0",   //B064-xxx boot loader(BL)
    "ND-DEVICE-DEBUG" //for test
   };


  /**
   * Null input and strings shorter than 10 characters are rejected. Otherwise the last two
   * characters are dropped and the remainder must appear anywhere inside CC2000VersionList_TL.
   * Example: "NetDirector-V01-0" becomes "NetDirector-V01", which is found, so the result is true.
   */
  public static boolean IsSupportCCServer(String version){
    int idx = -1;
    if (version == null)return false;
    if(version.length() < 10)return false;
    if (CC2000VersionList_TL.indexOf( version.substring( 0, version.length() - 2 ) ) >=0) return true;
    return false;
  }
  public static String GetCCServerVersion()
  {
     return CC2000VersionList_TL;
  }


  /**
   * Trims the input the same way as IsSupportCCServer, then returns true if any
   * DeviceVersionList_TL entry contains the trimmed text. Example: "B064-V01-0" trims to
   * "B064-V01", which is contained in both the boot loader entry and the "F:" firmware entry.
   */
  public static boolean IsSupportDevice(String version){
    if (version == null)return false;
    if(version.length() < 10)return false;
    version = version.substring( 0, version.length() - 2 );
    for( int i = 0; i < DeviceVersionList_TL.length; i++ )
      if (DeviceVersionList_TL[i].indexOf( version ) >=0) return true;

    return false;
  }
  
  /**
   * Let the upper layer decide if the model is supported.
   * Once new model is added, this function should also add redundant CC servers defined in DeviceSupportRedundantCCServers
   */
  public static boolean IsSupportModelName( String strModelName ){
	  return VersionControl.isSupportdevobj( strModelName );
  }


  public static String GetRDPViewerTitle()
  {
    return "ND_RDP_Viewer" ;
  }

  
  public static boolean IsOEMVersion()
  {
    return true ;
  }
  
  public static String GetProductMaker()
  {
      return "Acme Power";
  }

  /**
   * Define the devices which support redundant CC servers, with the minimum firmware version of each
   */
  private static final String[][] DeviceSupportRedundantCCServers = new String[][]
    {
    {"KN4140v", "1.7.162"},
    {"KN4124v","1.7.162"},
    {"KN2140v","1.7.162"},
    {"KN2124v","1.7.162"},
    {"KN4132v","1.7.162"},
    {"KN4116v","1.7.162"},
    {"KN2132v","1.7.162"},
    {"KN2116v","1.7.162"},
    {"KN4132","1.7.162"},
    {"KN4116","1.7.162"},
    {"KN2132","1.7.162"},
    {"KN2116A","1.7.162"},
    {"KN1108v","1.0.075"},
    {"KN1116v","1.0.075"},
    {"CN8600","1.0.066"},
    {"CN8000A","1.0.060"},
    {"KN1000A","1.0.060"},
    {"F:KN8" , "1.0.060"},
    {"F:KN8/v", "1.0.060"},
    {"F:KHL", "1.0.060"},
    {"F:CS", "1.0.060"},
    {"F:KN1FPGA", "1.0.060"},
    {"F:KL1FPGA", "1.0.060"},

    {"CN8000R2", "2.3.223"},
    {"KN1000R2", "1.1.105"},
    {"KH1516Ai", "1.3.121"},
    {"KH1508Ai", "1.3.121"},
    {"KL1516Ai", "1.3.121"},
    {"KL1508Ai","1.3.121"},
    {"KN9016"  , "1.4.131"},
    {"KN9008"  , "1.4.131"},
    {"CS1716i" , "1.4.131"},
    {"CS1708i" , "1.4.131"},
    {"SN0148","1.1.102"},
    {"SN0132","1.1.102"},
    {"SN0116","3.0.295"}	,
    {"SN0108","3.0.295"}	,
    {"SN3101","1.3.126"}	,
	{"SN0116A","1.1.102"},
	{"SN0108A","1.1.102"},

	{"SN9116","1.1.102"},
	{"SN9108","1.1.102"},

	{"PE7216rA","1.0.071"},
	{"PE7216rB","1.0.071"},
	{"PE7216rG","1.0.071"},
	{"PE8216rA","1.0.071"},
	{"PE8216rB","1.0.071"},
	{"PE8216rG","1.0.071"},
	{"PE9216rA","1.0.071"},
	{"PE9216rB","1.0.071"},
	{"PE9216rG","1.0.071"},
	{"PE7324rA","1.0.071"},
	{"PE7324rB","1.0.071"},
	{"PE7324rJ","1.0.071"},
	{"PE7324rG","1.0.071"},
	{"PE8324rA","1.0.071"},
	{"PE8324rB","1.0.071"},
	{"PE8324rJ","1.0.071"},
	{"PE8324rG","1.0.071"},
	{"PE9324rA","1.0.071"},
	{"PE9324rB","1.0.071"},
	{"PE9324rJ","1.0.071"},
	{"PE9324rG","1.0.071"}
  };

  /**
   * Whether the device supports redundant CC Servers
   */
  public static boolean IsSupportRedundantCCServers (String strDeviceType, String strDeviceVersion)
  {
    int nIdx;

    // The type must match a row exactly, ignoring case, and the version must sort at or after that
    // row's minimum; the first such row returns true. Versions are compared as strings, character
    // by character. For example, "1.0.080" against the minimum "1.0.075" first differs at '8'
    // versus '7', so it passes. A null type or version throws NullPointerException.
    for( nIdx = 0; nIdx < DeviceSupportRedundantCCServers.length; nIdx ++ )
    {
      if(strDeviceType.equalsIgnoreCase( DeviceSupportRedundantCCServers[nIdx][0]) &&
        strDeviceVersion.compareToIgnoreCase( DeviceSupportRedundantCCServers[nIdx][1]) >= 0)
      {
         return true;
      }
    }//for end

    return false;
  }

 /*
  * Devices which support CSR, with the minimum firmware version of each
  */

  private static final String[][] CSRSupportVersion = new String[][]
    {
    {"KH1516Ai", "1.4.131"},
    {"KH1508Ai","1.4.131"},
    {"KL1516Ai","1.4.131"},
    {"KL1508Ai","1.4.131"},
    };

  /**
   * Whether the device supports csr
   */
  public static boolean getCSRSupportFlag (String strDeviceType, String strDeviceVersion)
  {
    int nIdx;
    
    // This loop can only reject. It returns false when a listed model reports a version that sorts
    // before its minimum, e.g. "KL1508Ai" at "1.3.121" against "1.4.131". Models missing from
    // CSRSupportVersion, and listed models at or above their minimum, fall through to true.
    for( nIdx = 0; nIdx < CSRSupportVersion.length; nIdx ++ )
    {
      if(strDeviceType.equalsIgnoreCase( CSRSupportVersion[nIdx][0]) &&
        strDeviceVersion.compareToIgnoreCase( CSRSupportVersion[nIdx][1]) < 0)
      {
         return false;
      }
    }//for end

    return true;

  }

}
