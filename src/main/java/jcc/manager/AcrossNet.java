/*
 * Routes operations on a device either to this server or, over HTTPS, to the other server that
 * manages it, and returns the result in one shape either way. Every public method first asks the
 * listener for the device's ProxyParameter; null means the device is unknown, and vct 0 means it
 * is handled locally. For remote devices, postRemoteSNMPDeviceOP sends a query string to that
 * server's szFSIP and fspt and returns the text reply. The reply is then decoded into an
 * SnmpDevice or returned as a string.
 */
package jcc.manager;

import java.util.ArrayList;

import jcc.auth.PollingDevInfo;

import tw.com.aten.snmp.SNMPLib;
import tw.com.aten.snmp.snmpWrapper.SnmpDevice;
import tw.com.aten.snmp.snmpWrapper.SnmpSettings;
import tw.com.aten.snmp.snmpWrapper.SnmpWrapper;

public class AcrossNet
{
	/**
	 * Stays null until init runs, and every public method dereferences it, so init must be called
	 * before any other call.
	 */
	private MainEventListener mainListener = null;

	/**
	 * A single eagerly created instance serves all callers, and every operation is synchronized on
	 * it, so concurrent requests run one at a time.
	 */
	private static AcrossNet instance = new AcrossNet();

	public static AcrossNet getInstance()
	{
		return instance;
	}

	public void init(MainEventListener listener)
	{
		this.mainListener = listener;
	}

	/**
	 * Only forwards the request: it returns null for an unknown device and for a local one, and
	 * otherwise returns the remote server's reply.
	 */
	public synchronized String setRemoteGenericDeviceOP(int uid, String myserverId, String did, String dip, int dpt, String sendStr)
	{
		ProxyParameter proxy = mainListener.i2cGetGenericDeviceStatus(uid, did, dip, dpt);
		if(proxy == null)
			return null;

		if(proxy.vct == 0)
			return null;

		return mainListener.i2cSetRemoteGenericDeviceOP(proxy.szFSIP, proxy.fspt, did, dip, dpt, sendStr);
	}

	public synchronized ArrayList<String> setRemoteGenericRedundantOP(int uid,
			String myserverId, String dids, String dips, int dpt, String sendStr)
	{
		// Unknown and local devices add an empty string, so they keep their place, but a null
		// remote reply adds nothing, so the list can be shorter than the id list.
		ArrayList<String> cmdList = new ArrayList<String>();

		String[] ids = dids.split(",");
		String[] ips = dips.split(",");

		// Ids and IPs are paired by index, so mismatched counts return null before any request is
		// sent.
		if(ids.length != ips.length)
			return null;

		for(int i = 0; i < ids.length; i++)
		{
			ProxyParameter proxy = mainListener.i2cGetGenericDeviceStatus(uid, ids[i], ips[i], dpt);
			if(proxy == null)
				cmdList.add("");
			else if(proxy.vct == 0)
				cmdList.add("");
			else
			{
				String result = mainListener.i2cSetRemoteGenericDeviceOP(proxy.szFSIP, proxy.fspt, ids[i], ips[i], dpt, sendStr);
				if(result != null)
					cmdList.add(result);
			}
		}

		return cmdList;
	}

