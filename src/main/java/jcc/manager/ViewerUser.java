/*
 * Parses framed requests that arrive on a viewer or launcher connection, and builds the frames
 * sent back to them. processProtocol reads the header at headerpos, with the command byte at +6
 * and the subcommand at +7. It dispatches on command 140 for launcher requests and 138 for viewer
 * requests, reads each field in order by advancing pd.curpos, hands the work to the listener and
 * answers through sendAck. The inform*, push*, end*, pass* and disconnect* methods go the other
 * way: each builds a frame with createProtocolHead, fills the payload from offset 8 and passes it
 * to sendData. getLauncherInfo is the one blocking call: it sends a request and waits on waitobj
 * until processProtocol handles the 132 reply, stores dataInfo and calls getLauncherInfoReply.
 */
package jcc.manager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * This is the protocol parse for CM to talk to Viewer.
 */
public class ViewerUser extends ProtocolParser {
	/**
	 * Viewer bound to this connection. Until a viewer connect request replaces it through
	 * setViewerInformation, it is the empty Viewer built here, and the MAC filtering case still
	 * reads its szUIP.
	 */
	Viewer				myviewerinfo			= new Viewer();
	/**
	 * Launcher bound to this connection, replaced only when a launcher register request gets as
	 * far as setMyLauncherInfo.
	 */
	Launcher			mylancherinfo			= new Launcher();
	/**
	 * Monitor shared by waitCmd and getLauncherInfoReply; every wait for, and every notify of, the
	 * launcher-info reply goes through this object.
	 */
	Object				waitobj;

	ViewerUser()
	{
		super(4);

		// waitobj must exist before any thread reaches waitCmd or getLauncherInfoReply, because
		// both synchronize on it and a null monitor would throw.
		waitobj = new Object();
	}

	public void setViewerInformation(Viewer viewer)
	{
		myviewerinfo = viewer;
	}

	public Viewer getViewerInformation()
	{
		return myviewerinfo;
	}

	public void setMyLauncherInfo(Launcher launcher)
	{
		mylancherinfo = launcher;
	}

	public Launcher getMylancherinfo()
	{
		return mylancherinfo;
	}

	/**
	 * Sends pd's buffer unchanged, starting at headerpos for len bytes, with no parsing or
	 * rewriting of the header.
	 */
	public void processDataFromInternal(ProtocolData pd)
	{
		sendData(pd.buf, pd.headerpos, pd.len);
	}

	/**
	 * Sends the info of the active viewers, one ack per viewer.
	 * 
	 * @return -1 if there is no viewer list, -2 if nothing was sent, 0
	 *         otherwise
	 */
	public int processGetActiveViewerInfo(ProtocolData pd)
	{
		// Reads the requesting uid and vid, asks the listener for the active viewers and sends one
		// ack per viewer that has both uip and un set. Each record is 15 fixed bytes plus the IP
		// text and a one-byte-prefixed name; an 8-byte IP and a 5-byte name give 15 + 8 + 1 + 5 =
		// 29 bytes. alllen only marks that at least one record was built, which is how -2 is told
		// apart from 0.
		int uid, vid;

		// The 0xffff mask keeps ids from 32768 to 65535 positive instead of sign-extended.
		uid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
		pd.curpos += 2;
		vid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
		pd.curpos += 2;

		ArrayList viewerlist = listener.v2cGetActiveViewersInfo(uid, vid);

		int alllen = 0;
		if (viewerlist != null)
		{
			for (int k = 0; k < viewerlist.size(); k++)
			{
				Viewer v = (Viewer) viewerlist.get(k);

				if (v.uid == uid && v.vid == vid)
					;
				// The first byte of each record flags the final entry of the list by its index.
				boolean isLast = (k == viewerlist.size() - 1) ? true : false;
				// Fixed part: last flag 1, uid 2, vid 2, server id 8, busy flag 1 and IP length 1.
				int datalen = 1 + 2 + 2 + 8 + 1 + 1;

				// A viewer without an IP or a name gets no record and leaves alllen untouched.
				if (v.uip == null || v.un == null)
					continue;

				datalen += v.szUIP.getBytes().length;
				datalen++;
				datalen += v.un.length;
				byte[] data = new byte[datalen];
				int offset = 0;

				data[offset++] = (byte) (isLast ? 1 : 0);
				ProtocolData.htons((short) v.uid, data, offset);
				offset += 2;
				ProtocolData.htons((short) v.vid, data, offset);
				offset += 2;
				// szSVID must encode to at least 8 bytes; otherwise arraycopy throws and the
				// remaining viewers are not sent.
				System.arraycopy(v.szSVID.getBytes(), 0, data, offset, 8);
				offset += 8;
				data[offset++] = (byte) v.busyFlag;
				data[offset++] = (byte) v.szUIP.getBytes().length;
				System.arraycopy(v.szUIP.getBytes(), 0, data, offset,
						v.szUIP.getBytes().length);
				offset += v.szUIP.getBytes().length;

				// The offset advances by 1 + length, which covers the one-byte length prefix
				// followed by the name bytes.
				ProtocolData.putLNData(v.un, 1, data, offset);
				offset += 1 + v.un.length;

				alllen = offset;
				sendAck(pd, 0, data);
			}
		}
		else
			return -1;

		if (alllen == 0)
			return -2;

		return 0;
	}

