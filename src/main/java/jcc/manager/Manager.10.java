package jcc.manager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.TimerTask;

public class Manager extends TimerTask implements MainEventListener {
	
	SessionManager sessionmanager;
	ExchangeManager exchangemanager;
	
	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#getStaticActiveSessionInfo(java.lang.String)
	 */
	@Override
	public ArrayList getStaticActiveSessionInfo(String clusterID)
	{
		Object[] sessions;
		jcc.manager.Session s;
		jcc.manager.ExchangeServerInfo svrinfo;
		byte[] b;
		int bLength;
		int nlen;
		int plen;
		int slen;
		int ulen;
		int nOffset;
		int i;
		ArrayList ret = new ArrayList();
	
		//check if the ClusterID is our own
		if(exchangemanager.isLocalExchangeServer(clusterID))
		{
			synchronized (sessionmanager)
			{
				sessions = sessionmanager.getActiveSessions();
				if(sessions == null)
					return ret;
				
			}
			
			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
		
				if(s != null && s.ut != 0)
				{
					nOffset = 0;
					
					//calculate the length
					nlen = s.un != null? s.un.length : 0;
					slen = s.psw != null? s.psw.length : 0;
					plen = s.szServerIPv6 != null? s.szServerIPv6.getBytes().length : 0;
					ulen = s.szUserIPv6 != null? s.szUserIPv6.getBytes().length : 0;
					bLength = 4 + 4 + 1 + 2 + 2 + 1 + 1 + nlen + 1 + slen + 1 + plen + 1 + ulen + 2;
					
					b = new byte[bLength];
					
					//sip
					System.arraycopy(s.sip, 0, b, nOffset, 4);
					nOffset += 4;
					//uip
					System.arraycopy(s.uip, 0, b, nOffset, 4);
					nOffset += 4;
					//ut
					b[nOffset++] = (byte)s.ut;
					//tp
					ProtocolData.htons((short)s.getTP(), b, nOffset);
					nOffset += 2;
					//ptp
					ProtocolData.htons((short)s.getUnexpectedTP(), b, nOffset);
					nOffset += 2;
					//lmt
					b[nOffset++] = (byte)s.lmt;
					//name
					b[nOffset++] = (byte)nlen;
					if(nlen > 0)
					{
						System.arraycopy(s.un, 0, b, nOffset, nlen);
						nOffset += nlen;
					}
					//password
					b[nOffset++] = (byte)slen;
					if(slen > 0)
					{
						System.arraycopy(s.psw, 0, b, nOffset, slen);
						nOffset += slen;
					}
					//r.v6ip
					b[nOffset++] = (byte)plen;
					if(plen > 0)
					{
						System.arraycopy(s.szServerIPv6.getBytes(), 0, b, nOffset, plen);
						nOffset += plen;
					}
					//u.v6ip
					b[nOffset++] = (byte)ulen;
					if(ulen > 0)
					{
						System.arraycopy(s.szUserIPv6.getBytes(), 0, b, nOffset, ulen);
						nOffset += ulen;
					}
					//uid
					ProtocolData.htons((short)s.uid, b, nOffset);
					nOffset += 2;
					
					ret.add(ByteBuffer.wrap(b));
				}
			}
			
			return ret;
		}

