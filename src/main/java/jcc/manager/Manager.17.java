package jcc.manager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.TimerTask;
import jcc.webapp.admin.common.devStatusMgr;

public class Manager extends TimerTask implements MainEventListener
{
	GenericManager		genericmanager;
	ExchangeManager     exchangemanager;
	NetworkManager		network;
	String              szLocalServerID    = "";
 
	@Override
	public GenericDevInfo setMonitorGenericDevice(ProtocolData data)
	{
		byte[] buf2 = new byte[8];
		System.arraycopy(data.buf, data.curpos, buf2, 0, 8);
		String svrid = new String(buf2);
		data.curpos += 8;
		int port = ProtocolData.ntohs(data.buf, data.curpos)&0xffff;
		data.curpos += 2;
		
		byte[] buffer = data.buf;
		int pos = data.curpos;
		
		GenericDevInfo devinfo = new GenericDevInfo();
		devinfo.m_iType = ProtocolData.ntohi(buffer, pos);
		pos += 4;
		
		System.arraycopy(buffer, pos, devinfo.serverid, 0, 8);
		devinfo.m_SVID = new String(devinfo.serverid);
		pos += 8;
		
		int len = buffer[pos++] & 0xff;
		byte[] buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_DID = new String(buf);			
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_IP = new String(buf);
		pos += len;
		
		devinfo.m_iPort = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_subType = new String(buf);
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_adminName = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_adminPSW = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		devinfo.m_iTimeout = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_UUID = new String(buf);
		pos += len;
		
		devinfo.m_iConnType = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_unField = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		len = buffer[pos++] & 0xff;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		try {
			devinfo.m_pswField = new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pos += len;
		
		devinfo.m_iPort2 = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		devinfo.m_iMonitFlag = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;

		devinfo.m_iMonitInterval = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		
		len = ProtocolData.ntohs(buffer, pos)&0xffff;
		pos += 2;
		buf = new byte[len];
		System.arraycopy(buffer, pos, buf, 0, len);
		devinfo.m_Pdevinfo.decode(buf);
		pos += len;
		
		// monitor the device only if it belongs to this server, otherwise drop it
		if (!devinfo.m_SVID.equals(szLocalServerID)) {
			genericmanager.removeMonitGenericDevice(devinfo.m_DID);
		}
		else {
			genericmanager.addMonitGenericDevice(devinfo);
		}
		
		return devinfo;
	}
	
	@Override
	public void clearMonitorGenericeDeviceList()
	{
		Object[] objs = genericmanager.getMonitGenericDevices();
		if (null != objs)
		{
			genericmanager.clearMonitGenericDevices();
			DebugCenter.putDebug("Clear Local Monitoring Generic Device List("+objs.length+")" +
					" after build the connection with Master.", 2);
		}
	}
	
	@Override
	public int i2cReportGenericDevice(GenericDevInfo devinfo,int iGenericReportType)
	{
		int			 iRet = 0, len;
		ExchangeServerInfo svrinfo = exchangemanager.getLocalServerInfo();
		int bodylen = 0;
		int curpos;
		byte data[];
		GenericDevInfo cc_devinfo;
		len = devinfo.m_DID.getBytes().length;
		bodylen += 1;				// 1 byte!
		bodylen += len;
		bodylen += 1;				// 1 byte! realtime status
		len = devinfo.m_instInfo.getBytes().length;
		bodylen += 2;				// 2 bytes! instance info length
		bodylen += len;
		len = devinfo.m_sttsInfo.getBytes().length;
		bodylen += 2;				// 2 bytes! status info length
		bodylen += len;
		bodylen += 8;				// 8 bytes! polling svr ID
		
		data = new byte[bodylen];
		
		curpos = 0;
		len = devinfo.m_DID.getBytes().length;
		data[curpos++] = (byte)len;
		System.arraycopy(devinfo.m_DID.getBytes(), 0, data, curpos, len);
		curpos += len;
		
		data[curpos++] = (byte)devinfo.m_iStatus;
		len = devinfo.m_instInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(devinfo.m_instInfo.getBytes(), 0, data, curpos, len);
		curpos += len;

		len = devinfo.m_sttsInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(devinfo.m_sttsInfo.getBytes(), 0, data, curpos, len);
		curpos += len;
		
		devinfo.m_pollingSVID = svrinfo.m_ID;
		System.arraycopy(devinfo.m_pollingSVID.getBytes(), 0, data, curpos, 8);
		curpos += 8;
		
		// look up the registered generic device for local exchange
		cc_devinfo = genericmanager.getGenericDevice(devinfo.m_DID);
		if (null != cc_devinfo)
		{
			// only polling local monitoring generic devcie
			if (null != genericmanager.getMonitGenericDevice(cc_devinfo.m_DID))
			{
				if (devinfo.m_iStatus > 0) {
					len = genericmanager.addOnlineGenericDevice(devinfo);
				}
				else {
					len = genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
				}
				if (len > 0)
					DebugCenter.putDebug("Local generic device("+devinfo.m_IP
							+") status report ("+devinfo.m_iStatus+").", 2);

				devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
										devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
			}
		}
		else  // not a registered generic device, still update the online list
		{
			if (devinfo.m_iStatus > 0)
				len = genericmanager.addOnlineGenericDevice(devinfo);
			else
				len = genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
			if (len > 0)
				DebugCenter.putDebug("Local generic device("+devinfo.m_IP
							+") status report ("+devinfo.m_iStatus+"), but not a registered device for me.",
							2);
		}
		exchangemanager.updateRealtimeData2CCServers(svrinfo, 3, bodylen, data);

		return iRet;
	}

	@Override
	public void e2cReportGenericDevice(ExchangeServerInfo svrinfo,byte[] data,boolean bReset)
	{
		int len,curpos;
		curpos = 0;
		len = data[curpos++] & 0xff;
		byte[] buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		String szDeviceID = new String(buf);
		curpos += len;
		GenericDevInfo devinfo = genericmanager.getGenericDevice(szDeviceID);
		if (null == devinfo)
		{
			DebugCenter.putDebug("Remote generic device status report/update, but not a registered device for me.",
				2);
			return;
		}
		GenericDevInfo online_devinfo = genericmanager.getOnlineGenericDevice(szDeviceID);
		if (null != online_devinfo)
			devinfo.copyStatusInfoFrom(online_devinfo);
		
		devinfo.m_iStatus = data[curpos++];
		
		len = ProtocolData.ntohs(data, curpos)&0xffff;
		curpos += 2;
		buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		String instInfo = new String(buf);
		curpos += len;
		
		len = ProtocolData.ntohs(data, curpos)&0xffff;
		curpos += 2;
		buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		String sttsInfo = new String(buf);
		curpos += len;
		if (len > 0)
			devinfo.m_sttsInfo = sttsInfo;
		
		len = 8;
		buf = new byte[len];
		System.arraycopy(data, curpos, buf, 0, len);
		devinfo.m_pollingSVID = new String(buf);
		curpos += len;
		
		// 当前是在线状态
		if (devinfo.m_iStatus > 0)
		{
			if (null == online_devinfo)
			{
				devinfo.m_oldInstInfo = "";
				devinfo.m_instInfo = instInfo;
			}
			else if (!instInfo.equals(devinfo.m_instInfo))
			{
				devinfo.m_oldInstInfo = devinfo.m_instInfo;
				devinfo.m_instInfo = instInfo;
			}
		}
		else
		// 当前是不可用状态
			if (devinfo.m_iStatus == 0)
			{
				if (null != online_devinfo)
				{
					devinfo.m_oldInstInfo = devinfo.m_instInfo;
					devinfo.m_instInfo = "";
				}
				else
				if (null == devinfo.m_oldInstInfo)
				{
					devinfo.m_oldInstInfo = "";
					devinfo.m_instInfo = "";
				}
			}
			else
			// 当前是连接失败状态
			if (devinfo.m_iStatus == -1)
			{
				if (null != online_devinfo)
				{
					devinfo.m_oldInstInfo = devinfo.m_instInfo;
					devinfo.m_instInfo = "";
				}
			}
			else
			// 当前是设备已删除/认证失败状态
			if (devinfo.m_iStatus == -2)
			{
				if (null != online_devinfo)
				{
					devinfo.m_oldInstInfo = devinfo.m_instInfo;
					devinfo.m_instInfo = "";
				}
				genericmanager.removeMonitGenericDevice(devinfo.m_DID);
			}
		
		if (null == genericmanager.getMonitGenericDevice(devinfo.m_DID) ||
			devinfo.m_iStatus < 0)
		{
			// not a monitoring generic device, update the online list
			if (devinfo.m_iStatus > 0)
				len = genericmanager.addOnlineGenericDevice(devinfo);
			else
				len = genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
			if (len > 0)
				DebugCenter.putDebug("Remote generic device("+devinfo.m_IP
						+") status report/update ("+devinfo.m_iStatus+") from "+svrinfo.m_ID, 2);

			if (null == devinfo.m_oldInstInfo)
				devinfo.m_oldInstInfo = "";
			if (null == devinfo.m_instInfo)
				devinfo.m_instInfo = "";
			devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
									devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
		}
		else
		// 本地有监控该设备，并且远段服务器状态没问题，可能是设备已下线，上线或者其他属性
		if (devinfo.m_iStatus > 0)
		{
			if (null == genericmanager.getMonitGenericDevice(devinfo.m_DID) &&
				devinfo.m_iStatus > 0)
			{
				DebugCenter.putDebug("Remote generic device("+devinfo.m_IP
								+") status update ("+devinfo.m_iStatus+") from "+svrinfo.m_ID, 2);
				if (null == devinfo.m_oldInstInfo)
					devinfo.m_oldInstInfo = "";
				if (null == devinfo.m_instInfo)
					devinfo.m_instInfo = "";
				devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
										devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
			}
		}

		// continue to report to other cc servers
		if (bReset)
			exchangemanager.updateRealtimeData2CCServers(svrinfo, 3, data.length, (byte[])data);
	}
	
	@Override
	public int i2cUpdateGenericDevice(int iStatus,String szDeviceID,String szInstanceInfo)
	{
		int			 iRet = 0;
		ExchangeServerInfo svrinfo = exchangemanager.getLocalServerInfo();

		byte[]  data = null;
		int len;
		int bodylen = 0;
		int curpos;
		
		len = szDeviceID.getBytes().length;
		bodylen += 1;			// 1 byte!
		bodylen += len;
		bodylen += 1;			// 1 byte!
		len = szInstanceInfo.getBytes().length;
		bodylen += 2;			// 2 bytes!
		bodylen += len;
		String szSttsInfo = "";
		len = szSttsInfo.getBytes().length;
		bodylen += 2;			// 2 bytes!
		bodylen += len;
		
		bodylen += 8;			// 8 bytes!
		
		data = new byte[bodylen];
		
		curpos = 0;
		data[curpos++] = (byte)szDeviceID.getBytes().length;
		System.arraycopy(szDeviceID.getBytes(), 0, data, curpos, szDeviceID.getBytes().length);
		curpos += szDeviceID.getBytes().length;
		
		data[curpos++] = (byte)iStatus;
		len = szInstanceInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(szInstanceInfo.getBytes(), 0, data, curpos, szInstanceInfo.getBytes().length);
		curpos += szInstanceInfo.getBytes().length;

		len = szSttsInfo.getBytes().length;
		data[curpos++] = (byte)((len >> 8)&0xff);
		data[curpos++] = (byte)(len&0xff);
		System.arraycopy(szSttsInfo.getBytes(), 0, data, curpos, szSttsInfo.getBytes().length);
		curpos += szSttsInfo.getBytes().length;
		
		String szSVID = svrinfo.m_ID;
		GenericDevInfo devinfo = genericmanager.updateOnlineGenericDevice(szDeviceID, szInstanceInfo);
		if (null != devinfo)
		{
			szSVID = devinfo.m_pollingSVID;
			
			DebugCenter.putDebug("Local generic device("+devinfo.m_IP
					+") status update ("+iStatus+").", 2);
			devStatusMgr.InstChange(devinfo.m_oldInstInfo.getBytes(), devinfo.m_instInfo.getBytes(),
							devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
		}
		else
		{
			DebugCenter.putDebug("Local generic device("+szDeviceID
					+") status update ("+iStatus+"), but not a registered device for me.",
					2);
		}
		
		System.arraycopy(szSVID.getBytes(), 0, data, curpos, 8);
		curpos += 8;
		
		exchangemanager.updateRealtimeData2CCServers(svrinfo, 3, bodylen, data);

		return iRet;
	}

	@Override
	public ProxyParameter i2cGetGenericDeviceStatus(int iType, String szInstanceInfo,String szUserIP,int iMinStatus)
	{
		if (null == szUserIP || 
			szUserIP.length() <= 0 ||
			iMinStatus <= 0)
			return null;
		
		ProxyParameter  pp = new ProxyParameter();
		ExchangeServerInfo svrinfo = null;
		String  szDeviceSVID = null;
		// search local genric device list first
		GenericDevInfo devinfo = genericmanager.getOnlineGenericDevice(szInstanceInfo);
		
		// try to get the refresh realtime status from remote, not local monitoring devices!
		GenericDevInfo polling_devinfo = genericmanager.getMonitGenericDevice(szInstanceInfo);

		// found the generic device status
		if (null != devinfo && devinfo.m_iStatus > 0 &&
			null == polling_devinfo)
		{
			szDeviceSVID = devinfo.m_SVID;
			if (szDeviceSVID.equals("00000000"))
				szDeviceSVID = exchangemanager.getMasterServerInfo().m_ID;
			
			try {
				devinfo.dip = InetAddress.getByName(szUserIP).getAddress();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// check local exchange server
			if (exchangemanager.isLocalExchangeServer(szDeviceSVID))
			{
				svrinfo = exchangemanager.getLocalServerInfo();
				pp.vct = 0;
			}
			else
			{
				svrinfo = exchangemanager.getOnlineExchangeServer(szDeviceSVID);
				if (null == svrinfo)
				{
					svrinfo = exchangemanager.getMasterServerInfo();
					if (svrinfo.serverstatus == 0)
						svrinfo = exchangemanager.getSubstituteMasterServerInfo();
					
					if (svrinfo.m_ID.equals(szLocalServerID) ||
						svrinfo.serverstatus == 0)
					{
						pp.vct = 0;
						return pp;
					}
				}

				if (!network.needBridge(svrinfo.serverip,svrinfo.m_ServerRole))
				{
					pp.szFSIP = svrinfo.m_IP;
					pp.fspt = svrinfo.m_httpsport;
					pp.vct = 2;
				}
				else
				{
					// bridge through the master: first hop master, second hop the device's server
					ExchangeServerInfo masterinfo = exchangemanager.getMasterServerInfo();
					if (masterinfo.serverstatus == 0)
						masterinfo = exchangemanager.getSubstituteMasterServerInfo();
					pp.szFSIP = masterinfo.m_IP;
					pp.fspt = masterinfo.m_httpsport;
					pp.szSSIP = svrinfo.m_IP;
					pp.sspt = svrinfo.m_httpsport;
					pp.vct = 3;
				}
			}

			pp.szDeviceSVID = szDeviceSVID;
		}
		else
		{
			pp.vct = 0;
		}
		
		return pp;
	}

}