	public synchronized SnmpDevice getSNMPDevAutoInfo(int uid, String myserverId, String did, String dip, int dpt,
			                               PollingDevInfo pollDevInfo, SnmpWrapper snmpWrapper)
	{
		SnmpDevice remoteObj = null;

		ProxyParameter proxy = mainListener.i2cGetGenericDeviceStatus(uid, did, dip, dpt);
		if(proxy == null)
			return null;

		if(proxy.vct == 0)
		{//local cc server
			remoteObj = snmpWrapper.PollingSnmpDevice(pollDevInfo.getadminIP(),
														pollDevInfo.getadminPort(),
														pollDevInfo.getSNMPVersion(),
														pollDevInfo.getSNMPCommunity(),
														pollDevInfo.getSNMPAuthPtl(),
														pollDevInfo.getSNMPPrivPtl(),
														pollDevInfo.getadminUsrname(),
														pollDevInfo.getSNMPAuthPsw(),
														pollDevInfo.getSNMPPrivPsw(),
														pollDevInfo.getadminTmout(),
														2);
		}
		else
		{//remote cc server
			// The remote server receives request type 63 and the device identity, and answers with
			// newline-separated text.
			String sendStr = "type=" + 63;
			sendStr += "&svrid=" + myserverId;
			sendStr += "&uid=" + uid;
			sendStr += "&did=" + did;
			sendStr += "&dip=" + dip;
			sendStr += "&dpt=" + dpt;

			String result = postRemoteSNMPDeviceOP(proxy.szFSIP, proxy.fspt, did, dip, dpt, sendStr);
			if(result == null)
				return null;
			else if(result.length() > 0)
			{
				// The reply needs at least two lines: the first becomes autoBasic and the second
				// autoRating. A one-line reply leaves remoteObj null, so the caller gets null just
				// as for a failure.
				String[] info = result.split(String.valueOf('\n'));
				if(info != null && info.length > 1)
				{
					remoteObj = new SnmpDevice(dip, dpt);
					remoteObj.autoBasic = info[0];
					remoteObj.autoRating = info[1];
				}
			}
		}

		return remoteObj;
	}