		//not our own session list, take it from the online exchange server
		svrinfo = exchangemanager.getOnlineExchangeServer(clusterID);
		if(svrinfo == null)
			return null;
		else 
		{
			
			sessions = svrinfo.getActiveSessions();
			if(sessions == null)
				return ret;
			
			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
		
				if(s != null && s.ut != 0)
				{
					
					nOffset = 0;
					
					//calculate the length
					nlen = s.un != null? s.un.length : 0;
					slen = s.psw != null? s.psw.length : 0;
					plen = s.szServerIPv6 != null? s.szServerIPv6.getBytes().length : 0;
					ulen = s.szUserIPv6 != null? s.szUserIPv6.getBytes().length : 0;
					bLength = 4 + 4 + 1 + 2 + 2 + 1 + 1 + nlen + 1 + slen + 1 + plen + 1 + ulen + 2;
					b = new byte[bLength];
					
					//sip
					System.arraycopy(s.sip, 0, b, nOffset, 4);
					nOffset += 4;
					//uip
					System.arraycopy(s.uip, 0, b, nOffset, 4);
					nOffset += 4;
					//ut
					b[nOffset++] = (byte)s.ut;
					//tp
					ProtocolData.htons((short)s.getTP(), b, nOffset);
					nOffset += 2;
					//ptp
					ProtocolData.htons((short)s.getUnexpectedTP(), b, nOffset);
					nOffset += 2;
					//lmt
					b[nOffset++] = (byte)s.lmt;
					//name
					b[nOffset++] = (byte)nlen;
					if(nlen > 0)
					{
						System.arraycopy(s.un, 0, b, nOffset, nlen);
						nOffset += nlen;
					}
					//password
					b[nOffset++] = (byte)slen;
					if(slen > 0)
					{
						System.arraycopy(s.psw, 0, b, nOffset, slen);
						nOffset += slen;
					}
					//r.v6ip
					b[nOffset++] = (byte)plen;
					if(plen > 0)
					{
						System.arraycopy(s.szServerIPv6.getBytes(), 0, b, nOffset, plen);
						nOffset += plen;
					}
					//u.v6ip
					b[nOffset++] = (byte)ulen;
					if(ulen > 0)
					{
						System.arraycopy(s.szUserIPv6.getBytes(), 0, b, nOffset, ulen);
						nOffset += ulen;
					}
					//uid
					ProtocolData.htons((short)s.uid, b, nOffset);
					nOffset += 2;
					
					ret.add(ByteBuffer.wrap(b));
					
				}
			}
			
