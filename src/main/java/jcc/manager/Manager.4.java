package jcc.manager;
import java.util.TimerTask;

public class Manager extends TimerTask implements MainEventListener {
	/************************************************************************************************/
	/* 产品信息 */
	LicenseInfo license;

	/************************************************************************************************/
	/* 设备管理器 */
	DeviceManager devicemanager;

	/************************************************************************************************/
	/* 会话管理器 */
	SessionManager sessionmanager;

	/************************************************************************************************/
	/* 交换服务器管理器 */
	ExchangeManager exchangemanager;

	/************************************************************************************************/
	/* 日志管理器 */
	LogCenter logcenter;

	/************************************************************************************************/
	/* 网络管理器 */
	NetworkManager network;

	/************************************************************************************************/
	/* 内部功能 */
	/**
	 * 设置设备的冗余端口状态, 当前直接返回 0.
	 * 
	 * @param adminServ
	 * @param adminSes
	 * @param devinfo
	 * @param deviceid
	 * @param portindex
	 * @param portstatus
	 * @return
	 */
	int excuserSetDevRedundantPortStatus(ExchangeServerInfo adminServ,
			Session adminSes, DeviceInformation devinfo, byte[] deviceid,
			int portindex, int portstatus) {
		return 0;
	}

	@Override
	public String i2cSetRemoteGenericDeviceOP(String servID, int sessionID,
			String deviceAddress, String userDu, int passwd, String op) {
		return postRemoteGenericDeviceOP(servID, sessionID, deviceAddress,
				userDu, passwd, op);
	}

	/**
	 * 注销从此设备进入的所有PLC 用户
	 * 
	 * @param devinfo
	 */
	void killUserPLCLogin(DeviceInformation devinfo, byte[] deviceid) {
		DeviceUser duTmp = (DeviceUser) devinfo.getSocketUser();
		if (duTmp != null) {
			try {
				duTmp.acquire();
				duTmp.killUserPLCLogin(deviceid);
				duTmp.release();
			} catch (Exception ee) {
				duTmp.release();
			}
		}
	}

	/**
	 * i2cKillSession: 结束某指定用户会话
	 *
	 * @param sid          结束会话命令发起者会话uid.
	 * @param sessionid    被结束会话uid.
	 * @param servID       被结束会话所在服务器名
	 * @return int         执行结果.
	 */
	@Override
	public int i2cKillSession(int sid, int sessionid, String servID) {
		Session admin = null, TempSession = null;
		ExchangeServerInfo esi = null;
		/********************************************************************************************/
		admin = sessionmanager.getSession(sid);
		if (admin == null) {
			return 2;
		}

		/********************************************************************************************/

		if (exchangemanager.isLocalExchangeServer(servID)) {
			TempSession = sessionmanager.getSession(sessionid);
			if (TempSession == null) {
				return 2;
			}
			internalKillSession(TempSession);
		} else {
			esi = exchangemanager.getOnlineExchangeServer(servID);
			if (esi == null) {
				return 2;
			}
			TempSession = esi.getSession(sessionid);
			if (TempSession == null) {
				return 2;
			}
			remoteKillSession(TempSession, esi);
		}

		/********************************************************************************************/
		DebugCenter.putDebug(
				new StringBuffer("Session ").append(TempSession.toString())
						.append(" has been ended by the administrator ")
						.append(admin.toString()).append(".").toString(),
				3);

		return 0;
	}

	/**
	 * 在注销一个会话后,作后续处理.
	 * 
	 * @param ses
	 */
	void postProcessSessionOut(Session ses) {
		if (ses == null)
			return;

		if (ses.ut == 65535) {
			license.setLicenseStatus(0);
		} else {
			license.releaseLicenseNumber(ses.getUsername());
		}
	}

