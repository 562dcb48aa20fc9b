package jcc.manager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.TimerTask;

public class Manager extends TimerTask implements MainEventListener
{
	SessionManager           sessionmanager;
	ExchangeManager          exchangemanager;
	GenericManager           genericmanager;
	NetworkManager           network;
	
	String szLocalServerID = "";

	//for I2C operation
	
	@Override
	public ProxyParameter i2cGetGenericDeviceViewerParameters(int uid, String devuid, String devip, int devport, String mainsvid, int condition)
	{
		if(devip == null || devip.length()<=0 || devport<=0)
			return null;
		
		ProxyParameter pp = new ProxyParameter();
		GenericDevInfo devinfo = null;
		devinfo = genericmanager.getOnlineGenericDevice(devuid);
		Session su = sessionmanager.getSession(uid);
		if(su==null)
			return null;
		String svid = "FFFFFF";
		if(devinfo!=null && devinfo.m_iStatus>0)
		{
			svid = devinfo.m_SVID;
			if(svid.equals("00000000"))
			{
				ExchangeServerInfo masterinfo = exchangemanager.getMasterServerInfo();
				svid = masterinfo.m_ID;
			}
		}
		else
		{
			svid = mainsvid;
			devinfo = new GenericDevInfo();
		}
		try
		{
		 devinfo.dip = InetAddress.getByName(devip).getAddress();
	  }
	  catch (IOException e)
	  {
	  	e.printStackTrace();
	  }
		if(exchangemanager.isLocalExchangeServer(svid) || genericmanager.getMonitGenericDevice(devuid)!=null)
		{
			ExchangeServerInfo svinfo = exchangemanager.getLocalServerInfo();
			String dip = MyUtils.getIPString(su.sip);
			String dip_v6 = su.szServerIPv6;
			pp = network.needProxy(su.sip, devinfo.dip, su.sip_v6, devinfo.dip, svinfo.m_proxyflag);
			switch(pp.proxytype)
			{
				case 1:  //ipv4
					if(svinfo.m_proxyport != 0)
					{
						pp.szFSIP = MyUtils.getIPString(su.sip);
						pp.fspt = svinfo.m_proxyport;
		 				pp.vct = 1;
		 		 }
		 		 else
		 		 {
					 if(condition==2)
					 {
						 pp.szFSIP = MyUtils.getIPString(su.sip);
						 pp.fspt = svinfo.m_proxyport;
						 pp.vct = 1;
					 }
					 else
		  			 {
		 				int ipvector[] = network.getMyIPs();
		 				byte[] szip;   
		 				if(ipvector!=null)
						{
		 					int i=0;
		 					for(i=0;i<ipvector.length;i++)
							{
		 						szip = MyUtils.int2bytearray(ipvector[i]);
		 						if(dip.equals(MyUtils.getIPString(szip)))
								{
		 							pp.vct = 0;
		 							break;
		 						}
		 					}
		 					if(i==ipvector.length)
							{
		 						for(i=0;i<ipvector.length;i++)
								{
		 							szip = MyUtils.int2bytearray(ipvector[i]);
		 							boolean flag = network.needProxyV4(szip, devinfo.dip);
		 							if(flag == false)
									{						
		 								pp.szTempIP = MyUtils.getIPString(su.sip);
										 pp.szFSIP = pp.szTempIP;
		 								pp.vct = 4;
		 								break;
		 							}
		 						}
		 					}
		 					if(i==ipvector.length)
		 					{
		 						pp.vct = 0;
		 					}
		 				}
		 			}
		 		 }
		        break;
		     case 2:
		     	 if(svinfo.m_proxyport != 0)
		     	 {
		     	 	 pp.szFSIP = MyUtils.getIPString(su.sip);
		     	 	pp.fspt = svinfo.m_proxyport;
		  	 	 	pp.vct = 1;
		  	}
		  	else
		  	{
		  		 pp.szFSIP = MyUtils.getIPString(su.sip);
		  		pp.fspt = svinfo.m_proxyport;
		  	 	pp.vct = 1;			
		  	}
		       break;
		    case 3:
		    	pp.vct = 0;
		    	break;
		    case 4:
		   	 if(svinfo.m_proxyport != 0)
		   	 {
		   	 	 pp.szFSIP = su.szServerIPv6;
		   	 	pp.fspt = svinfo.m_proxyport;
		   	 	pp.vct = 1;
		   	}
		   	 else
		   	 {
		   	 	 if(condition == 2)
					 {
						 pp.szFSIP = MyUtils.getIPString(su.sip);
						 pp.fspt = svinfo.m_proxyport;
						 pp.vct = 1;
					 }
		 			 else
		  			 {
		 				byte[][] ipvector = network.getMyIPs_v6();
		 				String[] szipV6vector = network.getMyLocalIP_v6();
		 				byte[] szip;  
		 				String szipV6;
		 				if(ipvector!=null)
						{
		 					int i=0;
		 					for(i=0;i<ipvector.length;i++)
		 					{
		 						szipV6 = szipV6vector[i];
		 						if(dip_v6.equals(szipV6))
								{
		 							pp.vct = 0;
		 							break;
		 						}		
		 					}
		 					if(i==ipvector.length)
		 					{
		 						for(i=0;i<ipvector.length;i++)
								{
		 							szip = ipvector[i];
									szipV6 = szipV6vector[i];
		 							boolean flag = network.needProxyV6(szip, devinfo.dip);
		 							if(flag == false)
									{						
		 								pp.szTempIP = su.szServerIPv6;
										pp.szFSIP = pp.szTempIP;
		 								pp.vct = 4;
		 								break;
		 							}
		 						}
		 					}
		 					if(i==ipvector.length)
		 					{
		 						pp.vct = 0;
		 					}
		 				}
		 			}        	
		     	}
		      break;
	       case 0:
		 		 pp.vct = 0;
		 	break;
		case 5:
		   	if(svinfo.m_proxyport != 0)
		   	{
		   		 pp.szFSIP = su.szServerIPv6;
		   		pp.fspt = svinfo.m_proxyport;
		 	 	 	pp.vct = 1;
		 	}
		 	else
		 	{
		 		 pp.szFSIP = su.szServerIPv6;
		 		pp.fspt = svinfo.m_proxyport;
		 	 	 	pp.vct = 1;
		 	}
		 	break;
			default:
		  		break;
			}
			
			pp.httpsPort = svinfo.m_httpsport;
			pp.szHttpsIP = pp.szFSIP;	
			
			if(condition==1)
			{
				if (pp.vct == 0)
				{
					if(pp.proxytype==0)
					{
						pp.szFSIP = MyUtils.getIPString(su.sip);
						pp.fspt = svinfo.m_proxyport;
						pp.vct = 1;
					}	
					else if(pp.proxytype==3)
					{
						pp.szFSIP = su.szServerIPv6;
						pp.fspt =  svinfo.m_proxyport;
						pp.vct = 1;
					}
				}
			}
			
		}
		else
		{
			ExchangeServerInfo subinfo = exchangemanager.getOnlineExchangeServer(svid);
	
			if(subinfo==null)
			{
				subinfo = exchangemanager.getMasterServerInfo();
				if(subinfo.serverstatus==0)
					subinfo = exchangemanager.getSubstituteMasterServerInfo();
				if(subinfo.m_ID.equals(this.szLocalServerID) || subinfo.serverstatus==0)
					subinfo = exchangemanager.getLocalServerInfo();
			}
			String su_v4_ip = MyUtils.getIPString(su.sip);
			String svr_v4_ip = MyUtils.getIPString(subinfo.serverip);
			pp = network.needProxy(su.sip, subinfo.serverip, su.sip_v6, subinfo.serverip_v6, 0);
			boolean istrans = false;
			switch(pp.proxytype)
			{
				case 0:  //ipv4
					istrans = network.needProxyV4(subinfo.serverip, devinfo.dip);
					if(subinfo.m_proxyflag==1)	
						istrans = true;

					if(istrans)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt = subinfo.m_proxyport;
						pp.vct = 1;
					}
					else
						pp.vct = 0;
		       	break;
		     case 1:
		     case 2:
		     {
		    	 ExchangeServerInfo locinfo = exchangemanager.getLocalServerInfo();
		    	 pp.szFSIP = su.szServerIP;
		    	 pp.fspt = locinfo.m_proxyport;
		    	 if(network.needBridge(subinfo.serverip, subinfo.m_ServerRole))
		    	 {
		    		 ExchangeServerInfo mserver = exchangemanager.getMasterServerInfo();
		    		 if(mserver.serverstatus==0)  
		    			mserver = exchangemanager.getSubstituteMasterServerInfo();           			     		 
		    		 
		    		 pp.szMSIP = mserver.m_IP;
		    		 pp.mspt = mserver.m_proxyport;
		    		 pp.szSSIP = subinfo.m_IP;
		    		 pp.sspt = subinfo.m_proxyport;
		    		 pp.vct = 3;
		    	}
		    	else
		    	{
					pp.szSSIP = subinfo.m_IP;
					pp.sspt = subinfo.m_proxyport;
		    		pp.vct = 2;
		    	}
		       	break;
		     }
		     case 3:
					istrans = network.needProxyV6(subinfo.serverip, devinfo.dip);
					if(subinfo.m_proxyflag==1)	
						istrans = true;

					if(istrans)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt = subinfo.m_proxyport;
						pp.vct = 1;
					}
					else
						pp.vct = 0;
		       	break;
		 	case 4:
		 	case 5:
		 	{
			   ExchangeServerInfo locinfo = exchangemanager.getLocalServerInfo();
			   pp.szFSIP = su.szServerIPv6;
			   pp.fspt = locinfo.m_proxyport;
				  if(network.needBridge(subinfo.serverip, subinfo.m_ServerRole))
				  {
					ExchangeServerInfo mserver = exchangemanager.getMasterServerInfo();
					if(mserver.serverstatus == 0)
					  mserver = exchangemanager.getSubstituteMasterServerInfo();
					pp.szMSIP = mserver.m_IP;
					pp.mspt = mserver.m_proxyport;
					pp.szSSIP = subinfo.m_IP;
					pp.sspt = subinfo.m_proxyport;
					pp.vct = 3;
				}
				else
				{
					pp.szSSIP = subinfo.m_IP;
					pp.sspt = subinfo.m_proxyport;
					pp.vct = 2;
				}
			 break;
		 	}
			 default:
			        		
			        	break;	        		
			}
			