			return ret;
			
		}
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#setActiveSessionInformation(jcc.manager.ProtocolData)
	 */
	@Override
	public jcc.manager.Session setActiveSessionInformation(
			ProtocolData data) {
				int ver = 2;
				String clusterID;
				jcc.manager.Session s = null;
				int r = -1;
				byte[] ipv6Buffer;
				int uid;
				int nlen;
				int slen;
				int plen;
				int ulen;
	
				// the first 8 bytes are the cluster ID of the exchange server
				byte[] temp = new byte[8];
				System.arraycopy(data.buf, data.curpos, temp, 0, 8);
				data.curpos += 8;
				clusterID = new String(temp);
	
				// now comes the uID
				uid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
				s = new jcc.manager.Session();
				// now the session parameters
				System.arraycopy(data.buf, data.curpos, s.sip, 0, 4);
				data.curpos += 4;
	
				System.arraycopy(data.buf, data.curpos, s.uip, 0, 4);
				data.curpos += 4;
	
				s.ut = (data.buf[data.curpos++] & 0xff);
	
				s.setTP(ProtocolData.ntohs(data.buf, data.curpos) & 0xffff);
				data.curpos += 2;
	
				s.setUnexpectedTP(ProtocolData.ntohs(data.buf, data.curpos) & 0xffff);
				data.curpos += 2;
	
				s.lmt = (data.buf[data.curpos++] & 0xff);
	
				try
				{
					// name
					nlen = data.buf[data.curpos++];
					s.un = new byte[nlen];
					System.arraycopy(data.buf, data.curpos, s.un, 0, nlen);
					data.curpos += nlen;
	
					// pass
					slen = data.buf[data.curpos++];
					s.psw = new byte[slen];
					System.arraycopy(data.buf, data.curpos, s.psw, 0, slen);
					data.curpos += slen;
	
					// ipv6
					plen = data.buf[data.curpos++];
					if (plen > 0)
					{
						ipv6Buffer = new byte[plen];
						System.arraycopy(data.buf, data.curpos, ipv6Buffer, 0, plen);
						data.curpos += plen;
						s.szServerIPv6 = new String(ipv6Buffer);
					}
	
					// u.ipv6
					ulen = data.buf[data.curpos++];
					if (ulen > 0)
					{
						ipv6Buffer = new byte[ulen];
						System.arraycopy(data.buf, data.curpos, ipv6Buffer, 0, ulen);
						data.curpos += ulen;
						s.szUserIPv6 = new String(ipv6Buffer);
					}
	
					s.uid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
					data.curpos += 2;
	
					r = e2cUserLogin(s, clusterID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
	
				if (r == 0)
					DebugCenter.putDebug(
							"User login from " + clusterID + " " + s.toString()
									+ ", UID=" + s.uid, 3);
	
				return s;
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#getViewerPortInfo(jcc.manager.Viewer)
	 */
	@Override
	public byte[] getViewerPortInfo(jcc.manager.Viewer v) {
		
		Object[] ports = v.getAllPorts();
		jcc.manager.PortInfo parray;
		byte[] ret = null;
		byte[][] did;
		byte[][] device;
		byte[][] port;
		byte[][] model;
		byte[][] dip;
		int[] vt;
		int[] vct;
		int[] dlen;
		int[] dvlen;
		int[] slen;
		int[] mlen;
		int[] idip;
		int iRetLength;
		int iPortNum;
		int iOffset;
		int l;

		if(ports == null)
		{
			ret = new byte[2];
			ret[0] = 0;
			ret[1] = 0;
			return ret;
		}

		iRetLength = 2;
		iPortNum = ports.length;

		dlen = new int[iPortNum];
		dvlen = new int[iPortNum];
		slen = new int[iPortNum];
		mlen = new int[iPortNum];
		idip = new int[iPortNum];
		did = new byte[iPortNum][];
		device = new byte[iPortNum][];
		port = new byte[iPortNum][];
		model = new byte[iPortNum][];
		dip = new byte[iPortNum][];
		vt = new int[iPortNum];
		vct = new int[iPortNum];

		for(l = 0; l < iPortNum; l++)
		{

			parray = (PortInfo)ports[l];
			try
			{
				if(parray.szDID != null)
				{
					did[l] = parray.szDID.getBytes();
					dlen[l] = did[l].length;
				}

				if(parray.szPortName != null)
				{
					port[l] = parray.szPortName.getBytes("UTF-8");
					slen[l] = port[l].length;
				}

				if(parray.szDeviceName != null)
				{
					device[l] = parray.szDeviceName.getBytes("UTF-8");
					dvlen[l] = device[l].length;
				}

				if(parray.szModelName != null)
				{
					model[l] = parray.szModelName.getBytes();
					mlen[l] = model[l].length;
				}

				if(parray.szDIP != null)
				{
					dip[l] = parray.szDIP.getBytes();
					idip[l] = dip[l].length;
				}
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				break;
			}
			vt[l] = parray.viewerType;
			vct[l] = parray.iVCT;

			iRetLength = iRetLength + dlen[l] + 1 + slen[l] + 1 + dvlen[l] + 1 + mlen[l] + 1 + idip[l] + 1 + 1;
		}
		ret = new byte[iRetLength];

		iOffset = 0;

		ret[iOffset++] = (byte)((iPortNum >> 8) & 0xff);
		ret[iOffset++] = (byte)(iPortNum & 0xff);

		// missing strings are written as empty fields
		for(l = 0; l < iPortNum; l++)
		{
			if(dlen[l] > 0)
				System.arraycopy(did[l], 0, ret, iOffset, dlen[l]);
			iOffset += dlen[l];

			ret[iOffset++] = (byte)slen[l];
			if(slen[l] > 0)
				System.arraycopy(port[l], 0, ret, iOffset, slen[l]);
			iOffset += slen[l];

			ret[iOffset++] = (byte)dvlen[l];
			if(dvlen[l] > 0)
				System.arraycopy(device[l], 0, ret, iOffset, dvlen[l]);
			iOffset += dvlen[l];

			ret[iOffset++] = (byte)mlen[l];
			if(mlen[l] > 0)
				System.arraycopy(model[l], 0, ret, iOffset, mlen[l]);
			iOffset += mlen[l];

			// dip
			ret[iOffset++] = (byte)idip[l];
			if(idip[l] > 0)
				System.arraycopy(dip[l], 0, ret, iOffset, idip[l]);
			iOffset += idip[l];

			ret[iOffset++] = (byte)vt[l];
			ret[iOffset++] = (byte)vct[l];
		}

		return ret;		
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#getStaticActiveViewerInfo(java.lang.String)
	 */
	@Override
	public ArrayList getStaticActiveViewerInfo(String clusterID) {

		Object[] sessions;
		jcc.manager.Session s;
		jcc.manager.ExchangeServerInfo svrinfo;
		jcc.manager.Viewer v;
		Object[] viewers;
		byte[] ports;
		int nOffset;
		int ret;
		int i, l;
		ArrayList retArray = new ArrayList();
		
		// check if the ClusterID is our own
		if(exchangemanager.isLocalExchangeServer(clusterID))
		{
			//get the local session list
			synchronized(sessionmanager)
			{
				sessions = sessionmanager.getActiveSessions();
				if(sessions == null)
					return retArray;
			}

			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
				if(s != null && s.ut != 0)
				{
					viewers = s.getActiveViewers();
					if(viewers != null)
					{
						for(l = 0; l < viewers.length; l++)
						{
							v = (jcc.manager.Viewer)viewers[l];
							if(v.connectedFlag == 0) //not a established viewer, skip
								continue;

							ports = getViewerPortInfo(v);
							ret = ports == null? 0 : ports.length;

							nOffset = 0;

							byte[] b1 = new byte[2 + 2 + 1 + v.uip.length + 1 + (v.un != null ? v.un.length : 0) + ret];

							// session id
							ProtocolData.htons((short)v.uid, b1, nOffset);
							nOffset += 2;
							// viewer id
							ProtocolData.htons((short)v.vid, b1, nOffset);
							nOffset += 2;
							// viewer ip length
							b1[nOffset++] = (byte)(v.uip.length);
							// viewer ip
							System.arraycopy(v.uip, 0, b1, nOffset, v.uip.length);
							nOffset += v.uip.length;
							// viewer name len
							if (v.un != null) {

								ProtocolData.putLNData(v.un, 1, b1, nOffset);
								nOffset += (v.un.length + 1);
							}
							else {

								b1[nOffset++] = 0;
							}

							// now, the port count
							if(ret > 0)
							{
								System.arraycopy(ports, 0, b1, nOffset, ret);
								nOffset += ret;
							}

							retArray.add(ByteBuffer.wrap(b1));
						}
					}
				}
			}
			
			return retArray;
		}

		svrinfo = exchangemanager.getOnlineExchangeServer(clusterID);
		if(svrinfo == null)
			return null;
		else 
		{
			sessions = svrinfo.getActiveSessions();
			if(sessions == null)
				return retArray;

			for(i = 0; i < sessions.length; i++)
			{
				s = (jcc.manager.Session)sessions[i];
				if(s != null && s.ut != 0)
				{
					viewers = s.getActiveViewers();
					if(viewers != null)
					{
						for(l = 0; l < viewers.length; l++)
						{
							v = (jcc.manager.Viewer)viewers[l];

							if(v.connectedFlag == 0) //not a established viewer, skip
								continue;

							ports = getViewerPortInfo(v);
							ret = ports == null ? 0 : ports.length;

							nOffset = 0;

							byte[] b1 = new byte[2 + 2 + 1 + v.uip.length + 1 + (v.un != null ? v.un.length : 0) + ret];

							// session id
							ProtocolData.htons((short)v.uid, b1, nOffset);
							nOffset += 2;
							// viewer id
							ProtocolData.htons((short)v.vid, b1, nOffset);
							nOffset += 2;
							// viewer ip length
							b1[nOffset++] = (byte)(v.uip.length);
							// viewer ip
							System.arraycopy(v.uip, 0, b1, nOffset, v.uip.length);
							nOffset += v.uip.length;
							// viewer name len
							if (v.un != null) {
								ProtocolData.putLNData(v.un, 1, b1, nOffset);
								nOffset += (v.un.length + 1);
							}
							else {
								b1[nOffset++] = 0;
							}
							// now, the port count
							if(ret > 0)
							{
								System.arraycopy(ports, 0, b1, nOffset, ret);
								nOffset += ret;
							}

							retArray.add(ByteBuffer.wrap(b1));
						}
					}
				}
			}

			return retArray;

		}
	}

	/* (non-Javadoc)
	 * @see jcc.manager.MainEventListener#setActiveViewerInformation(jcc.manager.ProtocolData)
	 */
	@Override
	public jcc.manager.Viewer setActiveViewerInformation(
			ProtocolData data) {
				String clusterID;
				jcc.manager.Viewer v = null;
				int r = -1;
				int ver = 2;
				int count;
				int len;
	
				// the first 8 bytes are the cluster ID of the exchange server
				byte[] temp = new byte[8];
				System.arraycopy(data.buf, data.curpos, temp, 0, 8);
				data.curpos += 8;
				clusterID = new String(temp);
	
				// skip exid
				data.curpos += 2;
	
				v = new jcc.manager.Viewer();
	
				v.uid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
	
				v.vid = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
	
				v.connectedFlag = (byte)1;
				// viewer ip
				len = data.buf[data.curpos++];
				v.uip = new byte[len];
				System.arraycopy(data.buf, data.curpos, v.uip, 0, len);
				data.curpos += len;
				String szIP = new String(v.uip);
				v.szUIP = szIP;
	
				// viewer acc info
				len = data.buf[data.curpos++];
				v.un = new byte[len];
				System.arraycopy(data.buf, data.curpos, v.un, 0, len);
				data.curpos += len;
				try
				{
					String szAccInfo = new String(v.un, "UTF-8");
					v.szName = szAccInfo;
				}
				catch(UnsupportedEncodingException e)
				{
	
					e.printStackTrace();
					return null;
				}
				v.szSVID = clusterID;
				// now the port count
				count = ProtocolData.ntohs(data.buf, data.curpos) & 0xffff;
				data.curpos += 2;
	
				// now the ports
				jcc.manager.PortInfo parray[] = new jcc.manager.PortInfo[count];
				for(int i = 0; i < count; i++)
				{
					parray[i] = new jcc.manager.PortInfo();
	
					byte[] temp1 = new byte[16];
					System.arraycopy(data.buf, data.curpos, temp1, 0, 16);
					data.curpos += 16;
					parray[i].szDID = new String(temp1);
	
					len = data.buf[data.curpos++];
					byte[] szPortName = new byte[len];
					System.arraycopy(data.buf, data.curpos, szPortName, 0, len);
					data.curpos += len;
	
					len = data.buf[data.curpos++];
					byte[] szDeviceName = new byte[len];
					System.arraycopy(data.buf, data.curpos, szDeviceName, 0, len);
					data.curpos += len;
	
					len = data.buf[data.curpos++];
					byte[] szModelName = new byte[len];
					System.arraycopy(data.buf, data.curpos, szModelName, 0, len);
					data.curpos += len;
	
					// dip
					len = data.buf[data.curpos++];
					byte[] dipB = new byte[len];
					System.arraycopy(data.buf, data.curpos, dipB, 0, len);
					data.curpos += len;
	
					parray[i].viewerType = data.buf[data.curpos++];
					parray[i].iVCT = data.buf[data.curpos++];
	
					parray[i].szModelName = new String(szModelName);
					parray[i].szDIP = new String(dipB);
					try
					{
						parray[i].szPortName = new String(szPortName,"UTF-8");
						parray[i].szDeviceName = new String(szDeviceName,"UTF-8");
					}
					catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
						break;
					}
					v.addPort(parray[i]);
				}
	
				r = e2cViewerConnect(v,clusterID);
	
				if(r == 0)
					DebugCenter.putDebug("Viewer login from " + clusterID + ", UID="+v.uid+", VID="+v.vid, 3);
				return v;
	}

	@Override
	public ArrayList v2cGetActiveViewersInfo(int homereg, int localAgent) {

				jcc.manager.Session s = null;
				jcc.manager.Viewer v;
				jcc.manager.ExchangeServerInfo svrinfo;
				Object[] o;
				ArrayList viewerList;
				int i, l;
				Object[] sessions;
	
				viewerList = new ArrayList();
	
				// first, get our own viewers
				synchronized(sessionmanager)
				{
					sessions = sessionmanager.getActiveSessions();
					if(sessions == null)
						return null;
				}
	
				for(i = 0; i < sessions.length; i++)
				{
	
					s = (jcc.manager.Session)sessions[i];
	
					if(s != null && s.ut != 0)
					{
	
						o = s.getActiveViewers();
						if(o != null)
						{ // this is the local viewer list
							for(l = 0; l < o.length; l++)
							{
								v = (jcc.manager.Viewer)o[l];
								if(v.uip == null || v.un == null)
									continue;
								viewerList.add(v);
											} // end of for(l=-;-;-)
						} // end of if(o != null)
					}
				}
	
				// now, try our peers
				// get all the peers
				Object[] svrlst = exchangemanager.getOnlineExchangeServers();
	
				if(svrlst == null) // no peers, return
					return viewerList;
	
				for(int count = 0; count < svrlst.length; count++)
				{
	
					svrinfo = (jcc.manager.ExchangeServerInfo)svrlst[count];
					o = svrinfo.getActiveSessions();
					if(o == null) // this peer has no sessions, try the next one
						continue;
	
					for(i = 0; i < o.length; i++)
					{
						s = (jcc.manager.Session)o[i];
	
						if(s != null && s.ut != 0)
						{
	
							Object[] o2 = s.getActiveViewers();
							if(o2 != null)
							{
								for(l = 0; l < o2.length; l++)
								{
									v = (jcc.manager.Viewer)o2[l];
									if(v.uip == null || v.un == null)
										continue;
									viewerList.add(v);
								}
							}
						}
					}
				}
	
				return viewerList;
	}

}