	public synchronized SnmpDevice getSNMPDevMonitorValue(int uid, String myserverId, String did, String dip, int dpt,
															SnmpSettings snmpSettings, SnmpWrapper snmpWrapper,
															int sensorNum, int bankNum, int portNum, int dvDMA,
															int bkBMA, int ptOMA, int dvMISC, int opportNum)
	{
		SnmpDevice remoteObj = null;

		ProxyParameter proxy = mainListener.i2cGetGenericDeviceStatus(uid, did, dip, dpt);
		if(proxy == null)
			return null;

		if(proxy.vct == 0)
		{//local cc server
			remoteObj = snmpWrapper.getMonitorValues(snmpSettings, sensorNum, bankNum,
													  portNum, did, opportNum);
		}
		else
		{//remote cc server
			// The four index values below are sent only on the remote path; the local call uses
			// just sensorNum, bankNum, portNum, did and opportNum.
			String sendStr = "type=" + 64;
			sendStr += "&svrid=" + myserverId;
			sendStr += "&uid=" + uid;
			sendStr += "&did=" + did;
			sendStr += "&dip=" + dip;
			sendStr += "&dpt=" + dpt;
			sendStr += "&sensorNum=" + sensorNum;
			sendStr += "&bankNum=" + bankNum;
			sendStr += "&portNum=" + portNum;
			sendStr += "&dvDMA=" + dvDMA;
			sendStr += "&bkBMA=" + bkBMA;
			sendStr += "&ptOMA=" + ptOMA;
			sendStr += "&dvMISC=" + dvMISC;
			sendStr += "&opPortNum=" + opportNum;

			String result = postRemoteSNMPDeviceOP(proxy.szFSIP, proxy.fspt, did, dip, dpt, sendStr);
			if(result == null)
				return null;
			else if(result.length() > 0)
			{
				try
				{
					// The reply is a string-encoded SnmpDevice; a decode failure is printed and
					// null is returned.
					remoteObj = (SnmpDevice)MyUtils.getObjectfromString(result);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return remoteObj;
	}

	/**
	 * Returns null only when the connection cannot be set up; otherwise it returns whatever
	 * postDataRemote yields.
	 */
	private String postRemoteSNMPDeviceOP(String szFSIP, int fspt, String did, String dip, int dpt, String sendStr)
	{
		String result = "";
		UtilSend sendOut = new UtilSend();
		String serverUrl = "";
		if(szFSIP.indexOf(":") > -1)
			serverUrl = "https://" + "[" + szFSIP + "]" + ":" + fspt + "/ccadmin/mgrsvr.srv";
		else
			serverUrl = "https://" + szFSIP + ":" + fspt + "/ccadmin/mgrsvr.srv";
		if(sendOut.initPostConnection(serverUrl) < 0)
		{
			System.out.println("Failed to post the request to remote server: " + szFSIP + " : " + fspt);
			return null;
		}
		else
			result = sendOut.postDataRemote(sendStr);

		return result;
	}

	/**
	 * Returns null for a local device and the proxy for a remote one, which fits the proxy
	 * argument of getSnmpOIDValue and setSnmpOIDValue, where null selects the local path; an
	 * unknown device also yields null.
	 */
	public synchronized ProxyParameter getProxyParameter(int uid, String myserverId, String did, String dip, int dpt, SNMPLib snmpLibObj, String oid)
	{
		ProxyParameter proxy = mainListener.i2cGetGenericDeviceStatus(uid, did, dip, dpt);
		if(proxy == null)
			return null;

		try
		{
			if(proxy.vct == 0)
				proxy = null;//local cc server
		}
		catch (Exception e)
		{
			//remote cc server
			System.out.println("Failed to get oid value from local server, so will try to get it from remote!");
		}

		return proxy;
	}

	public synchronized String getSnmpOIDValue(int uid, String myserverId, String did,
							String dip, int dpt, SNMPLib snmpLibObj, String oid, ProxyParameter proxy)
	{
		String result = null;
		int opType = 0;
		// A remote read always sends opType 0 with this fixed oidType and oidValue, whatever the
		// caller passed.
		String oidType = "Integer";
		String oidValue = "0";

		try
		{
			if(proxy == null)
			{//local cc server
				result = snmpLibObj.getOID(oid);
			}
			else
			{//remote cc server
				String sendStr = "type=" + 65;
				sendStr += "&svrid=" + myserverId;
				sendStr += "&uid=" + uid;
				sendStr += "&did=" + did;
				sendStr += "&dip=" + dip;
				sendStr += "&dpt=" + dpt;
				sendStr += "&opType=" + opType;
				sendStr += "&oid=" + oid;
				sendStr += "&oidType=" + oidType;
				sendStr += "&oidValue=" + oidValue;

				result = postRemoteSNMPDeviceOP(proxy.szFSIP, proxy.fspt, did, dip, dpt, sendStr);
				// The remote failure text is turned into null, so callers see one failure value
				// for both cases.
				if(result == null || result.equals("Failed for SNMP Operation!"))
					result = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public synchronized String setSnmpOIDValue(int uid, String myserverId, String did,
							String dip, int dpt, SNMPLib snmpLibObj, String oid, String oidType, String oidValue, ProxyParameter proxy)
	{
		String result = null;
		int opType = 1;

		try
		{
			if(proxy == null)
			{//local cc server
				// The local set runs the operation already prepared in snmpLibObj; the oid,
				// oidType and oidValue arguments are not read here.
				result = snmpLibObj.doSetOperation();
			}
			else
			{//remote cc server
				// The remote path takes the oid, type and value from the first three entries of
				// the operation list, replacing the arguments. A shorter list throws, and the
				// catch turns that into null.
				String[] opList = snmpLibObj.getOperationList();
				oid = opList[0];
				oidType = opList[1];
				oidValue =  opList[2];

				String sendStr = "type=" + 67;
				sendStr += "&svrid=" + myserverId;
				sendStr += "&uid=" + uid;
				sendStr += "&did=" + did;
				sendStr += "&dip=" + dip;
				sendStr += "&dpt=" + dpt;
				sendStr += "&opType=" + opType;
				sendStr += "&oid=" + oid;
				sendStr += "&oidType=" + oidType;
				sendStr += "&oidValue=" + oidValue;

				result = postRemoteSNMPDeviceOP(proxy.szFSIP, proxy.fspt, did, dip, dpt, sendStr);
				if(result == null || result.equals("Failed for SNMP Operation!"))
					result = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