	@Override
	public Session i2cLogoutSession(int sessionid, int timeouttype) {
		Session TempSession = sessionmanager.getSession(sessionid);
		if (TempSession == null)
			return null;
		internalKillSession(TempSession);

		String Infor = null;
		switch (timeouttype) {
		case 0: { // 成功注销
			Infor = new StringBuffer("Session ").append(TempSession.toString())
					.append(" Logged out, uid=").append(TempSession.uid)
					.toString();
			break;
		}
		case -1: { // 会话已注销或已超时
			Infor = null;
			DebugCenter
					.putDebug(
							new StringBuffer(
									"Session (uid=")
									.append(sessionid)
									.append(") has logged out or timed out already when logging out this session.")
									.toString(), 3);
			/**
			 * 向其他服务器广播该会话超时
			 */
			exchangemanager
					.broadcastSessionTimeout2CCServers(sessionid, 1);
			break;
		}
		default: { // 异常断开导致超时
			Infor = new StringBuffer("Session ").append(TempSession.toString())
					.append(" timed out because of unexpected disconnection, uid=")
					.append(TempSession.uid).toString();
			break;
		}
		}

		if (Infor != null && TempSession.ut != 0) {
			DebugCenter.putDebug(Infor, 3);
			switch (timeouttype) {
			case 0: { // 记录正常登出日志
				logcenter.putSessionLog(
						ManagerConstants.SES_LOGOUT,
						TempSession.getUsername(),
						TempSession.getClientIP());
				break;
			}
			case -1: {
				break;
			}
			default: { // 记录强制登出/超时异常 日志
				logcenter.putSessionLog(
						ManagerConstants.SES_TIMEOUT2,
						TempSession.getUsername(),
						TempSession.getClientIP());
				break;
			}
			}

		}

		if (TempSession.getBillingType() > 0) {
			BillingCenter.putCCWebBill(TempSession);

		}
		/*********************************************************************************/
		return TempSession;
	}

	/**
	 * i2cGetSessionStatus: 取得会话并确认其状态.
	 *
	 * @param sessionid    会话uid.
	 * @return Session     会话, 不存在时为null.
	 */
	@Override
	public Session i2cGetSessionStatus(int sessionid) {
		Session TempSession = sessionmanager.getSession(sessionid);
		if (TempSession != null)
			TempSession.confirmSession();

		return TempSession;
	}

	/**
	 * i2cRefreshSession: 刷新会话的最后操作时间,使其不超时.
	 *
	 * @param sessionid    会话uid.
	 * @return int         执行结果.
	 */
	@Override
	public int i2cRefreshSession(int sessionid) {
		Session ses = sessionmanager.getSession(sessionid);
		if (ses == null) {
			return 2;
		}
		ses.refreshSession();
		return 0;
	}

	/**
	 * 把一个字节数组转化为字符串,直到碰到字节数组中的空值为止.
	 * 
	 * @param s
	 * @return
	 */
	String makeString(byte[] s) {
		int index = 0;
		for (; index < s.length; index++) {
			if (s[index] == '\0')
				break;
		}
		String t = new String(s, 0, index);
		return t;
	}

	/**
	 * i2cChangePassword: 用户修改自己的密码.
	 *
	 * @param username     用户名.
	 * @param oldpassword  用户旧密码.
	 * @param newpassword  用户新密码.
	 * @return int         执行结果.
	 */
	@Override
	public int i2cChangePassword(String username, String oldpassword,
			String newpassword) {
		/********************************************************************************************/
		return 2;
	}

	/**
	 * i2cGetActiveSessionsInfo: 取得当前系统所有在线会话的信息.
	 * 
	 * @param sid
	 *            命令发出者uid.
	 * @param sessionid
	 *            被查询的指定用户的会话uid.
	 * @param servID
	 *            服务器名.
	 * @return 所有活动会话信息集合
	 */
	@Override
	public Object[] i2cGetActiveSessionsInfo(int sid, int sessionid,
			String servID) {
		Session admin = null;
		Object[] activesession = null;
		ExchangeServerInfo esi = null;
		admin = sessionmanager.getSession(sid);
		if (admin == null) {
			return null;
		}
		if (exchangemanager.isLocalExchangeServer(servID)) {
			activesession = sessionmanager.getActiveSessions();
		} else {
			esi = exchangemanager.getOnlineExchangeServer(servID);
			if (esi == null) {
				return null;
			}
			activesession = esi.getActiveSessions();
		}

		return activesession;
	}

