package jcc.manager;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.TimerTask;

public class Manager extends TimerTask implements MainEventListener
{
	ExchangeManager exchangemanager;
	GenericManager genericmanager;
	
	String szLocalServerID="";
	

	// -1:Not do master jobs, -2:device not found otherwise OK.
	@Override
	public int i2cDeleteMonitorGenericDevice(String szDID)
	{
		// Nothing is changed when this server is not doing master jobs.
		if(exchangemanager.isLocalDoingMasterJobs()==false )
			return -1;//Only master can handle this request.
		
		GenericDevInfo gdinfo=genericmanager.getGenericDevice(szDID);
		if(gdinfo==null)
			return -2;
		GenericDevInfo gdinfoOnline=genericmanager.getOnlineGenericDevice(szDID);
		if(gdinfoOnline!=null)
		{
			ExchangeServerInfo localServerInfo=exchangemanager.getLocalServerInfo();
			 int DID_len;
		     int inst_len;
		     int stts_len;
		     
		     DID_len = gdinfoOnline.m_DID.getBytes().length;
		     inst_len= gdinfoOnline.m_instInfo.getBytes().length;
		     stts_len= gdinfoOnline.m_sttsInfo.getBytes().length;
		     
			 
			// Layout written below: 1-byte DID length, DID, 0xfe marker, 2-byte big-endian inst
			// length, inst, 2-byte stts length, stts, then 8 bytes of polling server ID. The DID
			// length has one byte, so a DID over 255 bytes would wrap.
			int updata_len=10+DID_len+2+inst_len+2+stts_len+8;
			int i=0;
			
			byte[] szbuf=new byte[updata_len];
			
			
			szbuf[i++]=(byte)DID_len;
			System.arraycopy(gdinfoOnline.m_DID.getBytes(), 0, szbuf, i, DID_len);
			i+=DID_len;
			
			szbuf[i++]=(byte)0xfe;
			
			szbuf[i++]=(byte)((inst_len>>8)&0xff);
			szbuf[i++]=(byte)((inst_len)&0xff);
			System.arraycopy(gdinfoOnline.m_instInfo.getBytes(), 0, szbuf, i, inst_len);
			i+=inst_len;
			szbuf[i++]=(byte)((stts_len>>8)&0xff);
			szbuf[i++]=(byte)((stts_len)&0xff);
			System.arraycopy(gdinfoOnline.m_sttsInfo.getBytes(), 0, szbuf, i, stts_len);
			i+=stts_len;
			
			// Exactly 8 bytes are copied, so m_pollingSVID must encode to at least 8 bytes or
			// arraycopy throws IndexOutOfBoundsException.
			System.arraycopy(gdinfoOnline.m_pollingSVID.getBytes(), 0, szbuf, i, 8);
			i+=8;			
			/*---------------------------------------------*/
			DebugCenter.putDebug("Local generic device deleted (online -> delete), monitoring server ("+gdinfoOnline.m_pollingSVID+").",2);
	
			// Type 3 carries the online-removal record built above; type 2 is the full device
			// record.
			exchangemanager.updateRealtimeData2CCServers(localServerInfo, 3, updata_len, szbuf);
			
			//Now remove from online list.
			genericmanager.removeOnlineGenericDevice(szDID);			
		}
		
		
		
		//Now check monitoring list. If it is in 'Monitoring' list. Deleted from it.
		if(genericmanager.getMonitGenericDevice(szDID)!=null)
		{
			genericmanager.removeMonitGenericDevice(szDID);
			DebugCenter.putDebug("Local generic device is deleted, it is monitoring by local server.", 2);
		}
		else
		{
			// Not monitored here, so the full record is announced to the other servers with its
			// server ID forced to FFFFFFFF.
			ExchangeServerInfo localServerInfo=exchangemanager.getLocalServerInfo();
			/*---------------------------------------------*/
			int DID_len = gdinfo.m_DID.getBytes().length;
			int IP_len = gdinfo.m_IP.getBytes().length;
			int Type_len= gdinfo.m_subType.getBytes().length;
			int Admin_len = gdinfo.m_adminName.getBytes().length;
			int PSW_len = gdinfo.m_adminPSW.getBytes().length;
			int UUID_len = gdinfo.m_UUID.getBytes().length;
			int unField_len= gdinfo.m_unField.getBytes().length;
			int psw_len= gdinfo.m_pswField.getBytes().length;
			byte[] pdevbuf=gdinfo.m_Pdevinfo.encode();
			int pdev_len= pdevbuf.length;
			
			// Set data.
			int updata_len=4+8+1+DID_len+1+IP_len+2+1+Type_len+1+Admin_len+1+PSW_len+2+2+UUID_len+2+1+unField_len+1+psw_len+2+2+2+2+pdev_len;
			// Force to use ffffffff
			gdinfo.m_SVID="FFFFFFFF";		
			
			int i=0;
			byte[] szbuf=new byte[updata_len];
			ProtocolData.htoni(gdinfo.m_iType, szbuf, i);
			i+=4;
			// Exactly 8 bytes of server ID go out, so m_SVID must encode to at least 8 bytes.
			System.arraycopy(gdinfo.m_SVID.getBytes(), 0, szbuf, i, 8);
			i+=8;
			
			// One-byte length fields hold 0..255, so longer strings would wrap; only UUID and
			// product info use 2-byte lengths.
			szbuf[i++]=(byte)DID_len;
			System.arraycopy(gdinfo.m_DID.getBytes(), 0, szbuf, i, DID_len);
			i+=DID_len;
			
			szbuf[i++]=(byte)IP_len;
			System.arraycopy(gdinfo.m_IP.getBytes(), 0, szbuf, i, IP_len);
			i+=IP_len;

			szbuf[i++]=(byte)((gdinfo.m_iPort>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iPort)&0xff);
			
			szbuf[i++]=(byte)Type_len;
			System.arraycopy(gdinfo.m_subType.getBytes(), 0, szbuf, i, Type_len);
			i+=Type_len;
			
			szbuf[i++]=(byte)Admin_len;
			System.arraycopy(gdinfo.m_adminName.getBytes(), 0, szbuf, i, Admin_len);
			i+=Admin_len;

			szbuf[i++]=(byte)PSW_len;
			System.arraycopy(gdinfo.m_adminPSW.getBytes(), 0, szbuf, i, PSW_len);
			i+=PSW_len;

			szbuf[i++]=(byte)((gdinfo.m_iTimeout>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iTimeout)&0xff);


			szbuf[i++]=(byte)((UUID_len>>8)&0xff);
			szbuf[i++]=(byte)((UUID_len)&0xff);			
			System.arraycopy(gdinfo.m_UUID.getBytes(), 0, szbuf, i, UUID_len);
			i+=UUID_len;
			
			szbuf[i++]=(byte)((gdinfo.m_iConnType>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iConnType)&0xff);			
			
			szbuf[i++]=(byte)unField_len;
			System.arraycopy(gdinfo.m_unField.getBytes(), 0, szbuf, i, unField_len);
			i+=unField_len;

			szbuf[i++]=(byte)psw_len;
			System.arraycopy(gdinfo.m_pswField.getBytes(), 0, szbuf, i, psw_len);
			i+=psw_len;
			
			szbuf[i++]=(byte)((gdinfo.m_iPort2>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iPort2)&0xff);
		
			szbuf[i++]=(byte)((gdinfo.m_iMonitFlag>>8)&0xff);//usUpdateFlag
			szbuf[i++]=(byte)((gdinfo.m_iMonitFlag)&0xff);

			szbuf[i++]=(byte)((gdinfo.m_iMonitInterval>>8)&0xff);
			szbuf[i++]=(byte)((gdinfo.m_iMonitInterval)&0xff);
			
			szbuf[i++]=(byte)((pdevbuf.length>>8)&0xff);
			szbuf[i++]=(byte)((pdevbuf.length)&0xff);			
			
			// With no product info the 2-byte length above is already 0 and nothing follows.
			if(pdev_len>0)
			{
				// encode() runs again here, so it must return as many bytes as pdevbuf did, or the
				// copy and the length field disagree.
				System.arraycopy(gdinfo.m_Pdevinfo.encode(), 0, szbuf, i, pdev_len);
				i+=pdev_len;
			}
			
			/*----------------------------------------*/			
			exchangemanager.updateRealtimeData2CCServers(localServerInfo, 2, updata_len, szbuf);
			DebugCenter.putDebug("Local generic device deleted, it is monitoring by remote server.", 2);

		}
		
		// Remove from total list .
		genericmanager.removeGenericDevice(szDID);
		
		// Every path that reaches here has removed the device from the total list.
		return 0;
	}
	// Handle by monitor gateway. Just update it's status as polling request.
	@Override
	public int i2cPollingGenericDeviceStatus(String szDID)
	{
		ExchangeServerInfo localServerInfo=exchangemanager.getLocalServerInfo();
	
		GenericDevInfo gdev=genericmanager.getOnlineGenericDevice(szDID);
		if(gdev==null)
		{
			// Not exist. I can do nothing.
			DebugCenter.putDebug("Servlet try to get an offline device's status, DID: "+szDID, 1);		
			// Nothing is flagged or sent for a device that is not in the online list.
			return -1;
		}
		else
		{
			// To mark a polling flag and send out. 
			gdev.m_iMonitFlag=gdev.m_iMonitFlag|(0x80);
			// To build dev info message:
			/*---------------------------------------------*/
			int DID_len = gdev.m_DID.getBytes().length;
			int IP_len = gdev.m_IP.getBytes().length;
			int Type_len= gdev.m_subType.getBytes().length;
			int Admin_len = gdev.m_adminName.getBytes().length;
			int PSW_len = gdev.m_adminPSW.getBytes().length;
			int UUID_len = gdev.m_UUID.getBytes().length;
			int unField_len= gdev.m_unField.getBytes().length;
			int psw_len= gdev.m_pswField.getBytes().length;
			byte[] pdevbuf=gdev.m_Pdevinfo.encode();
			int pdev_len= pdevbuf.length;
			
			// Set data.
			int updata_len=4+8+1+DID_len+1+IP_len+2+1+Type_len+1+Admin_len+1+PSW_len+2+2+UUID_len+2+1+unField_len+1+psw_len+2+2+2+2+pdev_len;
		
			int i=0;
			byte[] szbuf=new byte[updata_len];
			ProtocolData.htoni(gdev.m_iType, szbuf, i);
			i+=4;
			System.arraycopy(gdev.m_SVID.getBytes(), 0, szbuf, i, 8);
			i+=8;
			
			szbuf[i++]=(byte)DID_len;
			System.arraycopy(gdev.m_DID.getBytes(), 0, szbuf, i, DID_len);
			i+=DID_len;
			
			szbuf[i++]=(byte)IP_len;
			System.arraycopy(gdev.m_IP.getBytes(), 0, szbuf, i, IP_len);
			i+=IP_len;

			szbuf[i++]=(byte)((gdev.m_iPort>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iPort)&0xff);
			
			szbuf[i++]=(byte)Type_len;
			System.arraycopy(gdev.m_subType.getBytes(), 0, szbuf, i, Type_len);
			i+=Type_len;
			
			szbuf[i++]=(byte)Admin_len;
			System.arraycopy(gdev.m_adminName.getBytes(), 0, szbuf, i, Admin_len);
			i+=Admin_len;

			szbuf[i++]=(byte)PSW_len;
			System.arraycopy(gdev.m_adminPSW.getBytes(), 0, szbuf, i, PSW_len);
			i+=PSW_len;

			szbuf[i++]=(byte)((gdev.m_iTimeout>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iTimeout)&0xff);


			szbuf[i++]=(byte)((UUID_len>>8)&0xff);
			szbuf[i++]=(byte)((UUID_len)&0xff);			
			System.arraycopy(gdev.m_UUID.getBytes(), 0, szbuf, i, UUID_len);
			i+=UUID_len;
			
			szbuf[i++]=(byte)((gdev.m_iConnType>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iConnType)&0xff);			
			
			szbuf[i++]=(byte)unField_len;
			System.arraycopy(gdev.m_unField.getBytes(), 0, szbuf, i, unField_len);
			i+=unField_len;

			szbuf[i++]=(byte)psw_len;
			System.arraycopy(gdev.m_pswField.getBytes(), 0, szbuf, i, psw_len);
			i+=psw_len;
			
			szbuf[i++]=(byte)((gdev.m_iPort2>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iPort2)&0xff);
		
			// The 0x80 polling bit was set on the stored online object, so it goes out in the low
			// byte here and stays set on that object afterwards.
			szbuf[i++]=(byte)((gdev.m_iMonitFlag>>8)&0xff);//usUpdateFlag
			szbuf[i++]=(byte)((gdev.m_iMonitFlag)&0xff);

			szbuf[i++]=(byte)((gdev.m_iMonitInterval>>8)&0xff);
			szbuf[i++]=(byte)((gdev.m_iMonitInterval)&0xff);
			
			szbuf[i++]=(byte)((pdevbuf.length>>8)&0xff);
			szbuf[i++]=(byte)((pdevbuf.length)&0xff);			
			
			if(pdev_len>0)
			{
				System.arraycopy(gdev.m_Pdevinfo.encode(), 0, szbuf, i, pdev_len);
				i+=pdev_len;
			}
			
			/*----------------------------------------*/
			ExchangeServerInfo monitExchangeServer=exchangemanager.getOnlineExchangeServer(gdev.m_SVID);
			// Monitor locally when the device names this server, is already in the local monitor
			// list, or is unassigned ("00000000") while this server does master jobs. Otherwise a
			// master takes it over only if its assigned server is not online, and every other case
			// is broadcast as a type 2 record.
			GenericDevInfo gd=genericmanager.getMonitGenericDevice(szDID);
			
			// Let my slave handle this request, check online status of slave firstly. if offline,I will change it. 
			if(gdev.m_SVID.equals(szLocalServerID)==true || gd!=null ||
					(gdev.m_SVID.equals("00000000")==true && exchangemanager.isLocalDoingMasterJobs()==true))
			{
				// Local or I ever monitoring it.
				genericmanager.addMonitGenericDevice(gdev);
			}
			else
			{
				// Remote data.Check it in slave list. if no this slave. I will change it.
				if(monitExchangeServer==null && exchangemanager.isLocalDoingMasterJobs()==true )
				{
					//Offline or just deleted, Let master handle this request.
					genericmanager.addMonitGenericDevice(gdev);
					DebugCenter.putDebug("The polling slave is offline, I will handle it.", 2);
				}
				else
				{
					// Send it out to other CCservers for echo. if it is dummy. no one will handle it.
					exchangemanager.updateRealtimeData2CCServers(localServerInfo, 2, updata_len, szbuf);				
				}
			}		
			
		}
		
		
		
		// 0 is returned also when the request was only broadcast to other servers.
		return 0;
	}
	@Override
	public GenericDevInfo getMonitGenericDevice(String szDID)
	{
		// Falls back to the total list, so null means the device is in neither list.
		GenericDevInfo gdev=genericmanager.getMonitGenericDevice(szDID);
		if(gdev==null)
			gdev=genericmanager.getGenericDevice(szDID);
		
		return gdev;
	}
	
