package jcc.manager;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.TimerTask;
import jcc.webapp.admin.common.devStatusMgr;

/**
 * Implements the listener callbacks that parse, store and re-serialize device records. The record
 * written by getStaticOnlineDeviceInfo uses the same field order and prefix widths that
 * setOnlineDeviceInformation reads after its SVID and 2-byte value.
 */
public class Manager extends TimerTask implements MainEventListener {
	DeviceManager devicemanager;
	GenericManager genericmanager;
	ExchangeManager exchangemanager;

	@Override
	public ArrayList getStaticOnlineDeviceInfo(String SVID) {
		DeviceInformation device = null;
		int j = 0;
		ByteBuffer buf = null;
		ArrayList list = new ArrayList();
		Object[] onlinedevices;
		// The lock covers only fetching the snapshot array, and the loop runs outside it.
		synchronized (devicemanager) {
			if ((onlinedevices = devicemanager.getOnlineDevices()) == null)
				return list;
		}
		for (int i = 0; i < onlinedevices.length; i++) {
			device = (DeviceInformation) onlinedevices[i];
			if (device != null && device.registeredServID.equals(SVID)) {
				int offset = 0;
				// Fixed part: 6 MAC, 4 IPv4, 2 hsp and 1 dt. Each optional field then adds its
				// prefix width plus its data length, so a 5-byte dn adds 6 bytes.
				int length = 6 + 4 + 2 + 1;
				length += 1 + (device.dn == null ? 0 : device.dn.length);
				length += 1 + (device.mn == null ? 0 : device.mn.length);
				length += 1 + (device.dd == null ? 0 : device.dd.length);
				length += 2 + (device.fwversion == null ? 0 : device.fwversion.length);
				length += 1 + (device.ccversion == null ? 0 : device.ccversion.length);
				length += 2 + (device.installinfo == null ? 0 : device.installinfo.length);
				length += 2 + (device.statusinfo == null ? 0 : device.statusinfo.length);
				length += 2 + (device.extinfo == null ? 0 : device.extinfo.length);
				// The size computed above must match the writes below exactly, so any new field
				// needs both.
				byte[] bs = new byte[length];
				System.arraycopy(device.mac, 0, bs, offset, 6);
				offset += 6;
				System.arraycopy(device.ip2, 0, bs, offset, 4);
				offset += 4;
				bs[offset++] = (byte) device.dt;
				ProtocolData.htons((short) device.hsp, bs, offset);
				offset += 2;
				if (device.dn != null) {
					ProtocolData.putLNData(device.dn, 1, bs, offset);
					offset += 1 + device.dn.length;
				} else
					bs[offset++] = 0;
				if (device.mn != null) {
					ProtocolData.putLNData(device.mn, 1, bs, offset);
					offset += 1 + device.mn.length;
				} else
					bs[offset++] = 0;
				if (device.dd != null) {
					ProtocolData.putLNData(device.dd, 1, bs, offset);
					offset += 1 + device.dd.length;
				} else
					bs[offset++] = 0;
				if (device.fwversion != null) {
					ProtocolData.putLNData(device.fwversion, 2, bs, offset);
					offset += 2 + device.fwversion.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				if (device.ccversion != null) {
					ProtocolData.putLNData(device.ccversion, 1, bs, offset);
					offset += 1 + device.ccversion.length;
				} else
					bs[offset++] = 0;

				if (device.installinfo != null) {
					ProtocolData.putLNData(device.installinfo, 2, bs, offset);
					offset += 2 + device.installinfo.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				if (device.statusinfo != null) {
					ProtocolData.putLNData(device.statusinfo, 2, bs, offset);
					offset += 2 + device.statusinfo.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				if (device.extinfo != null) {
					ProtocolData.putLNData(device.extinfo, 2, bs, offset);
					offset += 2 + device.extinfo.length;
				} else {
					bs[offset++] = 0;
					bs[offset++] = 0;
				}
				buf = ByteBuffer.wrap(bs);
				list.add(buf);
			}
		}
		return list;
	}

	@Override
	public DeviceInformation setOnlineDeviceInformation(ProtocolData prto) {
		DeviceInformation device = null;
		DeviceInformation eqdevice;
		byte[] bs = new byte[8];
		// The first 8 bytes are the server ID that the record is registered under.
		System.arraycopy(prto.buf, prto.curpos, bs, 0, bs.length);
		prto.curpos += bs.length;
		String SVID = new String(bs);
		int type = ProtocolData.ntohs(prto.buf, prto.curpos) & 0xFFFF;
		prto.curpos += 2;
		device = new DeviceInformation();
		System.arraycopy(prto.buf, prto.curpos, device.mac, 0, 6);
		prto.curpos += 6;
		System.arraycopy(prto.buf, prto.curpos, device.ip2, 0, 4);
		prto.curpos += 4;
		device.dt = prto.buf[prto.curpos++] & 0xFF;
		device.at = 1;
		device.hp = 80;
		device.hsp = ProtocolData.ntohs(prto.buf, prto.curpos) & 0xFFFF;
		prto.curpos += 2;
		try {
			// Each field is a length prefix of the width given as the third argument, followed by
			// the data. The prefix is always skipped, and the data is skipped only when getLNData
			// returns bytes.
			device.dn = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 128);
			prto.curpos++;
			if (device.dn != null)
				prto.curpos += device.dn.length;
			device.mn = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 32);
			prto.curpos++;
			if (device.mn != null)
				prto.curpos += device.mn.length;
			device.dd = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 256);
			prto.curpos++;
			if (device.dd != null)
				prto.curpos += device.dd.length;
			// A failure here is logged with its own message before returning null. Any other parse
			// failure reaches the outer catch.
			try {
				device.fwversion = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 1024);
				prto.curpos += 2;
				if (device.fwversion != null) {
					prto.curpos += device.fwversion.length;
					device.szFWVersion = new String(device.fwversion);
				} else {
					device.szFWVersion = "No Version Info";
				}
			} catch (Exception e) {
				DebugCenter.putDebug("Exception when parse F/W Version device info", 1);
				return null;
			}
			device.ccversion = ProtocolData.getLNData(prto.buf, prto.curpos, 1, 128);
			prto.curpos++;
			if (device.ccversion != null) {
				prto.curpos += device.ccversion.length;
				device.szCCVersion = new String(device.ccversion);
			} else {
				device.szCCVersion = "No Version Info";
			}
			device.installinfo = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 8192);
			if (device.installinfo == null)
				prto.curpos += 2;
			else {
				prto.curpos += device.installinfo.length + 2;
				device.binstInfoUpdate = true;
			}
			device.statusinfo = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 8192);
			if (device.statusinfo == null)
				prto.curpos += 2;
			else {
				prto.curpos += device.statusinfo.length + 2;
				device.bsttsInfoUpdate = true;
			}
			device.extinfo = ProtocolData.getLNData(prto.buf, prto.curpos, 2, 8192);
			if (device.extinfo != null) {
				// the extra info length prefix is 2 bytes
				prto.curpos += device.extinfo.length + 2;
				// extinfo is a sequence of tag byte plus 1-byte length-prefixed value. An unlisted
				// tag advances only past its tag byte, so its length and value bytes are read as
				// further tags.
				for (int i = 0; i < device.extinfo.length;) {
					byte[] bs_ipv6 = null, bs_usingip = null, bs_ver = null;
					String szIPv6 = "", szUsingIP = "", szVer = "";
					switch (device.extinfo[i++] & 0xFF) {
					case 1:
						bs_ipv6 = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						// This holds the raw text bytes until line 229 replaces them with the
						// resolved address.
						device.ip2_v6 = bs_ipv6;
						i++;
						if (bs_ipv6 != null) {
							i += bs_ipv6.length;
							szIPv6 = new String(bs_ipv6);
							device.szIPv6 = szIPv6;
						}
						break;

					case 2:
						bs_ver = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						i++;
						if (bs_ver != null) {
							i += bs_ver.length;
							szVer = new String(bs_ver);
							device.szVer = szVer;
						}
						break;
					case 128:
						bs_ipv6 = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						i++;
						if (bs_ipv6 != null) {
							i += bs_ipv6.length;
							szIPv6 = new String(bs_ipv6);
							device.szDisplayIP = szIPv6;
						}
						break;

					case 129:
						// address the device is currently reached through
						bs_usingip = ProtocolData.getLNData(device.extinfo, i, 1, 128);
						i++;
						if (bs_usingip != null) {
							i += bs_usingip.length;
							szUsingIP = new String(bs_usingip);
							device.szUsingIP = szUsingIP;
							try {
								// A using-IP that cannot be resolved rejects the whole record.
								device.usingIP = InetAddress.getByName(device.szUsingIP).getAddress();
							} catch (Exception e) {
								DebugCenter.putDebug("Exception when parse szUsingIP of device info: " + device.szUsingIP, 1);
								return null;
							}
						}
						break;
					}
				}
			} else {
				prto.curpos += 2;
			}
			// Runs after the loop, so it resolves whichever IPv6 text was parsed last.
			device.ip2_v6 = InetAddress.getByName(device.szIPv6).getAddress();
			device.registeredServID = SVID;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		int ot_diff_min = 0;
		// If the exchange server is not online yet, the record is handed to a delayed job with
		// attempt count 1. The caller gets null, the same as on a parse failure.
		if (exchangemanager.getOnlineExchangeServer(SVID) == null) {
			DebugCenter.putDebug("1, Static device info " + device.toString() + " report from cc server, but server is not online yet: " + SVID, 3);
			DelayTimerJobs tmrTask = new DelayTimerJobs();
			tmrTask.setStaticDeviceInfo(1, SVID, device);
			tmrTask.start(this, 12, 1000);
			return null;

		}
		// Only the first record for a MAC is stored. A later report for an already-online MAC is
		// logged, and the parsed record is still returned without being stored.
		if ((eqdevice = devicemanager.getOnlineDevice(device.mac)) == null) {

			devicemanager.registerDevice(device);
			// Cleared after registerDevice and before the device becomes visible as online.
			device.sis.clear();

			devicemanager.addOnlineDevice(device);
			DebugCenter.putDebug("Static device info " + device.toString() + " report from cc server: " + SVID, 3);
			/*
			 * check if same device is on another branch
			 */
			device.szConflictIDs = updateDeviceInstall4PLC(null, device.installinfo, device.getMAC(), device.getConnectIP(), device.registeredServID, device);
			// Status is reported only when registerDevice left the device retrievable by
			// getDevice.
			if (devicemanager.getDevice(device.mac) != null) {
				if (device.statusinfo != null)
					devStatusMgr.StatusChange(device.getRootDID(), device.getMAC(), device.statusinfo);
			}
		} else {
			DebugCenter.putDebug("Static device info " + eqdevice.toString() + " report from cc server before closed: " + SVID, 3);
		}

		return device;
	}

	/* ltime counts the delayed attempts made so far */
	@Override
	public void setOnlineDeviceInformationAfterDelay(int ltime, String SVID, DeviceInformation devInfo) {
		DeviceInformation eqdevice;
		ExchangeServerInfo svrInfo;
		int tickDelta = 0;
		// The count is raised before the check. The first deferral passes 1, so delayed calls
		// receive 1 to 9 and reschedule while the raised value is below 10. That makes nine
		// delayed attempts, after which the record is dropped.
		ltime++;
		if ((svrInfo = exchangemanager.getOnlineExchangeServer(SVID)) == null) {
			if (ltime < 10) {
				DelayTimerJobs tmrTask = new DelayTimerJobs();
				tmrTask.setStaticDeviceInfo((ltime), SVID, devInfo);
				tmrTask.start(this, 12, 1000);
			}
			DebugCenter.putDebug(ltime + ", Static device info " + devInfo.toString() + " report from cc server, but server is not online yet: " + SVID,
					3);
			return;
		}

		if ((eqdevice = devicemanager.getOnlineDevice(devInfo.mac)) == null) {
			devicemanager.registerDevice(devInfo);
			devInfo.sis.clear();

			devicemanager.addOnlineDevice(devInfo);
			DebugCenter.putDebug(ltime + ", Static device info " + devInfo.toString() + " report from cc server after server online: " + SVID,
					3);

			/*
			 * check if same device is on another branch
			 */
			devInfo.szConflictIDs = updateDeviceInstall4PLC(null, devInfo.installinfo, devInfo.getMAC(), devInfo.getConnectIP(), devInfo.registeredServID,
					devInfo);
			if (devicemanager.getDevice(devInfo.mac) != null) {
				// Unlike the immediate path, this passes statusinfo even when it is null.
				devStatusMgr.StatusChange(devInfo.getRootDID(), devInfo.getMAC(), devInfo.statusinfo);
			}
			// Check if device is in other branch
			if (devInfo.szConflictIDs != null && devInfo.szConflictIDs.length() > 0) {
				if (devInfo.oldinstallinfo != null)
					devInfo.installinfo = devInfo.oldinstallinfo;

				if (svrInfo != null && exchangemanager.getLocalServerRunningRole() != 1) {
					ExchangeUser user = (ExchangeUser) svrInfo.getSocketUser();
					if (user != null) {
						user.resetDeviceDongleIDBySlave(devInfo.szConflictIDs, devInfo);
						DebugCenter.putDebug("+++++ Master inform slave to reset device(static) dongle ID: " + devInfo.szConflictIDs.replace('\n', ' '),
								2);
					}
				}
			}
		} else {
			DebugCenter.putDebug(ltime + ", Static device info " + eqdevice.toString() + " report from cc server before closed after server online: " + SVID,
					3);
		}

	}

	@Override
	public int updateDeviceStatus4PLC(byte[] did, byte[] status, int isUpdate, String serverType) {
		// The whole update runs under the device-manager lock. An offline device returns -1 and
		// changes nothing.
		synchronized (devicemanager) {
			DeviceInformation device;
			if ((device = devicemanager.getOnlineDevice(did)) == null) {
				DebugCenter.putDebug("Failed to update device status because of offline", 0);
				return -1;
			}
			// The flag stays false while the status is being replaced and is set back to true
			// afterwards.
			device.bsttsInfoUpdate = false;
			if (device.statusinfo != null && isUpdate != 0) {
				byte[] oldstatusinfo = device.getStatusInfo();
				byte[] orlstatusinfo = device.getUpdateStatusInfo();
				int[] statusinfolength = new int[2];
				statusinfolength[0] = oldstatusinfo == null ? 0 : oldstatusinfo.length;
				statusinfolength[1] = orlstatusinfo == null ? 0 : orlstatusinfo.length;

				ArrayList newlist = new ArrayList();
				ArrayList oldlist = new ArrayList();
				ArrayList orllist = new ArrayList();
				// new status
				for (int i = 0, end; i < status.length - 3; i++) {
					if (status[i] == 'I' && status[i + 1] == 'D' && status[i + 2] == '=') {
						for (end = i + 3; end < status.length - 3; end++) {
							if (status[end] == 'I' && status[end + 1] == 'D' && status[end + 2] == '=') {
								byte[] block = new byte[end - i];
								System.arraycopy(status, i, block, 0, end - i);
								newlist.add(block);
								break;
							}
						}
						// last block runs to the end of the buffer
						if (end == status.length - 3) {
							byte[] block = new byte[status.length - i];
							System.arraycopy(status, i, block, 0, status.length - i);
							newlist.add(block);
							break;
						}
					}
				}
				// old status
				for (int i = 0, end; i < oldstatusinfo.length - 3; i++) {
					if (oldstatusinfo[i] == 'I' && oldstatusinfo[i + 1] == 'D' && oldstatusinfo[i + 2] == '=') {
						for (end = i + 3; end < oldstatusinfo.length - 3; end++) {
							if (oldstatusinfo[end] == 'I' && oldstatusinfo[end + 1] == 'D' && oldstatusinfo[end + 2] == '=') {
								byte[] block = new byte[end - i];
								System.arraycopy(oldstatusinfo, i, block, 0, end - i);
								oldlist.add(block);
								break;
							}
						}
						// last block runs to the end of the buffer
						if (end == oldstatusinfo.length - 3) {
							byte[] block = new byte[oldstatusinfo.length - i];
							System.arraycopy(oldstatusinfo, i, block, 0, oldstatusinfo.length - i);
							oldlist.add(block);
							break;
						}
					}
				}
				if (orlstatusinfo != null) {
					// old real status
					for (int i = 0, end; i < orlstatusinfo.length - 3; i++) {
						if (orlstatusinfo[i] == 'I' && orlstatusinfo[i + 1] == 'D' && orlstatusinfo[i + 2] == '=') {
							for (end = i + 3; end < orlstatusinfo.length - 3; end++) {
								if (orlstatusinfo[end] == 'I' && orlstatusinfo[end + 1] == 'D' && orlstatusinfo[end + 2] == '=') {
									byte[] block = new byte[end - i];
									System.arraycopy(orlstatusinfo, i, block, 0, end - i);
									orllist.add(block);
									break;
								}
							}
							// last block runs to the end of the buffer
							if (end == orlstatusinfo.length - 3) {
								byte[] block = new byte[orlstatusinfo.length - i];
								System.arraycopy(orlstatusinfo, i, block, 0, orlstatusinfo.length - i);
								orllist.add(block);
								break;
							}
						}
					}
				}
				// combine old status with new status
				for (int i = 0; i < newlist.size(); i++) {
					byte[] newstatus = (byte[]) (newlist.get(i));
					String stringnewstatus = new String(newstatus);
					int startid = stringnewstatus.indexOf("ID=");
					int endid = stringnewstatus.indexOf("\n", startid + 3);
					if (startid < 0 || endid < 0 || endid <= startid)
						continue;
					String newid = stringnewstatus.substring(startid, endid);
					for (int j = 0; j < oldlist.size(); j++) {
						byte[] oldstatus = (byte[]) (oldlist.get(j));
						String oldcstatus = new String(oldstatus);
						if (oldcstatus.indexOf(newid) < 0)
							continue;
						int startnm = stringnewstatus.indexOf("NM=");
						int oldnm = oldcstatus.indexOf("NM=");
						if (startnm >= 0 && oldnm >= 0) {
							deviceNamePull(device, oldstatus, oldnm + 3, newstatus, startnm + 3, newid.substring(3));
						}
						// remove old meter and insert a new one
						oldlist.remove(j);
						// The running lengths must track every remove and add, because they size
						// the arrays that the lists are copied into.
						statusinfolength[0] -= oldstatus.length;
						oldlist.add(newstatus);
						statusinfolength[0] += newstatus.length;
						// remove old real meter and insert a new one
						for (int k = 0; k < orllist.size(); k++) {
							byte[] orstatus = (byte[]) (orllist.get(k));
							String orcstatus = new String(orstatus);
							if (orcstatus.indexOf(newid) < 0)
								continue;
							orllist.remove(k);
							statusinfolength[1] -= orstatus.length;
							break;
						}
						// The new block is appended to the real-status list even when no matching
						// real block was found.
						orllist.add(newstatus);
						statusinfolength[1] += newstatus.length;
						break;
					}
				}
				byte[][] normalstatusbytes = new byte[2][];
				normalstatusbytes[0] = new byte[statusinfolength[0]];
				normalstatusbytes[1] = new byte[statusinfolength[1]];
				for (int i = 0, curpos = 0; i < oldlist.size(); i++) {
					byte[] oldstatus = (byte[]) (oldlist.get(i));
					System.arraycopy(oldstatus, 0, normalstatusbytes[0], curpos, oldstatus.length);
					curpos += oldstatus.length;
				}
				device.setStatusInfo(normalstatusbytes[0]);
				// The update status is rebuilt only for a "DEVICE" server and only when there is
				// something to write.
				if (serverType.equals("DEVICE") && statusinfolength[1] > 0) {
					for (int i = 0, curpos = 0; i < orllist.size(); i++) {
						byte[] orstatus = (byte[]) (orllist.get(i));
						System.arraycopy(orstatus, 0, normalstatusbytes[1], curpos, orstatus.length);
						curpos += orstatus.length;
					}
					device.setUpdateStatusInfo(normalstatusbytes[1]);
				}
			} else
				device.setStatusInfo(status);
			device.bsttsInfoUpdate = true;

			if (devicemanager.getDevice(did) != null) {
				// Reports the raw incoming status, not the merged one.
				devStatusMgr.StatusChange(device.getRootDID(), device.getMAC(), status);
			}
			return 0;
		}
	}

	/*
	 * Removes the online generic devices monitored by the given server.
	 */
	@Override
	public int e2cRemoveSlaveMonitorOnlineGenericDevice(String svid) {
		GenericDevInfo devinfo = null;
		Object[] devs;
		int i, removedOnlineGenericDevnum = 0;
		if ((devs = genericmanager.getOnlineGenericDevices()) != null) {
			for (i = 0; i < devs.length; i++) {
				devinfo = (GenericDevInfo) (devs[i]);
				// Each matching device is reported as offline through InstChange before it is
				// removed, and the removals are counted in the return value.
				if (devinfo.m_SVID.equals(svid)) {
					/*
					 * mark it offline
					 */
					devStatusMgr.InstChange(devinfo.m_instInfo.getBytes(), null, devinfo.m_DID, devinfo.m_IP, "", devinfo.m_pollingSVID);
					genericmanager.removeOnlineGenericDevice(devinfo.m_DID);
					removedOnlineGenericDevnum++;
				}
			}
		}

		DebugCenter.putDebug("Remove Online Generic Device (" + removedOnlineGenericDevnum + ") should be monitored by " + svid, 2);
		return removedOnlineGenericDevnum;
	}

	@Override
	public ArrayList getStaticOnlineGenericDevInfo(String SVID) {
		GenericDevInfo devinfo = null;
		int j = 0;
		ByteBuffer buf = null;
		ArrayList list = new ArrayList();
		Object[] onlinedevices;
		synchronized (genericmanager) {
			if ((onlinedevices = genericmanager.getOnlineGenericDevices()) == null)
				return list;
		}
		// Unlike the device version, this is not filtered by SVID, so every online generic device
		// is written.
		for (int i = 0; i < onlinedevices.length; i++) {
			devinfo = (GenericDevInfo) onlinedevices[i];
			if (devinfo != null) {
				int offset = 0;

				int len_did = 0, len_inst = 0, len_stat = 0;
				if (devinfo.m_DID != null) {
					len_did = devinfo.m_DID.getBytes().length;
				}
				if (devinfo.m_instInfo != null) {
					len_inst = devinfo.m_instInfo.getBytes().length;
				}
				if (devinfo.m_sttsInfo != null) {
					len_stat = devinfo.m_sttsInfo.getBytes().length;
				}
				/* DID length byte, status byte, two 2-byte length prefixes and the 8-byte polling SVID */
				int length = 2 + len_did + 2 + len_inst + 2 + len_stat + 8;
				byte[] bs = new byte[length];

				// The DID length is a single byte, so the prefix matches the data only for DIDs
				// under 256 bytes.
				bs[offset++] = (byte) len_did;
				System.arraycopy(devinfo.m_DID.getBytes(), 0, bs, offset, len_did);
				offset += len_did;

				bs[offset++] = (byte) devinfo.m_iStatus;

				ProtocolData.putLNData(devinfo.m_instInfo.getBytes(), 2, bs, offset);
				offset += len_inst + 2;
				ProtocolData.putLNData(devinfo.m_sttsInfo.getBytes(), 2, bs, offset);
				offset += len_stat + 2;

				// Exactly 8 bytes are copied, matching the 8-byte SVID that
				// setOnlineDeviceInformation reads, so the polling SVID must be at least that
				// long.
				System.arraycopy(devinfo.m_pollingSVID.getBytes(), 0, bs, offset, 8);
				offset += 8;
				buf = ByteBuffer.wrap(bs);
				list.add(buf);
			}
		}
		return list;
	}
}