	/**
	 * i2cGetDeviceViewerParameters: 获得某指定设备或组的DV参数.
	 *
	 * @param sid          会话uid.
	 * @param deviceid     设备ip或组名称.
	 * @return ProxyParameter  DV参数, 无法取得时为null.
	 */
	@Override
	public ProxyParameter i2cGetDeviceViewerParameters(int sid, byte[] deviceid) {

		/********************************************************************************************/
		Session tmp1 = null;
		DeviceInformation devinfo = null;
		ProxyParameter uPara = null;

		/*******************************************************************************************/
		tmp1 = sessionmanager.getSession(sid);	
		if (tmp1 == null) {
			return null;
		}

		// 先确认设备是否被注册,如果没有注册则返回
		if (devicemanager.getDevice(deviceid) == null
				&& devicemanager.getUnRegisteredDevice(deviceid) == null) {
			return null;
		}
		devinfo = devicemanager.getOnlineDevice(deviceid);
		if (devinfo == null)
			/** 设备不在线 */
			return null;

		if(!devinfo.isOnline() || !devinfo.binstInfoUpdate){
			/** 设备不在线或者还没有上传过loadinst信息 */
			return null;
		}
		
		// 取得该设备所注册的服务器信息的服务器名
		String registedservnm = devinfo.registeredServID;
		
		if (exchangemanager.isLocalExchangeServer(registedservnm)) {
			/******************************************************************/
			/* 设备在本地注册 */
			/* 读 取 配 置 参 数 */
			/******************************************************************/
			ExchangeServerInfo local = exchangemanager.getLocalServerInfo();
			
			String usIP = MyUtils.getIPString(tmp1.sip);
			String usIP_v6 = tmp1.szServerIPv6;

			int[] myip_v4_ints;
			byte[][] myip_v6_bytes;
			byte[] dipbytes;
			int index;
			uPara = network.needProxy(tmp1.sip,devinfo.usingIP,tmp1.sip_v6, devinfo.usingIP	,local.m_proxyflag);
			uPara.dpt = devinfo.hsp;
			uPara.szDIP = devinfo.szUsingIP;
			switch (uPara.proxytype) {
			case 0:
				uPara.vct = 0;
				break;
			case 2:
				/* 先设为经本地代理, 再按 case 1 继续判断 */
				uPara.szFSIP = MyUtils.getIPString(tmp1.sip);
				uPara.fspt = local.m_proxyport;
				uPara.vct = 1;
			case 1: /* 通过ES 代理接入,需要ES 的IP 和端口 */
				if (local.m_proxyport != 0) {
					uPara.szFSIP = MyUtils.getIPString(tmp1.sip);
					uPara.fspt = local.m_proxyport;
					uPara.vct = 1;
					break;
				}
				myip_v4_ints = network.getMyIPs();
				if (myip_v4_ints != null) {
					index = 0;

					/******************************************/
					// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
					/******************************************/

					for (index = 0; index < myip_v4_ints.length; index++) {
						byte[] bytes = MyUtils
								.int2bytearray(myip_v4_ints[index]);
						if (usIP.equals(MyUtils.getIPString(bytes))) {
							uPara.vct = 0;
							break;
						}
					}
					if (index == myip_v4_ints.length) {
						for (index = 0; index < myip_v4_ints.length; index++) {
							dipbytes = MyUtils
									.int2bytearray(myip_v4_ints[index]);
							if (!network.needProxyV4(dipbytes, devinfo.usingIP)) {
								uPara.szTempIP = (MyUtils.getIPString(tmp1.sip));
								uPara.szFSIP = uPara.szTempIP;
								uPara.vct = 4;
								break;
							}
						}
					}

					/******************************************/
					if (index == myip_v4_ints.length) {
						uPara.vct = 0;
						break;
					}
				}
				break;
			case 3:
				uPara.vct = 0;
				break;
			case 5:
				/* 先设为经本地代理, 再按 case 4 继续判断 */
				uPara.szFSIP = tmp1.szServerIPv6;
				uPara.fspt = local.m_proxyport;
				uPara.vct = 1;
			case 4: /* 通过ES 代理接入,需要ES 的IP 和端口 */
				if (local.m_proxyport != 0) {
					uPara.szFSIP = tmp1.szServerIPv6;
					uPara.fspt = local.m_proxyport;
					uPara.vct = 1;
					break;
				}
				myip_v6_bytes = network.getMyIPs_v6();
				String[] myip_v6_strs = network.getMyLocalIP_v6();
				if (myip_v6_bytes != null) {
					index = 0;
					for (index = 0; index < myip_v6_bytes.length; index++) {
						if (usIP_v6.equals(myip_v6_strs[index])) {
							uPara.vct = 0;
							break;
						}
					}
					if (index == myip_v6_bytes.length) {
						for (index = 0; index < myip_v6_bytes.length; index++) {
							if (!network.needProxyV6(myip_v6_bytes[index],
									devinfo.usingIP)) {
								uPara.szTempIP = (tmp1.szServerIPv6);
								uPara.szFSIP = uPara.szTempIP;
								uPara.vct = 4;
								break;
							}
						}
					}
					if (index == myip_v6_bytes.length) {
						uPara.vct = 0;
						break;
					}
				}
				break;
			}
			/**************************************************************************************/
		} else {

			/**************************************************************************************/
			/* 设备在其他服务器注册 */
			/*****************************************************************************/
			/* 获 得 设 备 注 册 服 务 器 的 信 息 */
			/*****************************************************************************/
			ExchangeServerInfo registerServer = exchangemanager.getOnlineExchangeServer(registedservnm);
			if (registerServer == null) {
				/** 设备注册的服务器别名,在本系统中未找到，弃之不用 */
				return null;
			}
			
			/******************************************************************************/
			String szServerIP_v6 = tmp1.szServerIPv6;
			String usIP = MyUtils.getIPString(tmp1.sip);
			MyUtils.getIPString(registerServer.serverip);
			int[] myip_v4_ints;
			byte[][] myip_v6_bytes;
			byte[] dipbytes;
			boolean need;
			int index;

			uPara = network.needProxy(tmp1.sip,registerServer.serverip,tmp1.sip_v6, registerServer.serverip_v6,0);
			uPara.dpt = devinfo.hsp;
			uPara.szDIP = devinfo.szUsingIP;
			switch (uPara.proxytype) {
			case 0:
				need = network.needProxyV4(registerServer.serverip,devinfo.usingIP);
				if (registerServer.m_proxyflag == 1) { // 服务器属性需要代理
					need = true;
				}
				if (need) {/* 超越了局域网 */
					uPara.szFSIP = registerServer.m_IP;
					uPara.fspt = registerServer.m_proxyport;
					uPara.vct = 1;
					if (registerServer.m_proxyport == 0) {/* 穿透 */

						/******************************************/
						// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
						/******************************************/
						myip_v4_ints = network.getMyIPs();
						if (myip_v4_ints != null) {
							index = 0;
							for (index = 0; index < myip_v4_ints.length; index++) {
								byte[] bytes = MyUtils
										.int2bytearray(myip_v4_ints[index]);
								if (usIP.equals(MyUtils.getIPString(bytes))) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v4_ints.length) {
								for (index = 0; index < myip_v4_ints.length; index++) {
									dipbytes = MyUtils
											.int2bytearray(myip_v4_ints[index]);
									if (!network.needProxyV4(dipbytes,
											devinfo.usingIP)) {
										uPara.szTempIP = (MyUtils
												.getIPString(tmp1.sip));
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;

									}
								}
							}
							/******************************************/
							if (index == myip_v4_ints.length) {
								uPara.vct = 0;
								break;
							}

						}
					}
				} else {
					/** 对于同一局域网的不需要代理的情况 */
					uPara.vct = 0;
				}
				break;
			case 1: /* 通过ES 代理接入,需要ES 的IP 和端口 */
			case 2:
				ExchangeServerInfo localServerInfo = exchangemanager
						.getLocalServerInfo(); // 获得本地服务器信息
				uPara.szFSIP = tmp1.szServerIP;
				uPara.fspt = localServerInfo.m_proxyport;
				/**
				 * 不需要bridge时, 经本地服务器和注册服务器两级代理
				 */

				if (!network.needBridge(registerServer.serverip,
						registerServer.m_ServerRole)) {
					uPara.szSSIP = registerServer.m_IP;
					uPara.sspt = registerServer.m_proxyport;
					uPara.vct = 2;
					/******************************************/
					// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
					/******************************************/
					if (localServerInfo.m_proxyport == 0
							|| registerServer.m_proxyport == 0) {

						myip_v4_ints = network.getMyIPs();
						if (myip_v4_ints != null) {
							index = 0;
							for (index = 0; index < myip_v4_ints.length; index++) {
								byte[] bytes = MyUtils
										.int2bytearray(myip_v4_ints[index]);
								if (usIP.equals(MyUtils.getIPString(bytes))) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v4_ints.length) {
								for (index = 0; index < myip_v4_ints.length; index++) {
									dipbytes = MyUtils
											.int2bytearray(myip_v4_ints[index]);
									if (!network.needProxyV4(dipbytes,
											devinfo.usingIP)) {
										uPara.szTempIP = (MyUtils
												.getIPString(tmp1.sip));
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;
									}
								}
							}
							/******************************************/
							if (index == myip_v4_ints.length) {
								uPara.vct = 0;
								break;
							}
						}
					}

					break;
				}
				/***
				 * 需要bridge时, 再经Master服务器中转.
				 */
				ExchangeServerInfo masterServer = exchangemanager
						.getMasterServerInfo(); // 获得Master服务器信息
				if (masterServer.serverstatus == 0) {
					// 该服务器不在线，用候选Master服务器
					/**************************************************************************/
					/* 获 取 Candidate Master 服 务 器 信 息 */
					/**************************************************************************/
					masterServer = exchangemanager
							.getSubstituteMasterServerInfo(); // 获得候选Master服务器信息.
				}
				uPara.szMSIP = masterServer.m_IP;
				uPara.mspt = masterServer.m_proxyport;
				uPara.szSSIP = registerServer.m_IP;
				uPara.sspt = registerServer.m_proxyport;
				uPara.vct = 3;
				if ((localServerInfo.m_proxyport == 0)
						|| (registerServer.m_proxyport == 0)
						|| (masterServer.m_proxyport == 0)) {

					myip_v4_ints = network.getMyIPs();
					if (myip_v4_ints != null) {
						index = 0;
						for (index = 0; index < myip_v4_ints.length; index++) {
							byte[] bytes = MyUtils
									.int2bytearray(myip_v4_ints[index]);
							if (usIP.equals(MyUtils.getIPString(bytes))) {
								uPara.vct = 0;
								break;
							}
						}
						if (index == myip_v4_ints.length) {
							for (index = 0; index < myip_v4_ints.length; index++) {
								dipbytes = MyUtils
										.int2bytearray(myip_v4_ints[index]);
								if (!network.needProxyV4(dipbytes,
										devinfo.usingIP)) {
									uPara.szTempIP = (MyUtils
											.getIPString(tmp1.sip));
									uPara.szFSIP = uPara.szTempIP;
									uPara.vct = 4;
									break;
								}
							}
						}
						/******************************************/
						if (index == myip_v4_ints.length) {
							uPara.vct = 0;
							break;
						}

					}
				}
				break;

			case 3:
				need = network.needProxyV6(registerServer.serverip,
						devinfo.usingIP);
				if (registerServer.m_proxyflag == 1) {
					need = true;
				}
				if (need)
				{ /* 超越了局域网 */
					uPara.szFSIP = registerServer.m_IP;
					uPara.fspt = registerServer.m_proxyport;
					uPara.vct = 1;
					if (registerServer.m_proxyport == 0) {/* 穿透 */
						myip_v6_bytes = network.getMyIPs_v6();
						String[] myip_v6_strs = network.getMyLocalIP_v6();
						if (myip_v6_bytes != null) {
							index = 0;
							/******************************************/
							// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
							/******************************************/
							for (index = 0; index < myip_v6_bytes.length; index++) {
								if (szServerIP_v6.equals(myip_v6_strs[index])) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v6_bytes.length) {
								for (index = 0; index < myip_v6_bytes.length; index++) {
									if (!network.needProxyV6(
											myip_v6_bytes[index],
											devinfo.usingIP)) {
										uPara.szTempIP = (tmp1.szServerIPv6);
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;
									}
								}
							}
							/******************************************/
							if (index == myip_v6_bytes.length) {
								uPara.vct = 0;
								break;
							}
							/******************************************/
						}
					}
				} else { /* 同一局域网 */
					uPara.vct = 0;
				}
				break;
			case 4:
			case 5:
				localServerInfo = exchangemanager.getLocalServerInfo();
				/** 获得本地服务器信息 */
				uPara.szFSIP = tmp1.szServerIPv6;
				uPara.fspt = localServerInfo.m_proxyport;
				if (!network.needBridge(registerServer.serverip,
						registerServer.m_ServerRole)) {
					uPara.szSSIP = registerServer.m_IP;
					uPara.sspt = registerServer.m_proxyport;
					uPara.vct = 2;
					/******************************************/
					// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
					/******************************************/
					if ((localServerInfo.m_proxyport == 0)
							|| (registerServer.m_proxyport == 0)) {
						myip_v6_bytes = network.getMyIPs_v6();
						String[] myip_v6_strs = network.getMyLocalIP_v6();
						if (myip_v6_bytes != null) {
							index = 0;
							for (index = 0; index < myip_v6_bytes.length; index++) {
								if (szServerIP_v6.equals(myip_v6_strs[index])) {
									uPara.vct = 0;
									break;
								}
							}
							if (index == myip_v6_bytes.length) {
								for (index = 0; index < myip_v6_bytes.length; index++) {
									if (!network.needProxyV6(
											myip_v6_bytes[index],
											devinfo.usingIP)) {
										uPara.szTempIP = (tmp1.szServerIPv6);
										uPara.szFSIP = uPara.szTempIP;
										uPara.vct = 4;
										break;
									}
								}
							}
							/******************************************/
							if (index == myip_v6_bytes.length) {
								uPara.vct = 0;
								break;
							}

						}
					}
					/******************************************/
					break;
				}
				/***
				 * 需要bridge时, 再经Master服务器中转.
				 */
				masterServer = exchangemanager.getMasterServerInfo();
				/** 获得Master服务器信息. */
				if (masterServer.serverstatus == 0) {

					/**
					 * 不在线，用候选Master服务器 如果候选服务器也不在线，不保证会发生什么 获取 CandidateMaster
					 * 服务器信息
					 */
					masterServer = exchangemanager
							.getSubstituteMasterServerInfo();
					/** 获得候选Master服务器信息. */
				}
				uPara.szMSIP = masterServer.m_IP;
				uPara.mspt = masterServer.m_proxyport;
				uPara.szSSIP = registerServer.m_IP;
				uPara.sspt = registerServer.m_proxyport;
				uPara.vct = 3;
				/******************************************/
				// 如果服务器IP地址与本机IP相同,直接判定为 vct=0
				/******************************************/
				if ((localServerInfo.m_proxyport == 0)
						|| (registerServer.m_proxyport == 0)
						|| (masterServer.m_proxyport == 0)) {
					myip_v6_bytes = network.getMyIPs_v6();
					String[] myip_v6_strs = network.getMyLocalIP_v6();
					if (myip_v6_bytes != null) {
						index = 0;
						for (index = 0; index < myip_v6_bytes.length; index++) {
							if (szServerIP_v6.equals(myip_v6_strs[index])) {
								uPara.vct = 0;
								break;
							}
						}
						if (index == myip_v6_bytes.length) {
							for (index = 0; index < myip_v6_bytes.length; index++) {
								if (!network.needProxyV6(myip_v6_bytes[index],
										devinfo.usingIP)) {
									uPara.szTempIP = (tmp1.szServerIPv6);
									uPara.szFSIP = uPara.szTempIP;
									uPara.vct = 4;
									break;
								}
							}
						}
						/******************************************/
						if (index == myip_v6_bytes.length) {
							uPara.vct = 0;
							break;
						}

					}
				}
				/******************************************/
				break;
			}

		}

		return uPara;
	}

}