	// Receive a generic device from another server and decide whether to monitor it locally.
	@Override
	public void e2cAddMonitorGenericDevice(ExchangeServerInfo source,byte[] data,boolean bforward)
	{
		int content_len=data.length;
		
        GenericDevInfo gd=new GenericDevInfo();
        
		int i=0;
		
		// 4-byte type plus 8-byte server ID. Any short field abandons the message after one debug
		// line, leaving every list unchanged and forwarding nothing.
		if(!checkRemain(data, i, 12)) return;
		gd.m_iType=ProtocolData.ntohi(data, i);
		i+=4;
		System.arraycopy(data, i, gd.serverid, 0, 8);
		gd.m_SVID=new String(gd.serverid);
		i+=8;
		
		// device id 
		if(!checkRemain(data, i, 1)) return;
		// Masking with 0xff keeps the length 0..255 instead of a negative byte value.
		int len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		byte[] cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_DID=new String(cstr);
		i+=len;
		
		// ip address
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_IP=new String(cstr);
		i+=len;
		// port
		if(!checkRemain(data, i, 2)) return;
		int netport=ProtocolData.ntohs(data, i);
		gd.m_iPort=netport&0x0000ffff;
		i+=2;

		// type
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_subType=new String(cstr);
		i+=len;
		
		// admin name
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		// UTF-8 is supported on every Java platform, so this catch does not run; malformed bytes
		// are replaced, not rejected.
		try {
			gd.m_adminName=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;

		// admin psw
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		try {
			gd.m_adminPSW=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;

		// timeout.
		if(!checkRemain(data, i, 2)) return;
		netport=ProtocolData.ntohs(data, i);
		gd.m_iTimeout=netport&0x0000ffff;
		i+=2;
		
		// UUID
		if(!checkRemain(data, i, 2)) return;
		netport=ProtocolData.ntohs(data, i)&0x0000ffff;
		i+=2;
		len=netport;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_UUID=new String(cstr);
		i+=len;

		// connection type
		if(!checkRemain(data, i, 2)) return;
		netport=ProtocolData.ntohs(data, i);
		gd.m_iConnType=netport&0x0000ffff;
		i+=2;
		// un field
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		try {
			gd.m_unField=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;
		
		// psw field
		if(!checkRemain(data, i, 1)) return;
		len=data[i++]&0xff;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		try {
			gd.m_pswField=new String(cstr,"UTF-8");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		i+=len;

		// port 2
		if(!checkRemain(data, i, 8)) return;
		netport=ProtocolData.ntohs(data, i);
		gd.m_iPort2=netport&0x0000ffff;
		i+=2;
		// Monitor flag.
		netport=ProtocolData.ntohs(data, i);
		gd.m_iMonitFlag=netport&0x0000ffff;
		i+=2;
		// Monitor interval
		netport=ProtocolData.ntohs(data, i);
		gd.m_iMonitInterval=netport&0x0000ffff;
		i+=2;

		// Product device information
		netport=ProtocolData.ntohs(data, i)&0x0000ffff;
		i+=2;
		len=netport;
		if(!checkRemain(data, i, len)) return;
		cstr=new byte[len];
		System.arraycopy(data, i, cstr, 0, len);
		gd.m_Pdevinfo.decode(cstr);
		i+=len;		
	
		
		// The wire record has no status fields, so status from an existing online entry is copied
		// into gd before gd is stored.
		GenericDevInfo gddemo=genericmanager.getOnlineGenericDevice(gd.m_DID);
		if(gddemo!=null)
		{
			// Backup current status
			gd.copyStatusInfoFrom(gddemo);
		}

		// Check it if I should monitor it again.
		
		ExchangeServerInfo monitExchangeServer=exchangemanager.getOnlineExchangeServer(gd.m_SVID);
		
		// Same ownership rule as polling, except that a device already monitored here is dropped
		// when the record assigns it to another online server, or when this server is not master.
		if(gd.m_SVID.equals(szLocalServerID)==true ||
				(gd.m_SVID.equals("00000000")==true && exchangemanager.isLocalDoingMasterJobs()==true ) )
		{
			genericmanager.addMonitGenericDevice(gd);	
			DebugCenter.putDebug("Remote generic device polling request, let me handle it now.", 2);
		}
		else
		{
			// Remote data.Check it in slave list. if no this slave. I will change it.
			if(monitExchangeServer==null && exchangemanager.isLocalDoingMasterJobs()==true )
			{
				//Offline or just deleted, Let master handle this request.
				genericmanager.addMonitGenericDevice(gd);
				DebugCenter.putDebug("Remote generic device polling request, let me handle it (polling server offline).", 2);
			}
			else
			{
				// Remote device. can't handle it.==========
				// Maybe some change. 
				genericmanager.removeMonitGenericDevice(gd.m_DID);
				DebugCenter.putDebug("Remote generic device add/update, it is not my monitoring device anymore.", 2);
			}
		}
		
		// The original bytes go on unchanged under the original source, including any bytes past
		// the parsed fields.
		if(bforward==true)
		exchangemanager.updateRealtimeData2CCServers(source, 2, content_len, data);
	}
	private static boolean checkRemain(byte[] data, int offset, int count)
	{
		// Written as a subtraction so a huge offset plus count cannot overflow int and slip past
		// the check; negative offsets or counts are refused as well.
		if(offset>=0 && count>=0 && count<=data.length-offset)
			return true;
		DebugCenter.putDebug("Generic device message is too short, ignored.", 1);
		return false;
	}
	@Override
	public ArrayList getStaticMonitorGenericDevice(String szSVID)
	{
			ArrayList alst=new ArrayList();
			
			
			// A null list yields an empty result, never null.
			Object[] gdvlist= genericmanager.getGenericDevices();

			if(gdvlist!=null)
			{	
				for(int i=0;i<gdvlist.length;i++)
				{
					GenericDevInfo gt=(GenericDevInfo) gdvlist[i];
					// Server IDs match ignoring case.
					if(gt.m_SVID.equalsIgnoreCase(szSVID)==false)
						continue;
								
					int DID_len = gt.m_DID.getBytes().length;
					int IP_len = gt.m_IP.getBytes().length;
					int Type_len= gt.m_subType.getBytes().length;
					int Admin_len = gt.m_adminName.getBytes().length;
					int PSW_len = gt.m_adminPSW.getBytes().length;
					int UUID_len = gt.m_UUID.getBytes().length;
					int unField_len= gt.m_unField.getBytes().length;
					int psw_len= gt.m_pswField.getBytes().length;
					byte[] pdevbuf=gt.m_Pdevinfo.encode();
					int pdev_len= pdevbuf.length;
					
					// Set data.
					int updata_len=4+8+1+DID_len+1+IP_len+2+1+Type_len+1+Admin_len+1+PSW_len+2+2+UUID_len+2+1+unField_len+1+psw_len+2+2+2+2+pdev_len;
				
					int ibuf=0;
					byte[] szbuf=new byte[updata_len];
					ProtocolData.htoni(gt.m_iType, szbuf, ibuf);
					ibuf+=4;
					System.arraycopy(gt.m_SVID.getBytes(), 0, szbuf, ibuf, 8);
					ibuf+=8;
					
					szbuf[ibuf++]=(byte)DID_len;
					System.arraycopy(gt.m_DID.getBytes(), 0, szbuf, ibuf, DID_len);
					ibuf+=DID_len;
					
					szbuf[ibuf++]=(byte)IP_len;
					System.arraycopy(gt.m_IP.getBytes(), 0, szbuf, ibuf, IP_len);
					ibuf+=IP_len;

					szbuf[ibuf++]=(byte)((gt.m_iPort>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iPort)&0xff);
					
					szbuf[ibuf++]=(byte)Type_len;
					System.arraycopy(gt.m_subType.getBytes(), 0, szbuf, ibuf, Type_len);
					ibuf+=Type_len;
					
					szbuf[ibuf++]=(byte)Admin_len;
					System.arraycopy(gt.m_adminName.getBytes(), 0, szbuf, ibuf, Admin_len);
					ibuf+=Admin_len;

					szbuf[ibuf++]=(byte)PSW_len;
					System.arraycopy(gt.m_adminPSW.getBytes(), 0, szbuf, ibuf, PSW_len);
					ibuf+=PSW_len;

					szbuf[ibuf++]=(byte)((gt.m_iTimeout>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iTimeout)&0xff);


					szbuf[ibuf++]=(byte)((UUID_len>>8)&0xff);
					szbuf[ibuf++]=(byte)((UUID_len)&0xff);			
					System.arraycopy(gt.m_UUID.getBytes(), 0, szbuf, ibuf, UUID_len);
					ibuf+=UUID_len;
					
					szbuf[ibuf++]=(byte)((gt.m_iConnType>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iConnType)&0xff);			
					
					szbuf[ibuf++]=(byte)unField_len;
					System.arraycopy(gt.m_unField.getBytes(), 0, szbuf, ibuf, unField_len);
					ibuf+=unField_len;

					szbuf[ibuf++]=(byte)psw_len;
					System.arraycopy(gt.m_pswField.getBytes(), 0, szbuf, ibuf, psw_len);
					ibuf+=psw_len;
					
					szbuf[ibuf++]=(byte)((gt.m_iPort2>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iPort2)&0xff);
				
					szbuf[ibuf++]=(byte)((gt.m_iMonitFlag>>8)&0xff);//usUpdateFlag
					szbuf[ibuf++]=(byte)((gt.m_iMonitFlag)&0xff);

					szbuf[ibuf++]=(byte)((gt.m_iMonitInterval>>8)&0xff);
					szbuf[ibuf++]=(byte)((gt.m_iMonitInterval)&0xff);
					
					szbuf[ibuf++]=(byte)((pdevbuf.length>>8)&0xff);
					szbuf[ibuf++]=(byte)((pdevbuf.length)&0xff);			
					
					if(pdev_len>0)
					{
						System.arraycopy(gt.m_Pdevinfo.encode(), 0, szbuf, ibuf, pdev_len);
						ibuf+=pdev_len;
					}
					
					// The buffer is wrapped, not copied, at position 0 with the whole record
					// remaining.
					ByteBuffer bbuf=ByteBuffer.wrap(szbuf);
					alst.add(bbuf);
					// Each matching device leaves the local monitor list once its record is queued
					// for that server.
					genericmanager.removeMonitGenericDevice(gt.m_DID);
				}
				
			}
			
			if(alst.size()>0)
			{
				DebugCenter.putDebug("Slave ("+szSVID+") monitor generic device, total: "+alst.size(),2);
			}
			
			return alst;

	}	// End for getStaticMonitorGenericDevice()
}