	/**
	 * Entry point for one received frame that starts at headerpos in orgbuf. len is the frame's
	 * length field, so the whole frame spans len + 6 bytes, which is what the forwarding calls
	 * pass on. Each case reads its fields in wire order, so adding or removing a field shifts
	 * every later read in that case.
	 */
	void processProtocol(byte[] orgbuf, int headerpos, int len)
	{
		ProtocolData pd = new ProtocolData();
		pd.headerpos = headerpos;
		// Skips the 4-byte flag and the 2-byte length to land on the command byte, matching the
		// layout createProtocolHead writes.
		pd.curpos = headerpos + 6;
		pd.buf = orgbuf;
		pd.len = len;
		int cmdtype = (int) orgbuf[pd.curpos] & 0x00ff;
		int subcmd = (int) orgbuf[pd.curpos + 1] & 0x00ff;
		int offset;
		byte[] data;

		pd.cmdtype = (short) cmdtype;
		pd.subcmd = (short) subcmd;

		// curpos now points at the first payload byte, just past the command and subcommand.
		pd.curpos += 2;

		switch (pd.cmdtype)
		{
		case 140: // launcher commands
			switch (pd.subcmd)
			{
			case 1: // launcher register
			{
				// Register request: reads the launcher uid, captures this socket's peer address
				// and acks 0, then registers the launcher with the listener and binds it to this
				// connection.
				Launcher l = new Launcher();
				l.uid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				l.setSocketUser(this);

				try
				{
					l.uip = getIP2();
					l.szUIP = getRemoteIP();
					sendAck(pd, 0, null);
				} catch (Exception e)
				{
					// When reading the peer address fails, ack 2 goes out and break leaves the
					// inner switch, so the launcher is neither registered nor stored.
					sendAck(pd, 2, null);
					e.printStackTrace();
					break;
				}

				l.remotePort = getRemotePort();
				l.remoteIP = getRemoteIP();
				listener.v2cLauncherRegister(l.uid, l);
				setMyLauncherInfo(l);
			}
				break;
			case 0: // launcher keep alive
			{
				int uid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				// A negative keep-alive result from the listener is answered with ack 2, anything
				// else with ack 0.
				int ret = listener.v2cLauncherKeepAlive(uid);
				if (ret >= 0)
					sendAck(pd, 0, null);
				else
					sendAck(pd, 2, null);
				break;
			}
			case 132: // reply to the launcher info request
				// Reply to the request sent by getLauncherInfo: one ack byte, a two-byte length
				// and that many info bytes, which are stored in dataInfo. An info length of 0
				// leaves dataInfo as getLauncherInfo cleared it, so the caller gets null.
				int ack = orgbuf[pd.curpos];
				pd.curpos++;
				try
				{
					int infolen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x00ffff;
					pd.curpos += 2;
					if (infolen > 0)
					{
						dataInfo = new byte[infolen];
						System.arraycopy(pd.buf, pd.curpos, dataInfo, 0, infolen);
						pd.curpos += infolen;
					}
				} catch (Exception e)
				{
					getLauncherInfoReply(2);
					DebugCenter.putDebug("Exception when parse 0x84 from launcher", 2);
					dataInfo = null;
				}
				// Wakes the thread blocked in waitCmd; the reply command and ack are set before
				// the notify so the waiter sees them.
				getLauncherInfoReply(ack);
				break;
			}
			break;
		case 138: // viewer commands
		{
			switch (pd.subcmd)
			{
			case 0: // viewer connect
			{
				// Connect request: the viewer must already be known to the listener by uid and
				// vid, otherwise ack 2 is sent and nothing is stored.
				int uid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				int vid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				Viewer viewer = listener.v2cGetViewer(uid, vid);

				if (viewer == null)
				{
					DebugCenter.putDebug(
							"Viewer Connect cmd, no viewer can be found, uid=" + uid + " vid="
									+ vid, 2);
					sendAck(pd, 2, null);
					break;
				}

				viewer.uid = uid;
				viewer.vid = vid;
				// The viewer is marked connected and bound to this socket before the rest of the
				// payload is parsed.
				viewer.connectedFlag = 1;
				viewer.setSocketUser(this);

				// parse the user IP and the user name sent by the viewer
				try
				{
					// A length byte above 127 reads as negative, the array allocation throws and
					// the catch sends ack 2; the name length byte behaves the same way.
					int iplen = pd.buf[pd.curpos++];
					viewer.uip = new byte[iplen];
					System.arraycopy(pd.buf, pd.curpos, viewer.uip, 0, iplen);
					pd.curpos += iplen;
					// the IP of this socket's peer replaces the one sent
					viewer.uip = getIP2();
					viewer.szUIP = getRemoteIP();

					// user name
					int namelen = pd.buf[pd.curpos++];
					viewer.un = new byte[namelen];
					System.arraycopy(pd.buf, pd.curpos, viewer.un, 0, namelen);
					pd.curpos += namelen;
					// The name sent by the viewer is read past, and un is then rebuilt from szName
					// as UTF-8 bytes; those bytes are what the ack and later records carry.
					viewer.un = viewer.szName.getBytes("UTF-8");


					UserPreference up = listener
							.v2cGetViewerUserPreference(viewer);

					// The ack payload is 17 fixed bytes (language, display mode, three 16-bit
					// values, an 8-byte server id and the name length) plus the name, so a 5-byte
					// name gives 22 bytes.
					offset = 0;

					byte[] mid = listener.getLocalServerID();
					/* ! ok now send the ack back to viewer */
					data = new byte[1 + 1 + 2 + 2 + 2 + 8 + 1
							+ viewer.un.length];
					data[offset++] = (byte) up.languageID;
					data[offset++] = (byte) up.displayMode;
					ProtocolData.htons((short) up.idDuration, data, offset);
					offset += 2;
					ProtocolData.htons((short) up.scanDuration, data,
							offset);
					offset += 2;
					ProtocolData.htons((short) up.initPortNum, data, offset);
					offset += 2;
					// getLocalServerID must return at least 8 bytes or arraycopy throws and the
					// viewer receives ack 2.
					System.arraycopy(mid, 0, data, offset, 8);
					offset += 8;
					data[offset++] = (byte) viewer.un.length;
					System.arraycopy(viewer.un, 0, data, offset,
							viewer.un.length);
					offset += viewer.un.length;
					sendAck(pd, 0, data);

					// The listener learns of the connect only after the ack has gone out. The
					// whole frame is then forwarded from the start of orgbuf together with this
					// viewer's port info.
					listener.v2cViewerConnect(viewer);

					setViewerInformation(viewer);
					byte[] portinfo = listener.getViewerPortInfo(viewer);
					listener.v2cFWD2NextServer(orgbuf, 0, len + 6, portinfo);
				} catch (Exception e)
				{
					// Any failure in parsing, the preference lookup or building the reply ends in
					// ack 2; listener calls already made are not undone.
					sendAck(pd, 2, null);
					e.printStackTrace();
				}
			}
				break;
			case 2: // get security data
			{
				// Reads uid, vid and a fixed 16-byte port field, decoded with the platform default
				// charset, then asks the listener for the security parameters.
				int uid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				int vid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				byte[] portbuf = new byte[16];

				System.arraycopy(pd.buf, pd.curpos, portbuf, 0, 16);
				pd.curpos += 16;

				String s = new String(portbuf);
				SecurityData sd = listener.v2cGetViewerSecurityData(uid, vid,
						s);

				if (sd == null)
				{
					// not supported
					DebugCenter.putDebug(
							"Viewer get security data cmd, no security data(maybe Generic Device), uid="
									+ uid + " vid=" + vid, 2);
					sendAck(pd, 2, null);
					break;
				}

				// The reply is three strings, each with a one-byte length prefix; lengths 4, 10
				// and 12 give 3 + 26 = 29 bytes.
				data = new byte[1 + sd.szConnectID.getBytes().length + 1
						+ sd.szPublicKey.getBytes().length + 1
						+ sd.szPrivateKey.getBytes().length];
				offset = 0;
				ProtocolData.putLNData(sd.szConnectID.getBytes(), 1, data,
						offset);
				offset += sd.szConnectID.getBytes().length + 1;

				ProtocolData.putLNData(sd.szPublicKey.getBytes(), 1, data,
						offset);
				offset += sd.szPublicKey.getBytes().length + 1;

				ProtocolData.putLNData(sd.szPrivateKey.getBytes(), 1, data,
						offset);
				offset += sd.szPrivateKey.getBytes().length + 1;

				sendAck(pd, 0, data);
				DebugCenter.putDebug(
						"Viewer get Security Parameter, CID: " + sd.szConnectID
								+ " Pub-Key: " + sd.szPublicKey, 2);
			}
				break;
			case 1: // get port info
			{
				// Each port is sent as its own ack, so the viewer receives ports.length replies
				// with only the last one flagged.
				int uid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				int vid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
				pd.curpos += 2;
				byte[] portbuf = new byte[16];

				System.arraycopy(pd.buf, pd.curpos, portbuf, 0, 16);
				pd.curpos += 16;

				String s = new String(portbuf);
				Object[] ports = listener.v2cGetViewerPortInfo(uid, vid, s);

				if (ports == null)
				{
					// not supported
					DebugCenter.putDebug(
							"Viewer get port info cmd, no port info can be found, uid=" + uid
									+ " vid=" + vid, 2);
					sendAck(pd, 2, null);
					break;
				}

				for (int inc = 0; inc < ports.length; inc++)
				{
					PortInfo pi = (PortInfo) ports[inc];

					/* bpid is null if the port ID cannot be converted */
					byte[] bpid = MyUtils.str2pid(pi.szPortID);
					// When str2pid returns null, pidlen stays 0 and only a zero length byte is
					// written for the port id.
					int pidlen = 0;
					if (bpid != null)
						pidlen = bpid.length;

					// All lengths start at 0, so a null string adds nothing here and later
					// contributes only its single zero length byte.
					int dipip_len, fsip_len, ssip_len, msip_len, modelname_len, portname_len, devname_len, cascadePortName_len, bladenums_len, bladeshotkey_len, apndx_len, loginname_len, loginpsw_len;
					dipip_len = fsip_len = ssip_len = msip_len = modelname_len = portname_len = devname_len = cascadePortName_len = bladenums_len = bladeshotkey_len = apndx_len = loginname_len = loginpsw_len = 0;

					if (pi.szDIP != null)
						dipip_len = pi.szDIP.getBytes().length;

					if (pi.szFSIP != null)
						fsip_len = pi.szFSIP.getBytes().length;

					if (pi.szSSIP != null)
						ssip_len = pi.szSSIP.getBytes().length;

					if (pi.szMSIP != null)
						msip_len = pi.szMSIP.getBytes().length;

					if (pi.szBladeHotKey != null)
						bladeshotkey_len = pi.szBladeHotKey.getBytes().length;

					if (pi.szBladeNumbers != null)
						bladenums_len = pi.szBladeNumbers.getBytes().length;

					if (pi.szApndixInfo != null)
						apndx_len = pi.szApndixInfo.getBytes().length;

					if (pi.szModelName != null)
						modelname_len = pi.szModelName.getBytes().length;


					byte[] portname = "".getBytes();
					byte[] devicename = "".getBytes();
					byte[] cascadePortName = "".getBytes();

					// Port, device and cascade names are encoded as UTF-8 while the other strings
					// use the platform default. Each field uses the same bytes for sizing and
					// copying, so the frame stays consistent.
					try
					{
						if (pi.szPortName != null)
						{

							portname = pi.szPortName.getBytes("UTF-8");
							portname_len = portname.length;
						}

						if (pi.szDeviceName != null)
						{
							devicename = pi.szDeviceName.getBytes("UTF-8");
							devname_len = devicename.length;
						}

						if (pi.szCascadeName != null)
						{
							cascadePortName = pi.szCascadeName.getBytes("UTF-8");
							cascadePortName_len = cascadePortName.length;
						}

					} catch (UnsupportedEncodingException e)
					{
						// The break below leaves the for loop, so after this ack 2 no later ports
						// are sent.
						e.printStackTrace();
						sendAck(pd, 2, null);
						break;

					}

					if (pi.szLoginName != null)
						loginname_len = pi.szLoginName.getBytes().length;
					if (pi.szLoginPSW != null)
						loginpsw_len = pi.szLoginPSW.getBytes().length;

					// The size is 49 fixed bytes plus the port id and every string length. The 18
					// covers the last flag, the 16-byte device id and the port id length byte. A
					// port with no port id and all strings null gives exactly 49 bytes.
					data = new byte[18 + pidlen
							+ 1
							+ 1
							+ 1
							+ dipip_len
							+ 2
							+ 2
							+ 1
							+ fsip_len
							+ 2
							+ 1
							+ ssip_len
							+ 2
							+ 1
							+ msip_len
							+ 2
							+ 1
							+ portname_len
							+ 1
							+ devname_len
							+ 1
							+ 2
							+ 1
							+ 1
							+ loginname_len
							+ 1
							+ loginpsw_len
							+ 2
							+ 1
							+ cascadePortName_len
							+ 1
							+ bladeshotkey_len
							+ 1 + bladenums_len + 1 + apndx_len + 1 + modelname_len];

					/* the first byte flags the last port */
					offset = 0;
					if (inc == ports.length - 1)
						data[offset++] = 1;
					else
						data[offset++] = 0;
					// szDID must encode to at least 16 bytes or arraycopy throws.
					System.arraycopy(pi.szDID.getBytes(), 0, data, offset, 16);
					offset += 16;

					/* PortID here */
					data[offset++] = (byte) pidlen;
					if (pidlen > 0)
					{
						System.arraycopy(bpid, 0, data, offset, bpid.length);
						offset += bpid.length;
					}
					data[offset++] = (byte) pi.viewerType;
					data[offset++] = (byte) pi.iVCT;
					// Each optional string is written either as a length-prefixed field or, when
					// null, as a single 0 byte, so the reader can still find every later field.
					if (pi.szDIP != null)
					{
						ProtocolData.putLNData(pi.szDIP.getBytes(), 1, data,
								offset);
						offset += pi.szDIP.getBytes().length + 1;
					}
					else
						data[offset++] = 0;

					// The 16-bit values sit next to their addresses, so each address field is
					// followed by its port number.
					ProtocolData.htons((short) pi.iDJCP, data, offset);
					offset += 2;
					ProtocolData.htons((short) pi.iDJLP, data, offset);
					offset += 2;
					if (pi.szFSIP != null)
					{
						ProtocolData.putLNData(pi.szFSIP.getBytes(), 1, data,
								offset);
						offset += pi.szFSIP.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					ProtocolData.htons((short) pi.iFSPT, data, offset);
					offset += 2;
					if (pi.szSSIP != null)
					{
						ProtocolData.putLNData(pi.szSSIP.getBytes(), 1, data,
								offset);
						offset += pi.szSSIP.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					ProtocolData.htons((short) pi.iSSPT, data, offset);
					offset += 2;
					if (pi.szMSIP != null)
					{
						ProtocolData.putLNData(pi.szMSIP.getBytes(), 1, data,
								offset);
						offset += pi.szMSIP.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					ProtocolData.htons((short) pi.iMSPT, data, offset);
					offset += 2;
					if (pi.szPortName != null)
					{
						ProtocolData.putLNData(portname, 1, data, offset);
						offset += portname.length + 1;
					}
					else
						data[offset++] = 0;
					if (pi.szDeviceName != null)
					{
						ProtocolData.putLNData(devicename, 1, data, offset);
						offset += devicename.length + 1;
					}
					else
						data[offset++] = 0;
					data[offset++] = (byte) 2;
					ProtocolData.htons((short) pi.iUAR, data, offset);
					offset += 2;
					data[offset++] = (byte) pi.iGenericFlag;
					if (pi.szLoginName != null)
					{
						ProtocolData.putLNData(pi.szLoginName.getBytes(), 1,
								data, offset);
						offset += pi.szLoginName.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					if (pi.szLoginPSW != null)
					{
						ProtocolData.putLNData(pi.szLoginPSW.getBytes(), 1,
								data, offset);
						offset += pi.szLoginPSW.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					ProtocolData.htons((short) pi.sysMacroID, data, offset);
					offset += 2;
					if (pi.szCascadeName != null)
					{
						ProtocolData.putLNData(cascadePortName, 1, data,
								offset);
						offset += cascadePortName.length + 1;
					}
					else
						data[offset++] = 0;
					if (pi.szBladeHotKey != null)
					{
						ProtocolData.putLNData(pi.szBladeHotKey.getBytes(), 1,
								data, offset);
						offset += pi.szBladeHotKey.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					if (pi.szBladeNumbers != null)
					{
						ProtocolData.putLNData(pi.szBladeNumbers.getBytes(), 1,
								data, offset);
						offset += pi.szBladeNumbers.getBytes().length + 1;
					}
					else
						data[offset++] = 0;

					if (pi.szApndixInfo != null)
					{
						ProtocolData.putLNData(pi.szApndixInfo.getBytes(), 1,
								data, offset);
						offset += pi.szApndixInfo.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					if (pi.szModelName != null)
					{
						ProtocolData.putLNData(pi.szModelName.getBytes(), 1,
								data, offset);
						offset += pi.szModelName.getBytes().length + 1;
					}
					else
						data[offset++] = 0;
					// Sends this port's record before the next port is built.
					sendAck(pd, 0, data);
				}
			}
				break;
			case 3: // get active viewers info
				// A negative result (no list, or no viewer with both an IP and a name) is answered
				// with ack code 1 and a single byte 1. A zero result means the records were
				// already sent.
				if (processGetActiveViewerInfo(pd) < 0)
				{
					data = new byte[1];
					offset = 0;
					data[offset++] = 1;
					sendAck(pd, 1, data);
				}
				break;
			case 15: // port status from a viewer
			{
				// The raw frame is forwarded before parsing, so it goes on even if a later read
				// throws. The payload holds the state, an 8-byte server id, uid, vid, a 16-byte
				// port id, the port status, a one-byte count and that many port id bytes.
				listener.v2cFWD2NextServer(orgbuf, 0, len + 6);
				byte state = pd.buf[pd.curpos++];
				byte[] svid = new byte[8];
				System.arraycopy(pd.buf, pd.curpos, svid, 0, 8);
				pd.curpos += 8;
				String sid = new String(svid);
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] portbuf1 = new byte[16];
				System.arraycopy(pd.buf, pd.curpos, portbuf1, 0, 16);
				pd.curpos += 16;
				String portid = new String(portbuf1);
				byte portstatus = pd.buf[pd.curpos++];
				byte idslen = pd.buf[pd.curpos++];
				byte[] portids = new byte[idslen];
				System.arraycopy(pd.buf, pd.curpos, portids, 0, idslen);
				pd.curpos += idslen;

				// The ack goes out before the listener applies the new status.
				sendAck(pd, 0, null);
				listener.v2cViewerSetPortStatus(uid1, vid1, state, sid, portid,
						portstatus, portids);
			}
				break;
			case 14: // MAC filtering
			{
				byte result = 0;
				// Reads a 12-byte MAC text and has the listener check it against the IP of the
				// viewer bound to this connection.
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;

				byte[] portbuf1 = new byte[12];

				System.arraycopy(pd.buf, pd.curpos, portbuf1, 0, 12);
				pd.curpos += 12;

				String mac = new String(portbuf1);

				try
				{
					result = (byte) listener.v2cMacFiltering(uid1, vid1, mac,
							myviewerinfo.szUIP);
				} catch (Exception e)
				{
					// A listener exception becomes result 1. The ack code is 0 either way, and the
					// single result byte carries the outcome.
					result = 1;
					e.printStackTrace();
				}

				data = new byte[1];
				offset = 0;
				data[offset++] = result;

				sendAck(pd, 0, data);
			}
				break;
			case 6: // viewer disconnect
			{
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;

				// The order is listener disconnect, then ack, then forwarding with null port info.
				listener.v2cViewerDisconnect(uid1, vid1);
				sendAck(pd, 0, null);

				/* forward the disconnect to the next server */
				listener.v2cFWD2NextServer(orgbuf, 0, len + 6, null);
			}
				break;
			case 7: // viewer keep alive
			{
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				// results[0] stays 0 unless the optional power-port text is present and non-empty.
				byte[] results = new byte[1];
				// A length of 8 covers the command, subcommand, uid, vid and the two-byte text
				// length, so the optional text is read only when the frame is long enough to hold
				// its length field.
				if (len >= 8)
				{
					int datalen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0xffff;
					pd.curpos += 2;
					byte[] bp = new byte[datalen];
					System.arraycopy(pd.buf, pd.curpos, bp, 0, datalen);
					pd.curpos += datalen;
					String szVAP = new String(bp);
					if (szVAP != null && szVAP.length() > 0)
					{
						results[0] = (byte) listener
								.v2cGetPowerportStatus(uid1, szVAP);
					}
				}

				// The keep-alive result chooses ack 0 or ack 2, and the one-byte results payload
				// is sent in both cases.
				if (listener.v2cViewerKeepAlive(uid1, vid1) >= 0)
					sendAck(pd, 0, results);
				else
					sendAck(pd, 2, results);
			}
				break;
			case 5: // viewer message
			{
				// A message carries the source uid, vid and 8-byte server id, the destination uid,
				// vid and server id, then a two-byte length and the message bytes.
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] svid = new byte[8];
				System.arraycopy(pd.buf, pd.curpos, svid, 0, 8);
				pd.curpos += 8;
				String sid1 = new String(svid);
				int dstuid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int dstvid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] dstsvid = new byte[8];
				System.arraycopy(pd.buf, pd.curpos, dstsvid, 0, 8);
				pd.curpos += 8;
				String dstsid = new String(dstsvid);
				int msglen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] b2 = new byte[msglen];
				System.arraycopy(pd.buf, pd.curpos, b2, 0, msglen);
				pd.curpos += msglen;
				String msg = new String(b2);

				// Reply
				sendAck(pd, 0, null);

				// On a negative result from the listener, the whole frame is forwarded to the next
				// server; the sender has already been acked either way.
				int ret = listener.v2cViewerMessageBoard(uid1, vid1, sid1, dstuid,
						dstvid, dstsid, b2);
				if (ret < 0)
					listener.v2cFWD2NextServer(orgbuf, 0, len + 6);
			}
				break;
			case 4: // viewer status
			{
				// The frame is forwarded before local handling, and the ack is sent only after the
				// listener has stored the status.
				listener.v2cFWD2NextServer(orgbuf, 0, len + 6);

				int vid1, uid1;
				byte st;

				uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] svid = new byte[8];
				System.arraycopy(pd.buf, pd.curpos, svid, 0, 8);
				pd.curpos += 8;
				String sid = new String(svid);
				st = pd.buf[pd.curpos++];
				listener.v2cViewerSetStatus(uid1, vid1, st, sid);
				// now send ack
				sendAck(pd, 0, null);
			}
				break;
			case 16: // repaint window
			{
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				// Both offsets are read as unsigned 16-bit values from 0 to 65535.
				int offsetX = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int offsetY = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;

				// Send the ACK back
				sendAck(pd, 0, null);

				listener.v2cViewerRepaintWindow(uid1, vid1, offsetX, offsetY);
			}
				break;
			case 17: // power port info
			{
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;

				int pportlen = 0;
				int pportstatus = 0;
				String pportids = "";
				byte[] reply;

				// With no info, pportlen stays 0 and the reply is 3 bytes: a zero length and
				// status 0. With ids "1,2" (3 bytes) and status 1 the reply is 00 03 '1' ',' '2'
				// 01.
				PowerportInfo pi = listener.v2cGetPowerportInfo(uid1, vid1);
				if (pi != null)
				{
					pportlen = pi.pportIDs.getBytes().length;
					pportstatus = pi.powerStatus;
					pportids = pi.pportIDs;
				}

				reply = new byte[2 + pportlen + 1];
				offset = 0;
				// The length is written high byte first, so only its low 16 bits reach the viewer.
				reply[offset++] = (byte) ((pportlen >> 8) & 0x00ff);
				reply[offset++] = (byte) (pportlen & 0x00ff);
				System.arraycopy(pportids.getBytes(), 0, reply, offset,
						pportlen);
				offset += pportlen;
				reply[offset++] = (byte) pportstatus;

				sendAck(pd, 0, reply);
			}
				break;
			case 18: // power port operation
			{
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				// An operation byte and a two-byte-prefixed id string are passed to the listener;
				// a negative result gives ack 2.
				byte oper = pd.buf[pd.curpos++];
				int idlen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] idb = new byte[idlen];
				System.arraycopy(pd.buf, pd.curpos, idb, 0, idlen);
				pd.curpos += idlen;
				String str = new String(idb);
				if (listener.v2cPowerportOperation(uid1, vid1, oper, str) < 0)
					sendAck(pd, 2, null);
				else
					sendAck(pd, 0, null);
			}
				break;
			case 10: // get system macro
			{
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;

				// The macro bytes go back unchanged as the ack payload; null is answered with ack
				// 2 and no payload.
				byte[] macrodata = listener.v2cGetSystemMacro(uid1, vid1);
				if (macrodata != null)
					sendAck(pd, 0, macrodata);
				else
					sendAck(pd, 2, null);
			}
				break;
			case 11: // set system macro
			{
				Macro m = new Macro();
				byte nflag;
				int retcode;
				// The macro record holds nflag, mid, a two-byte name length and UTF-8 name, a
				// two-byte content length and content, a type byte, then a two-byte description
				// length and description.
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				nflag = pd.buf[pd.curpos++];
				int backupcurpos = pd.curpos;
				m.mid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int datalen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				m.name = new byte[datalen];
				System.arraycopy(pd.buf, pd.curpos, m.name, 0, datalen);
				pd.curpos += datalen;
				try
				{
					// If the name cannot be decoded, szName is left unset and parsing goes on with
					// the content.
					m.szName = new String(m.name, "UTF-8");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				datalen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				m.content = new byte[datalen];
				System.arraycopy(pd.buf, pd.curpos, m.content, 0, datalen);
				pd.curpos += datalen;
				m.type = pd.buf[pd.curpos++];

				datalen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] descriptB = new byte[datalen];
				System.arraycopy(orgbuf, pd.curpos, descriptB, 0, datalen);
				pd.curpos += datalen;
				m.szDescript = new String(descriptB);

				// The reply is retcode as two bytes, keeping its low 16 bits; a negative retcode
				// picks ack code 2.
				retcode = listener.v2cSetSystemMacro(uid1, vid1, nflag, m);
				byte[] reply = new byte[2];
				offset = 0;
				ProtocolData.htons((short) retcode, reply, offset);
				offset += 2;

				if (retcode < 0)
					sendAck(pd, 2, reply);
				else
					sendAck(pd, 0, reply);
			}
				break;
			case 12: // get user macro
			{
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;

				byte[] macrodata = listener.v2cGetUserMacro(uid1, vid1);
				if (macrodata != null)
					sendAck(pd, 0, macrodata);
				else
					sendAck(pd, 2, null);
				break;
			}
			case 13: // set user macro
			{
				Macro m = new Macro();
				byte nflag;
				int retcode;
				// Same layout and reply rules as the set system macro case, but the macro is
				// handed to v2cSetUserMacro.
				int uid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int vid1 = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				nflag = pd.buf[pd.curpos++];
				m.mid = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				int datalen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				m.name = new byte[datalen];
				System.arraycopy(pd.buf, pd.curpos, m.name, 0, datalen);
				pd.curpos += datalen;

				try
				{
					m.szName = new String(m.name, "UTF-8");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				datalen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				m.content = new byte[datalen];
				System.arraycopy(pd.buf, pd.curpos, m.content, 0, datalen);
				pd.curpos += datalen;
				m.type = pd.buf[pd.curpos++];

				datalen = ProtocolData.ntohs(pd.buf, pd.curpos) & 0x0000ffff;
				pd.curpos += 2;
				byte[] descriptB = new byte[datalen];
				System.arraycopy(orgbuf, pd.curpos, descriptB, 0, datalen);
				pd.curpos += datalen;
				m.szDescript = new String(descriptB);

				retcode = listener.v2cSetUserMacro(uid1, vid1, nflag, m);
				byte[] reply = new byte[2];
				offset = 0;
				ProtocolData.htons((short) retcode, reply, offset);
				offset += 2;

				if (retcode < 0)
					sendAck(pd, 2, reply);
				else
					sendAck(pd, 0, reply);
			}
				break;
			// Unknown viewer subcommands get no ack, and command types other than 140 and 138
			// likewise fall through the outer switch unanswered.
			default:
				break;
			}
		}
			break;
		}
	}

	/**
	 * Allocates the whole frame of totalsize bytes and fills its 8-byte header; callers write
	 * their payload from offset 8. The length field is totalsize - 6, counting the command,
	 * subcommand and payload, so for totalsize 20 it holds 14.
	 */
	byte[] createProtocolHead(int cmd, int subcmd, int totalsize)
	{
		byte[] mybuf = new byte[totalsize];
		int offset = 0;

		System.arraycopy(ProtocolConstants.HEADERFLAG, 0, mybuf, offset,
				ProtocolConstants.HEADERFLAG.length);
		// The offset moves a fixed 4, so HEADERFLAG must be 4 bytes long for the length field to
		// land right after it.
		offset += 4;
		ProtocolData.htons((short) (totalsize - 6), mybuf, offset);
		offset += 2;

		mybuf[offset++] = (byte) cmd;
		mybuf[offset++] = (byte) subcmd;

		return mybuf;
	}

	/**
	 * send data to inform the viewer is connected.
	 * 
	 * @param viewer
	 * @param svid
	 */
	public int informViewerConnect(Viewer viewer, String svid)
	{
		// The payload holds uid, vid, the IP length and text, the name length and name, and an
		// 8-byte server id. An 8-byte IP and a 5-byte name give 27 bytes and a 35-byte frame.
		// szUIP and un must be set, and svid must encode to at least 8 bytes.
		int datalen = 2 + 2 + 1 + viewer.szUIP.getBytes().length + 1
				+ viewer.un.length + 8;
		byte[] mybuf = createProtocolHead(138, 0, datalen + 8);

		int offset = 8;

		// Ids are written high byte first, keeping only their low 16 bits.
		mybuf[offset++] = (byte) ((viewer.uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (viewer.uid & 0x00ff);
		mybuf[offset++] = (byte) ((viewer.vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (viewer.vid & 0x00ff);

		mybuf[offset++] = (byte) viewer.szUIP.getBytes().length;
		System.arraycopy(viewer.szUIP.getBytes(), 0, mybuf, offset,
				viewer.szUIP.getBytes().length);
		offset += viewer.szUIP.getBytes().length;
		mybuf[offset++] = (byte) viewer.un.length;
		System.arraycopy(viewer.un, 0, mybuf, offset, viewer.un.length);
		offset += viewer.un.length;

		System.arraycopy(svid.getBytes(), 0, mybuf, offset, 8);
		offset += 8;

		// Returns 0 whatever sendData does with the frame.
		sendData(mybuf, 0, offset);
		return 0;
	}

	/**
	 * inform the viewer has disconnected.
	 * 
	 * @param uid
	 * @param vid
	 */
	public int informViewerDisconnect(int uid, int vid, String svid)
	{
		// The payload is 12 bytes (uid, vid and an 8-byte server id), giving a 20-byte frame; svid
		// must encode to at least 8 bytes.
		int datalen = 2 + 2 + 8;
		byte[] mybuf = createProtocolHead(138, 6, datalen + 8);

		int offset = 8;

		mybuf[offset++] = (byte) ((uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (uid & 0x00ff);
		mybuf[offset++] = (byte) ((vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (vid & 0x00ff);
		System.arraycopy(svid.getBytes(), 0, mybuf, offset, 8);
		offset += 8;
		sendData(mybuf, 0, offset);
		return 0;
	}

	public int pushViewer2Top(int uid, int vid) {
		// The payload is only uid and vid, giving a 12-byte frame with subcommand 8.
		int datalen = 2 + 2;
		byte[] mybuf = createProtocolHead(138, 8, datalen + 8);

		int offset = 8;

		mybuf[offset++] = (byte) ((uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (uid & 0x00ff);
		mybuf[offset++] = (byte) ((vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (vid & 0x00ff);
		sendData(mybuf, 0, offset);
		return 0;
	}

	/**
	 * ask the viewer to end its connection.
	 * 
	 * @param uid
	 * @param vid
	 */
	public int endViewerConnection(int uid, int vid, String svid)
	{
		// Here the server id is length-prefixed rather than a fixed 8 bytes. The prefix is one
		// byte, so it holds the byte count modulo 256.
		int datalen = 2 + 2 + 1 + svid.getBytes().length;
		byte[] mybuf = createProtocolHead(138, 9, datalen + 8);

		int offset = 8;

		mybuf[offset++] = (byte) ((uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (uid & 0x00ff);
		mybuf[offset++] = (byte) ((vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (vid & 0x00ff);

		mybuf[offset++] = (byte) svid.getBytes().length;
		System.arraycopy(svid.getBytes(), 0, mybuf, offset, svid.getBytes().length);
		offset += svid.getBytes().length;

		sendData(mybuf, 0, offset);
		return 0;
	}


	/**
	 * inform the viewer's status to viewer
	 * 
	 * @param uid
	 * @param vid
	 * @param status
	 */
	public int informViewerStatus(int uid, int vid, int status, String svid)
	{
		// The 13-byte payload ends with the status, of which only the low 8 bits are sent.
		int datalen = 2 + 2 + 8 + 1;
		byte[] mybuf = createProtocolHead(138, 4, datalen + 8);
		int offset = 8;
		mybuf[offset++] = (byte) ((uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (uid & 0x00ff);
		mybuf[offset++] = (byte) ((vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (vid & 0x00ff);
		System.arraycopy(svid.getBytes(), 0, mybuf, offset, 8);
		offset += 8;
		mybuf[offset++] = (byte) status;
		sendData(mybuf, 0, offset);
		return 0;
	}

	public int informViewerRepaint(Viewer myviewer, int nflag)
	{

		// The payload is uid, vid, the flag and four 16-bit geometry values myX, myY, myL and myW,
		// 13 bytes in all, each value written high byte first.
		int datalen = 2 + 2 + 1 + 2 * 4;
		byte[] mybuf = createProtocolHead(138, 16, datalen + 8);
		int offset = 8;

		mybuf[offset++] = (byte) ((myviewer.uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (myviewer.uid & 0x00ff);
		mybuf[offset++] = (byte) ((myviewer.vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (myviewer.vid & 0x00ff);
		mybuf[offset++] = (byte) nflag;
		mybuf[offset++] = (byte) ((myviewer.myX >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (myviewer.myX & 0x00ff);
		mybuf[offset++] = (byte) ((myviewer.myY >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (myviewer.myY & 0x00ff);
		mybuf[offset++] = (byte) ((myviewer.myL >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (myviewer.myL & 0x00ff);
		mybuf[offset++] = (byte) ((myviewer.myW >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (myviewer.myW & 0x00ff);
		sendData(mybuf, 0, offset);
		return 0;
	}

	/**
	 * pass a message from one viewer to another
	 * 
	 * @param srcuid
	 * @param srcvid
	 * @param msg
	 */
	public int informViewerMessage(int srcuid, int srcvid, String srcsid, int dstuid,
			int dstvid, String dstsid, byte[] msg)
	{
		// The payload is 26 fixed bytes plus the message, so a 10-byte message gives a 36-byte
		// payload and a 44-byte frame. Both server ids must encode to at least 8 bytes.
		int datalen = 2 + 2 + 8 + 2 + 2 + 8 + 2 + msg.length;
		byte[] mybuf = createProtocolHead(138, 5, datalen + 8);
		int offset = 8;

		mybuf[offset++] = (byte) ((srcuid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (srcuid & 0x00ff);
		mybuf[offset++] = (byte) ((srcvid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (srcvid & 0x00ff);
		System.arraycopy(srcsid.getBytes(), 0, mybuf, offset, 8);
		offset += 8;

		mybuf[offset++] = (byte) ((dstuid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (dstuid & 0x00ff);
		mybuf[offset++] = (byte) ((dstvid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (dstvid & 0x00ff);
		System.arraycopy(dstsid.getBytes(), 0, mybuf, offset, 8);
		offset += 8;

		mybuf[offset++] = (byte) ((msg.length >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (msg.length & 0x00ff);
		System.arraycopy(msg, 0, mybuf, offset, msg.length);
		offset += msg.length;
		sendData(mybuf, 0, offset);
		return 0;
	}

	public int informViewerSysMacroUpdate(Viewer v, int nflag, Macro m)
	{

		// The payload is 12 fixed bytes plus the name and content. This is the incoming set-macro
		// layout without the description, so szDescript and szName are not sent.
		int datalen = 2 + 2 + 1 + 2 + 2 + m.name.length + 2 + m.content.length + 1;
		byte[] mybuf = createProtocolHead(138, 11, datalen + 8);
		int offset = 8;

		mybuf[offset++] = (byte) ((v.uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (v.uid & 0x00ff);
		mybuf[offset++] = (byte) ((v.vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (v.vid & 0x00ff);
		mybuf[offset++] = (byte) nflag;
		mybuf[offset++] = (byte) ((m.mid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (m.mid & 0x00ff);
		mybuf[offset++] = (byte) ((m.name.length >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (m.name.length & 0x00ff);
		System.arraycopy(m.name, 0, mybuf, offset, m.name.length);
		offset += m.name.length;
		mybuf[offset++] = (byte) ((m.content.length >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (m.content.length & 0x00ff);
		System.arraycopy(m.content, 0, mybuf, offset, m.content.length);
		offset += m.content.length;
		mybuf[offset++] = (byte) m.type;

		sendData(mybuf, 0, offset);
		return 0;
	}

	public int informViewerUserMacroUpdate(Viewer v, int nflag, Macro m)
	{
		// Same layout as the system macro update, sent with subcommand 13.
		int datalen = 2 + 2 + 1 + 2 + 2 + m.name.length + 2 + m.content.length + 1;
		byte[] mybuf = createProtocolHead(138, 13, datalen + 8);
		int offset = 8;

		mybuf[offset++] = (byte) ((v.uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (v.uid & 0x00ff);
		mybuf[offset++] = (byte) ((v.vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (v.vid & 0x00ff);
		mybuf[offset++] = (byte) nflag;
		mybuf[offset++] = (byte) ((m.mid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (m.mid & 0x00ff);
		mybuf[offset++] = (byte) ((m.name.length >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (m.name.length & 0x00ff);
		System.arraycopy(m.name, 0, mybuf, offset, m.name.length);
		offset += m.name.length;
		mybuf[offset++] = (byte) ((m.content.length >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (m.content.length & 0x00ff);
		System.arraycopy(m.content, 0, mybuf, offset, m.content.length);
		offset += m.content.length;
		mybuf[offset++] = (byte) m.type;

		sendData(mybuf, 0, offset);
		return 0;

	}

	public int informViewerPortStatus(int listen_uid, int listen_vid, int state,
			String viewers, String portid, int portstatus, byte[] portIDsOnCascadePort)
	{
		// The payload is 31 fixed bytes plus the cascade port ids, whose count is written as one
		// byte. viewers must encode to at least 8 bytes and portid to at least 16.
		int datalen = 1 + 8 + 2 + 2 + 16 + 1 + 1
				+ portIDsOnCascadePort.length;
		byte[] mybuf = createProtocolHead(138, 15, datalen + 8);
		int offset = 8;
		mybuf[offset++] = (byte) state;
		System.arraycopy(viewers.getBytes(), 0, mybuf, offset, 8);
		offset += 8;
		mybuf[offset++] = (byte) ((listen_uid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (listen_uid & 0x00ff);
		mybuf[offset++] = (byte) ((listen_vid >> 8) & 0x00ff);
		mybuf[offset++] = (byte) (listen_vid & 0x00ff);
		System.arraycopy(portid.getBytes(), 0, mybuf, offset, 16);
		offset += 16;
		mybuf[offset++] = (byte) portstatus;
		mybuf[offset++] = (byte) portIDsOnCascadePort.length;
		System.arraycopy(portIDsOnCascadePort, 0, mybuf, offset,
				portIDsOnCascadePort.length);
		offset += portIDsOnCascadePort.length;

		sendData(mybuf, 0, offset);
		return 0;
	}

	public int passInfo2Launcher(int uid, int vid, String info)
	{
		// A null info sends length 0 and no info bytes; the frame is 14 + infolen bytes.
		int infolen = 0;
		if (info != null)
			infolen = info.length();

		byte[] data = createProtocolHead(140, 2, 2 + 2 + 2 + infolen + 8);
		int offset = 8;

		data[offset++] = (byte) ((uid >> 8) & 0x00ff);
		data[offset++] = (byte) (uid & 0x00ff);
		data[offset++] = (byte) ((vid >> 8) & 0x00ff);
		data[offset++] = (byte) (vid & 0x00ff);

		data[offset++] = (byte) ((infolen >> 8) & 0x00ff);
		data[offset++] = (byte) (infolen & 0x00ff);
		if (infolen > 0)
		{
			System.arraycopy(info.getBytes(), 0, data, offset, infolen);
			offset += infolen;
		}
		sendData(data, 0, offset);
		return 0;
	}

	public int disconnectLauncher(int vid, int uid)
	{
		// vid is written before uid, following the parameter order, and the frame is 12 bytes.
		byte[] data = createProtocolHead(140, 3, 2 + 2 + 8);
		int offset = 8;
		data[offset++] = (byte) ((vid >> 8) & 0x00ff);
		data[offset++] = (byte) (vid & 0x00ff);
		data[offset++] = (byte) ((uid >> 8) & 0x00ff);
		data[offset++] = (byte) (uid & 0x00ff);
		sendData(data, 0, offset);
		return 0;
	}

	public byte[] getLauncherInfo(int vid, int uid, String info)
	{
		// Sends the info request and blocks the caller for up to 16 seconds (1 + 3 + 5 + 7) until
		// the 132 reply arrives. That reply is parsed by whichever thread runs processProtocol, so
		// calling this method from that thread could only time out.
		int infolen = 0;
		if (info != null)
			infolen = info.length();

		byte[] data = createProtocolHead(140, 4, 2 + 2 + 2 + infolen + 8);
		int offset = 8;

		data[offset++] = (byte) ((vid >> 8) & 0x00ff);
		data[offset++] = (byte) (vid & 0x00ff);
		data[offset++] = (byte) ((uid >> 8) & 0x00ff);
		data[offset++] = (byte) (uid & 0x00ff);

		data[offset++] = (byte) ((infolen >> 8) & 0x00ff);
		data[offset++] = (byte) (infolen & 0x00ff);
		if (infolen > 0)
		{
			System.arraycopy(info.getBytes(), 0, data, offset, infolen);
			offset += infolen;
		}

		// Clearing dataInfo and replycmd before sending keeps an earlier reply from satisfying
		// this wait.
		dataInfo = null;
		replycmd = 0;
		
		sendData(data, 0, offset);

		int waitretvalue = waitCmd(132);
		// Resets replycmd so the next request starts from 0 whether or not this one succeeded.
		replycmd = 0;
		
		// Returns a copy, so a later reply that replaces dataInfo cannot change the caller's
		// array. The result is null after a nonzero ack, a timeout, an interruption or an empty
		// info reply.
		if (waitretvalue != -1 && dataInfo != null)
		{
			byte[] result = new byte[dataInfo.length];
			System.arraycopy(dataInfo, 0, result, 0, dataInfo.length);
			return result;
		}
		return null;
	}

	void getLauncherInfoReply(int replyack)
	{
		// Records the reply and wakes the waiter. The fields are set before taking waitobj, and
		// waitCmd rechecks them under the same lock.
		replycmd = 132;
		this.replyack = replyack;
		if (replyack != 0)
			DebugCenter.putDebug("##### ??? Failed to get launcher info, ack="
					+ replyack, 2);
		synchronized (waitobj)
		{
			waitobj.notify();
		}
	}

	/**
	 * currentcmd is read only in the debug messages of waitCmd.
	 */
	volatile int	currentcmd	= 0;
	volatile int	replycmd	= 0;
	volatile int	replyack	= 0;
	byte[]			dataInfo	= null;

	private int waitCmd(int waitcmd)
	{
		// Staged wait of up to 1, 3, 5 and 7 seconds, each further stage entered only while
		// replycmd is still 0. A reply for some other command ends the waiting early and returns
		// -1. Because replycmd is checked inside the lock before the first wait, a reply that
		// arrived before this thread took the lock is not missed.
		try
		{
			synchronized (waitobj)
			{
				if (replycmd != waitcmd)
				{
					waitobj.wait(1000);
					if (replycmd != waitcmd && replycmd == 0)
					{
						waitobj.wait(3000);
						DebugCenter.putDebug(
								"##### 2nd waiting: 0x" + Integer.toHexString(waitcmd)
										+ ", reply: 0x" + Integer.toHexString(replycmd)
										+ ", cmd: 0x" + Integer.toHexString(currentcmd), 2);

						if (replycmd != waitcmd && replycmd == 0)
						{
							waitobj.wait(5000);
							DebugCenter.putDebug(
									"##### 3rd waiting: 0x" + Integer.toHexString(waitcmd)
											+ ", reply: 0x" + Integer.toHexString(replycmd)
											+ ", cmd: 0x" + Integer.toHexString(currentcmd), 2);
							if (replycmd != waitcmd && replycmd == 0)
							{
								waitobj.wait(7000);
								DebugCenter.putDebug(
										"##### 4th waiting: 0x" + Integer.toHexString(waitcmd)
												+ ", reply: 0x" + Integer.toHexString(replycmd)
												+ ", cmd: 0x" + Integer.toHexString(currentcmd), 2);
							}
						}
					}
				}
			}
			// A matching reply with ack 0 is the only way to get 0; a matching reply with any
			// other ack gives -1.
			if (replycmd == waitcmd)
			{
				if (replyack == 0)
					return 0;
				return -1;
			}
			DebugCenter.putDebug(
					"##### Wait reply 0x" + Integer.toHexString(waitcmd) + " time out" + ", cmd: 0x"
							+ Integer.toHexString(currentcmd), 2);
			return -1;
		} catch (InterruptedException e)
		{
			// An interruption is reported like a timeout and also returns -1.
			DebugCenter.putDebug(
					"##### Wait reply 0x" + Integer.toHexString(waitcmd)
							+ " time out because of exception" + ", cmd: 0x"
							+ Integer.toHexString(currentcmd), 2);
			return -1;
		}
	}
}