			pp.httpsPort = subinfo.m_httpsport;
			pp.szHttpsIP = subinfo.m_IP;
					
			if(condition==1)
			{
				if (pp.vct == 0)
				{
					if(pp.proxytype==0)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt =  subinfo.m_proxyport;
						pp.vct = 1;
					}	
					else if(pp.proxytype==3)
					{
						pp.szFSIP = subinfo.m_IP;
						pp.fspt =  subinfo.m_proxyport;
						pp.vct = 1;
					}
				}
			}
		}
		return pp;
	}
	
	@Override
	public GenericDevInfo i2cGetGenericDeviceInstallInfo(String uid)
	{
		GenericDevInfo gdi = genericmanager.getOnlineGenericDevice(uid);
		return gdi;
	}
	
	@Override
	public GenericDevInfo i2cGetMonitorGenericDevice(String uid)
	{
		return genericmanager.getMonitGenericDevice(uid);
	}
	
	@Override
	public GenericDevInfo i2cGetOnlineGenericDevice(String uid)
	{
		return genericmanager.getOnlineGenericDevice(uid);
	}

	@Override
	public Object[] i2cGetOnlineGenericDevices()
	{
		return genericmanager.getOnlineGenericDevices();
	}

	@Override
	public int i2cCheckRegisteredGenericDevice(String devip, int dtype, String dsubtype)
	{
		Object[] objects = genericmanager.getGenericDevices();
		if(objects!=null)
		{
			for(int i=0; i<objects.length; i++)
			{
				GenericDevInfo devinfo = (GenericDevInfo)objects[i];
				if(devip.equalsIgnoreCase(devinfo.m_IP) && dtype==devinfo.m_iType && dsubtype.equalsIgnoreCase(devinfo.m_subType))
					return 3;
				else if(devip.equalsIgnoreCase(devinfo.m_IP) && dtype==devinfo.m_iType)
					return 2;
				else if(devip.equalsIgnoreCase(devinfo.m_IP))
					return 1;
			}
		}
		return 0;
	}
	
	@Override
	public ArrayList<Session> i2cGetAllOnlineSessions(int sessionuid)
	{	
		ArrayList<Session> arraysessions = null;
		arraysessions=new ArrayList<Session>();
		Session usp = this.sessionmanager.getSession(sessionuid);
		if(usp==null)
		{
			DebugCenter.putDebug("Current session is timed out or logged out when get online sessions - uid: "+sessionuid, 1);
			return null;
		}
		usp.szServerID = this.szLocalServerID;
		arraysessions.add(usp);
		Object[] objarray = this.sessionmanager.getActiveSessions();
		Session su = null;
		if(objarray!=null && objarray.length>0)
		{
			for(int i=0; i<objarray.length; i++)
			{
				su = (Session)objarray[i];
				if(su.ut==0 || su.uid == sessionuid)
					continue;
				su.szServerID = this.szLocalServerID;
				arraysessions.add(su);
			}
		}
		objarray = this.exchangemanager.getOnlineExchangeServers();
		Session subinfo = null;
		if(objarray!= null && objarray.length>0)
		{
			for(int i=0; i<objarray.length; i++)
			{
				ExchangeServerInfo esi = (ExchangeServerInfo)objarray[i];
				Object[] sessarray = esi.getActiveSessions();
				if(sessarray!=null && sessarray.length>0)
				{
					for(int j=0; j<sessarray.length; j++)
					{
						subinfo = (Session)sessarray[j];
						if(subinfo!=null && subinfo.ut!=0)
						{
							subinfo.szServerID = esi.m_ID;
							arraysessions.add(subinfo);
						}						
					}
				}
			}
		}
		return arraysessions;
	}
	
	@Override
	public ArrayList<MessageRecord> i2cGetMyMessageBoard(int sessionuid)
	{		
		ArrayList<MessageRecord> arraymessage = new ArrayList<MessageRecord>();
		Session usp = sessionmanager.getSession(sessionuid);
		if(usp!=null)
			arraymessage = usp.getMessageBoard();
		else
		{
			DebugCenter.putDebug("Current session is timed out or logged out when get message board - uid: "+sessionuid, 1);
		}
		return arraymessage;
	}
	
	@Override
	public void i2cClearMyMessageBoard(int sessionuid)
	{
		Session usp = sessionmanager.getSession(sessionuid);
		if(usp!=null)
			usp.clearMessageBoard();
	}
	
	@Override
	public int i2cGetNewMessageFlag(int sessionuid)
	{
		int flag = 0;
		Session usp = sessionmanager.getSession(sessionuid);
		if(usp!=null)
			flag = usp.getNewMessageFlag();
		return flag;
	}
	
	@Override
	public ArrayList<MessageRecord> i2cSendMessage2OnineUser(String senderinfo, String usernames, String mcon)
	{
		String[] szsender = senderinfo.split("@");
		String[] szuname = usernames.split(",");
		String[] szmcon = mcon.split(String.valueOf((char)127));
		int uid = Integer.parseInt(szsender[0]);
		String svid = szsender[1];
		boolean toexchange = false;
		ArrayList<MessageRecord> arraymessage = new ArrayList<MessageRecord>();
		
		String dt = MyUtils.getCurrentDateTime();
		String mt = szmcon[1];
		MessageRecord instm = new MessageRecord(senderinfo, usernames, mt, dt);
		String si = "";
		Session su = this.sessionmanager.getSession(uid);
		if(su!=null)
		{
			Session sess = null;
			si = su.getUsername()+"@"+su.getClientIP();
			instm.ownerflag = true;
			instm.senderinfo = si;
			su.appendOneMessage(instm, 0);
			arraymessage = su.getMessageBoard();
			MessageRecord tm = new MessageRecord(senderinfo, usernames, mt, dt);
			tm.senderinfo = si;  
			for(int i=0; i<szuname.length; i++)
			{
				String[] szlname = szuname[i].split("@");
				int ruid = Integer.parseInt(szlname[0]);
				svid = szlname[1];
				if(svid.equals("00000000"))
				{
					//broadcast to every local session except the sender
					Object[] objarray = this.sessionmanager.getActiveSessions();
					if(objarray!=null)
					{
						for(int j=0; j<objarray.length; j++)
						{
							sess = (Session)objarray[j];
							if(sess.uid==uid)
								continue;							
							sess.appendOneMessage(tm, 1);
						}
					}
					toexchange = true;
					break;
				}
				else
				{
					if(this.exchangemanager.isLocalExchangeServer(svid))
					{
						sess = this.sessionmanager.getSession(ruid);
						if(sess!=null)
							sess.appendOneMessage(tm, 1);
					}
					else
					 toexchange = true;
				}
			}
			//transmit to exchange
			if(toexchange==true && this.exchangemanager.getOnlineExchangeServers()!=null)
			{
				ExchangeServerInfo ei = this.exchangemanager.getLocalServerInfo();
				byte[] m = new byte[mcon.getBytes().length];
				byte[] ss = new byte[senderinfo.getBytes().length];
				byte[] uu = new byte[usernames.getBytes().length];
				ss = senderinfo.getBytes();
				uu = usernames.getBytes();
				try
				{
					m = mcon.getBytes("UTF-8");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				} 
				int bcsize = ss.length+2+uu.length+2+m.length+2;
				int bcr = 0;
				byte[] bc = new byte[bcsize];
				bc[bcr++] = (byte)((ss.length>>8)&0xFF);
				bc[bcr++] = (byte)((ss.length)&0xFF);
				System.arraycopy(ss, 0, bc, bcr, ss.length);
				bcr+=ss.length;
				bc[bcr++] = (byte)((uu.length>>8)&0xFF);
				bc[bcr++] = (byte)((uu.length)&0xFF);
				System.arraycopy(uu, 0, bc, bcr, uu.length);
				bcr+=uu.length;
				bc[bcr++] = (byte)((m.length>>8)&0xFF);
				bc[bcr++] = (byte)((m.length)&0xFF);
				System.arraycopy(m, 0, bc, bcr, m.length);
				bcr+=m.length;
				this.exchangemanager.updateRealtimeData2CCServers(ei, 6, bcsize, bc);
			}
		}
		else
		{
			DebugCenter.putDebug("Current session is timed out or logged out when send message board - uid: "+uid, 1);
		}
		return arraymessage;	
	}
	
	@Override
	public void e2cChatMessageExchange(ExchangeServerInfo esi, byte[] datacontent, boolean fromclient)
	{
		int curp = 0;
		int len,mlen;	
		byte[] mt,ss,uu;	
		String sender,usernames,ctstring,mtstring;
		//get real data
		if(datacontent==null || curp+2>datacontent.length)
			return;
		len = (int)ProtocolData.ntohs(datacontent, curp)&0xffff;
		curp+=2;
		if(len>datacontent.length-curp)
			return;
		ss = new byte[len];
		System.arraycopy(datacontent, curp, ss, 0, len);
		curp+=len;
		sender = new String(ss);
		
		if(curp+2>datacontent.length)
			return;
		len = (int)ProtocolData.ntohs(datacontent, curp)&0xffff;
		curp+=2;
		if(len>datacontent.length-curp)
			return;
		uu = new byte[len];
		System.arraycopy(datacontent, curp, uu, 0, len);
		curp+=len;
		usernames = new String(uu);
		
		if(curp+2>datacontent.length)
			return;
		mlen = (int)ProtocolData.ntohs(datacontent, curp)&0xffff;
		curp+=2;
		if(mlen>datacontent.length-curp)
			return;
		mt = new byte[mlen];
		System.arraycopy(datacontent, curp, mt, 0, mlen);
		curp+=mlen;		
		String m = "";
		try
		{
			m = new String(mt,"UTF-8");  
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		String[] szmcon = m.split(String.valueOf((char)127));
		if(szmcon.length<2)
			return;
		ctstring = szmcon[0];
		mtstring = szmcon[1];
		
		String[] szsender = sender.split("@");
		String[] szuname = usernames.split(",");
		if(szsender.length<2)
			return;
		int uid;
		try
		{
			uid = Integer.parseInt(szsender[0]);
		}
		catch(NumberFormatException e)
		{
			return;
		}
		String svid = szsender[1];
		boolean toexchange = false;
		
		MessageRecord instm = new MessageRecord(sender, usernames, mtstring, ctstring);
		Session usp = null;
		ExchangeServerInfo exi = this.exchangemanager.getOnlineExchangeServer(svid);
		if(exi!=null)
		{
			usp = exi.getSession(uid);
			if(usp!=null)
			{
				String si = usp.getUsername()+"@"+usp.getClientIP();
				instm.senderinfo = si;
			}
		}
		Session sess = null;
		for(int i=0; i<szuname.length; i++)
		{
			String[] szlname = szuname[i].split("@");
			if(szlname.length<2)
				continue;
			try
			{
				uid = Integer.parseInt(szlname[0]);
			}
			catch(NumberFormatException e)
			{
				continue;
			}
			svid = szlname[1];
			if(svid.equals("00000000"))
			{
				Object[] objarray = this.sessionmanager.getActiveSessions();
				if(objarray!=null)
				{
					for(int j=0; j<objarray.length; j++)
					{
						sess = (Session)objarray[j];
						sess.appendOneMessage(instm, 1);
					}
				}
				toexchange = true;
				break;
			}
			else
			{
				if(this.exchangemanager.isLocalExchangeServer(svid))
				{
					sess = this.sessionmanager.getSession(uid);
					if(sess!=null)
				 		sess.appendOneMessage(instm, 1);
				}
				else
					toexchange = true;
			}
		}
		if(fromclient)
		{
			this.exchangemanager.updateRealtimeData2CCServers(esi, 6, datacontent.length, datacontent);  
		}
	}
	
}
