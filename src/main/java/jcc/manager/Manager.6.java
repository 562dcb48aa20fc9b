package jcc.manager;
import java.util.TimerTask;

import jcc.auth.AD4Manager;
import jcc.auth.Server_info;

/**
 * Entry points that dispatch to the session, exchange, task and log managers and to the auth
 * database. Exchange server records live in three places that are kept in step here: the auth
 * database, the exchange manager's server cache and its online server list.
 */
public class Manager extends TimerTask implements MainEventListener
{

	// Variables

	SessionManager sessionmanager;

	ExchangeManager exchangemanager;

	TaskManager taskmanager;

	LogCenter logcenter;

	String szLocalServerID = "";

	/**
	 * Static, so shared by every instance. While this or loadingPollingDevices is true,
	 * e2cReportServerInfo refuses all reports with 4.
	 */
	static boolean waitingSynchTaskFinish = false;

	static boolean loadingPollingDevices = false;

	// Methods

	public int i2cRestartServer(int ClientHandle, String szID, int port)
	{

		// Returns 2 for an unknown client handle, a non-local server ID or a missing database
		// record, and 0 once the web service has been reset.
		Session session = sessionmanager.getSession(ClientHandle);

		if (session == null)
		{
			return 2;
		}

		if ((exchangemanager.isLocalExchangeServer(szID)) == false)
		{
			return 2;
		}

		exchangemanager.getLocalServerInfo();

		Server_info servinfo = AD4Manager.getInstance().getAServinfo(
				Main.getInternalConfig().m_AuthSvrConfig, szID);

		if (servinfo == null)
		{
			return 2;
		}

		ExchangeServerInfo exchageserverinfo = new ExchangeServerInfo();
		exchageserverinfo.copyDBServerInfo(servinfo);

		// Ports are handed over as decimal strings, so 8443 becomes "8443".
		resetWebService(exchageserverinfo.m_httpport + "", exchageserverinfo.m_httpsport + "");
		return 0;
	}

	/**
	 * Returns -1 when the ID is the local server, -2 when iRegToFlag is 0 and the local master is
	 * not running, and -3 when the record cannot be read back. Otherwise it returns the stored
	 * priority of the registered server.
	 */
	public int i2cRegisterServerInfo(int iRegToFlag, String szSevID, int iMPT, int iHPT,
			String szSevIP, String szName)
	{

		if ((exchangemanager.isLocalExchangeServer(szSevID)) == true)
		{
			// can not register to itself
			DebugCenter.putDebug("Failed to register to master, server can not register to itself",
					1);

			return -1;
		}

		Server_info servinfo = AD4Manager.getInstance().getAServinfo(
				Main.getInternalConfig().m_AuthSvrConfig, szSevID);

		if (servinfo == null)
		{
			// An unknown ID gets a fresh record, so registering both creates and updates.
			servinfo = new Server_info(szSevID);
		}

		servinfo.setManagerPort(iMPT);
		servinfo.setHttpsPort(iHPT);
		servinfo.setIP(szSevIP);
		servinfo.setName(szName);

		DebugCenter.putDebug("i2cRegisterServerInfo: Update server info, szSevID=" + szSevID
				+", szSevIP=" + szSevIP + ", iMPT=" + iMPT + ", iHPT=" + iHPT, 2);

		// With a flag of 0 the remote server is stored with role 1. Any other flag stores it with
		// role 0 and later makes it this server's master.
		if (iRegToFlag == 0)
		{
			// The server register to a slave server, refuse this. ....

			if ((exchangemanager.isLocalMasterRunning()) == false)
			{
				DebugCenter.putDebug(
						"i2cRegisterServerInfo: Failed to register server to a Slave Server!!!!!",
						1);
				return -2;
			}

			// The role log is written only when setRole returns a positive value.
			if (servinfo.setRole(1) > 0)
			{
				logcenter.putServerRoleLog4Master(servinfo.getName(), 1);
			}
		}
		else
		{
			if (servinfo.setRole(0) > 0)
			{
				logcenter.putServerRoleLog(servinfo.getName(), 0);
			}

			DebugCenter
					.putDebug(
							"Slave register to Master, Clear database before create master server on slave, also before database synchronization.",
							3);
		}

		servinfo.setType(1);

		AD4Manager.getInstance().registAServinfo(
				Main.getInternalConfig().m_AuthSvrConfig, servinfo);

		// Read back after registering so every later step works with the stored values rather than
		// the locally built object.
		servinfo = AD4Manager.getInstance().getAServinfo(Main.getInternalConfig().m_AuthSvrConfig,
				szSevID);
		// 重新获得数据库服务信息
		//
		ExchangeServerInfo chg = null;

		if (servinfo == null)
		{
			DebugCenter
					.putDebug(
							"i2cRegisterServerInfo: Failed to get server info by jcc.auth.AD4Manager.getInstance().getAServinfo : "
									+szSevID, 0);
			return -3;
		}
		else
		{
			if (servinfo.getRole() == 1)
			{
				logcenter.putServerRegisterLog(szSevIP, szName);
			}
		}

		// The cached entry is updated in place when present and created otherwise. An online copy,
		// if any, only takes the static fields.
		chg = exchangemanager.getExchangeServer(szSevID);
		if (chg != null)
		{
			chg.copyDBServerInfo(servinfo);
		}
		else
		{
			chg = new ExchangeServerInfo();
			chg.copyDBServerInfo(servinfo);
			exchangemanager.addExchangeServer(chg);
		}

		ExchangeServerInfo online_chg = exchangemanager.getOnlineExchangeServer(szSevID);
		if (online_chg != null)
		{
			online_chg.copyStaticServerInfo(chg);
		}

		if (iRegToFlag > 0)
		{
			exchangemanager.updateMasterServerInfo(chg);
		}

		if (iRegToFlag > 0)
		{
			// 将主Server注册到此从上后，需要同时将自己注册到主上面
			//
			ExchangeServerInfo my_info = exchangemanager.getLocalServerInfo();

			// When the remote becomes master, this server's own record is set to type 0 and role
			// 1, with the flag as its priority. A synchronisation task aimed at the new master's
			// IP and https port is then queued.
			Server_info my_servinfo = AD4Manager.getInstance().getAServinfo(
					Main.getInternalConfig().m_AuthSvrConfig, my_info.m_ID);
			my_servinfo.setType(0);

			if (my_servinfo.setRole(1) > 0)
			{
				logcenter.putServerRoleLog(my_servinfo.getName(), 1);
			}

			my_servinfo.setPriority(iRegToFlag);
			AD4Manager.getInstance().updateAServinfo(Main.getInternalConfig().m_AuthSvrConfig,
					my_servinfo);

			my_info.copyDBServerInfo(my_servinfo);

			exchangemanager.setLocalServerInfo(my_info);

			TaskInformation task = new TaskInformation(2);

			task.setSynchTaskProperties(0, "", my_info.m_httpsport, chg.m_IP, chg.m_httpsport,
					null, 0, chg.m_ID, 2);

			task.setRES(0);

			taskmanager.addTask(task);

			DebugCenter.putDebug("i2cRegisterServerInfo: RTT=" + task.getRTT() + " TID="
					+ task.getTID(), 2);
		}

		return servinfo.getPriority();

	}

	public int i2cTaskRequest(int typ, String ip, int port, int tid, String dev_id, String p1)
	{
		// Types 0, 88, 2 and 6 target the current master. Types 1, 3, 4 and 5 target the caller's
		// ip and port. Any other type returns 2 without queueing anything.
		String szMSvrIP = ""; // 同步任务目标IP
		int iMSvrSPT = 0; // 同步任务目标端口

		ExchangeServerInfo my_info = exchangemanager.getLocalServerInfo();

		ExchangeServerInfo chg = exchangemanager.getMasterServerInfo();

		DebugCenter.putDebug("i2cTaskRequest: RTT=" + typ + " TID=" + tid, 2);

		TaskInformation task = new TaskInformation(0);

		String szMSevID = p1;

		String szASevIP = my_info.m_IP; // 同步过程主Server验证IP
		int iASevSPT = my_info.m_httpsport; // 同步过程主Server验证端口

		switch (typ)
		{
			case 0:
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;

				szMSevID = chg.m_ID;

				// A tid of 9999 reuses the existing task for dev_id and raises typ to 9999. That
				// skips setSynchTaskProperties below, so the stored properties are kept.
				if (tid == 9999)
				{
					task = taskmanager.getTaskInfo(dev_id);
					typ = 9999;
				}
				break;

			case 88:
				// Type 88 runs as type 0 with author 3. The author is set on the reused task as
				// well when tid is 9999.
				typ = 0;
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;

				szMSevID = chg.m_ID;

				if (tid == 9999)
				{
					task = taskmanager.getTaskInfo(dev_id);
					typ = 9999;
				}
				task.Setauthor(3);
				break;

			case 100:
				// Type 100 requeues the existing task for dev_id unchanged.
				task = taskmanager.getTaskInfo(dev_id);
				break;

			case 1:
				szMSvrIP = ip;
				iMSvrSPT = port;
				// Types 1 and 2 back up the online server list first. Sessions saved there are
				// moved back when a server reports online again in e2cReportServerInfo.
				exchangemanager.backupPreviousOnlineExchangeServers();
				break;

			case 2:
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;
				exchangemanager.backupPreviousOnlineExchangeServers();
				break;

			case 3:
				szMSvrIP = ip;
				iMSvrSPT = port;
				break;

			case 4:
				szMSvrIP = ip;
				iMSvrSPT = port;
				break;

			case 5:
				szMSvrIP = ip;
				iMSvrSPT = port;
				break;

			case 6:
				szMSvrIP = chg.m_IP;
				iMSvrSPT = chg.m_httpsport;
				break;

			default:
				return 2;
		}

		// Only new tasks get their properties set. The 9999 and 100 paths are queued as they are.
		if (typ < 100)
		{
			task.setSynchTaskProperties(typ, szASevIP, iASevSPT, szMSvrIP, iMSvrSPT, dev_id, tid,
					szMSevID, task.Getauthor());
		}

		taskmanager.addTask(task);

		return 0;
	}

	public int getLocalServerRunningRole()
	{
		return exchangemanager.getLocalServerRunningRole();
	}

	public boolean isLocalMasterRunning()
	{
		return exchangemanager.isLocalDoingMasterJobs();
	}

	public ExchangeServerInfo getLocalServerInfo()
	{
		return exchangemanager.getLocalServerInfo();
	}

	public ExchangeServerInfo getMasterServerInfo()
	{
		return exchangemanager.getMasterServerInfo();
	}

	public byte[] getLocalServerID()
	{
		return exchangemanager.getLocalExchangeServerID();
	}

	public String getDBLocalServerID()
	{
		return szLocalServerID;
	}

	public int d2cFWD2NextServer(byte[] PDU_BYTE, int offset, int NumBytes)
	{
		exchangemanager.cc2LocalExchangeServer(PDU_BYTE, offset, NumBytes);
		// Returns the requested length whatever the forwarding call did.
		return NumBytes;
	}

	public int d2cFWD2NextServer(byte[] PDU_BYTE, int offset, int NumBytes, byte[] addData)
	{
		exchangemanager.cc2LocalExchangeServer(PDU_BYTE, offset, NumBytes, addData);
		return NumBytes;
	}

	public int i2cFWD2NextServer(byte[] pBuf, int offset, int iLength, int targetid)
	{

		exchangemanager.cc2LocalExchangeServer(pBuf, offset, iLength, targetid);
		return iLength;
	}

	public int e2cFWD2NextServer(String szEXCSvrID, byte[] bpData, int offset, int len)
	{
		exchangemanager.cc2RemoteExchangeServer(szEXCSvrID, bpData, offset, len);
		return len;
	}

	public int v2cFWD2NextServer(byte[] bpData, int offset, int len)
	{
		exchangemanager.cc2LocalExchangeServer(bpData, offset, len);
		return len;
	}
	
	public int v2cFWD2NextServer(byte[] bpData, int offset, int len, byte[] addData)
	{
		exchangemanager.cc2LocalExchangeServer(bpData, offset, len, addData);
		return len;
	}
	
	public int e2cReportServerInfo(ExchangeServerInfo exchangeserverinfo, boolean bUpdate2AllCCServers)
	{

		// 需要排除自身
		//
		ExchangeServerInfo OldExchangeserverinfo = null;

		int Status_DB = -1;
		// The ID bytes are decoded with the platform default charset.
		String szOpenID = new String(exchangeserverinfo.serverid);

		if ((exchangemanager.isLocalExchangeServer(szOpenID)) == true)
		{

			// Ignore this server info
			//
			return 0;
		}

		// Reports from this server itself are ignored before this check, so they return 0 even
		// while synchronisation is pending.
		if ((waitingSynchTaskFinish == true) || (loadingPollingDevices == true))
		{
			// 正在等待数据同步时，暂时不接收任何注册信息

			DebugCenter
					.putDebug(
							"Refuse slave's server info when waiting for database replication, please wait & retry.......",
							3);

			return 4;
		}

		int iLocalServerType = exchangemanager.getLocalServerRunningRole();

		OldExchangeserverinfo = exchangemanager.getExchangeServer(szOpenID);

		Server_info servinfo = null;

		// Status 0 means offline, 1 online and 3 deleted. Any other value changes nothing, but
		// still reaches i2cSetRedundantCCServers.
		switch (exchangeserverinfo.serverstatus)
		{

			case 0:
				DebugCenter.putDebug("Report Server Info - Received exchange server report - "
						+ szOpenID + " offline", 3);

				// Devices are removed before the online entry.
				removeDeviceFromCCServer(szOpenID, true);

				exchangemanager.removeOnlineExchangeServer(szOpenID);
				break;

			case 1:
				// Received information from other exchange server, update the
				// DB - ensure consistency
				//
				DebugCenter.putDebug("Report Server Info - Received exchange server info report from "
						+ exchangeserverinfo.m_IP + "[" + szOpenID + "]" + " online",
						3);

				if (OldExchangeserverinfo == null)
				{
					// Create a new exchange server
					//

					ExchangeServerInfo master_info = exchangemanager.getMasterServerInfo();

					switch (iLocalServerType)
					{

						case 0: // Master Server

							// A master never admits an unknown server here. An ID that
							// PreRegSrvAuth rejects gets 2; any other unknown ID gets 255.
							Status_DB = jcc.auth.AD4Manager.getInstance().PreRegSrvAuth(szOpenID);
							if (Status_DB < 0)
							{

								DebugCenter
										.putDebug(
												"Report Server Info - Master: Refuse slave server's connection request("
														+szOpenID
														+ ") - not a registered server!",
												3);
								return 2;
							}
							else
							{
								DebugCenter
										.putDebug(
												"Report Server Info - Master: Refuse slave server's connection request("
														+szOpenID
														+ ") - it's a pre-registered server",
												3);
							}

							return 255;

						case 1: // Slave Server

							// On a slave, a reporter claiming role 2, or role 0 without being the
							// current master, is tagged as a substitute master and is not stored
							// in the database.
							if ((exchangeserverinfo.m_ServerRole == 2)
									|| ((exchangeserverinfo.m_ServerRole == 0) && (exchangeserverinfo.m_ID
											.equals(master_info.m_ID) == false)))
							{

								// Substitute Master Server.
								//
								exchangeserverinfo.m_ServerRole = 2;
								DebugCenter
										.putDebug(
												"Report Server Info - Substitute master server info (unregistered) "
														+ exchangeserverinfo.m_ID,
												1);

							}
							else
							{

								// Otherwise the record is built from the report, stored, cached
								// and read back, so the cache mirrors the database.
								servinfo = new Server_info(szOpenID);
								servinfo.setIP(exchangeserverinfo.m_IP);

								servinfo.setHttpsPort(exchangeserverinfo.m_httpsport);
								servinfo.setManagerPort(exchangeserverinfo.m_managerport);
								servinfo.setProxyPort(exchangeserverinfo.m_proxyport);
								servinfo.setDevicePort(exchangeserverinfo.m_deviceport);
								servinfo.setProxyPort_flag(exchangeserverinfo.m_proxyflag);

								servinfo.setName(exchangeserverinfo.m_Name);
								servinfo.setDesp(exchangeserverinfo.m_description);
								servinfo.setMappara(exchangeserverinfo.m_maptype,
										exchangeserverinfo.m_address,
										exchangeserverinfo.m_longitude, exchangeserverinfo.m_latitude);

								servinfo.setType(exchangeserverinfo.m_ServerType);
								if (servinfo.setRole(exchangeserverinfo.m_ServerRole) > 0)
								{
									int lRole = 0;
									if ((servinfo.getType() == 0)
											&& (servinfo.getRole() > 0))
									{
										lRole = 1;
									}
									logcenter.putServerRoleLog(servinfo.getName(), lRole);
								}

								servinfo.setPriority(exchangeserverinfo.m_priority);

								jcc.auth.AD4Manager.getInstance().updateAServinfo(
										Main.getInternalConfig().m_AuthSvrConfig, servinfo);

								// 刷新缓存
								exchangemanager.addExchangeServer(exchangeserverinfo);
								// 取得数据库的状态
								OldExchangeserverinfo = exchangemanager
										.getExchangeServer(szOpenID);
								servinfo = AD4Manager.getInstance().getAServinfo(
										Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
								if (servinfo != null)
								{
									OldExchangeserverinfo.copyDBServerInfo(servinfo); // 服务信息从数据库获得
									// 更新缓存信息
									DebugCenter.putDebug(
											"Report Server Info - Create a cc server (" + szOpenID
													+ ") in my database.", 3);
								}
								else
								{
									DebugCenter.putDebug(
											"Report Server Info - Failed to create a cc server ("
													+ szOpenID + ") in my database.",
											0);
								}
							}
							break;

						case 2: // Substitute Master Server

							DebugCenter
									.putDebug(
											"Report Server Info - Substitute Master: Refuse slave server's connection request("
													+szOpenID
													+ ") - not a registered server!",
											3);
							return 2;

						default:
							break;
					}
				}
				else
				{
					ExchangeServerInfo master_info = exchangemanager.getMasterServerInfo();
					if (exchangeserverinfo.m_ServerRole == 2)
					{
						exchangeserverinfo.m_ServerRole = 2;
						DebugCenter
								.putDebug(
										"Report Server Info - Substitute master server info (registered) "
												+ exchangeserverinfo.m_ID, 1);
					}
					else
					{

						servinfo = AD4Manager.getInstance().getAServinfo(
								Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
						// A cached server with no database record is dropped from the cache and
						// refused.
						if (servinfo == null)
						{
							DebugCenter
									.putDebug(
											"Report Server Info - Refuse slave server's connection request("
													+szOpenID
													+ ") - can't find in database !!!!!!!!!!!!!!!!",
											0);

							exchangemanager.removeExchangeServer(szOpenID);

							return 2;
						}

						servinfo.setIP(exchangeserverinfo.m_IP);

						servinfo.setHttpsPort(exchangeserverinfo.m_httpsport);
						servinfo.setManagerPort(exchangeserverinfo.m_managerport);
						servinfo.setProxyPort(exchangeserverinfo.m_proxyport);
						servinfo.setDevicePort(exchangeserverinfo.m_deviceport);
						servinfo.setProxyPort_flag(exchangeserverinfo.m_proxyflag);

						servinfo.setName(exchangeserverinfo.m_Name);
						servinfo.setDesp(exchangeserverinfo.m_description);
						servinfo.setMappara(exchangeserverinfo.m_maptype,
								exchangeserverinfo.m_address, exchangeserverinfo.m_longitude,
								exchangeserverinfo.m_latitude);

						servinfo.setType(exchangeserverinfo.m_ServerType);
						if (servinfo.setRole(exchangeserverinfo.m_ServerRole) > 0)
						{
							int lRole = 0;
							if ((servinfo.getType() == 0)
									&& (servinfo.getRole() > 0))
							{
								lRole = 1;
							}
							logcenter.putServerRoleLog(servinfo.getName(), lRole);
						}
						servinfo.setPriority(exchangeserverinfo.m_priority);

						jcc.auth.AD4Manager.getInstance().updateAServinfo(
								Main.getInternalConfig().m_AuthSvrConfig, servinfo);

						// 刷新缓存

						servinfo = AD4Manager.getInstance().getAServinfo(
								Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
						// 取得数据库的状态
						OldExchangeserverinfo.copyDBServerInfo(servinfo); // 服务信息从数据库获得
						// 更新缓存信息

						DebugCenter.putDebug(
								"Report Server Info - Update a cc server (" + szOpenID
										+ ") in my database.", 3);

						// A role 0 report from another ID replaces the master info only after its
						// database record has been updated.
						if ((exchangeserverinfo.m_ServerRole == 0)
								&& (exchangeserverinfo.m_ID.equals(master_info.m_ID) == false))
						{
							DebugCenter.putDebug("Report Server Info - Update my master server (from "
									+master_info.m_IP + " to "
									+ exchangeserverinfo.m_IP + ").", 3);

							exchangemanager.setMasterServerInfo(exchangeserverinfo);
						}
					}
				}

				// Runs for both new and known servers. A server already online is updated; a new
				// one is added and inherits sessions left from its previous online entry.
				OldExchangeserverinfo = exchangemanager.getOnlineExchangeServer(szOpenID);
				if (OldExchangeserverinfo != null)
				{

					// Update the original online server info with the latest
					// report
					//

					OldExchangeserverinfo.updateServerInformation(exchangeserverinfo);
					DebugCenter
							.putDebug(
									"Report Server Info - The exchange server already in the online server list, so update online server info",
									3);
				}
				else
				{

					// Add the server to online server list
					//

					exchangemanager.addOnlineExchangeServer(exchangeserverinfo);

					DebugCenter
							.putDebug(
									"Report Server Info - The exchange server is not in the online server list, so add to online server list",
									3);

					// 查看以前是否有此Server的以前离线时的会话

					OldExchangeserverinfo = exchangemanager
							.getPreviousOnlineExchangeServer(exchangeserverinfo.m_ID);

					if (OldExchangeserverinfo != null)
					{
						Object[] session_list = OldExchangeserverinfo.getPreActiveSessions();

						if (session_list != null)
						{

							// Each session is moved by uid, so it ends up on one server info only.
							for (int i = 0; i < session_list.length; i++)
							{

								Session exchsession = (Session) session_list[i];

								exchangeserverinfo.addSession(exchsession);

								// remove from old server info
								OldExchangeserverinfo.removePreSession(exchsession.uid);
							}

						}
					}
				}

				if (bUpdate2AllCCServers == true)
				{
					exchangemanager.updateServerOnline2CCServers(exchangeserverinfo, 1);
				}

				break;

			case 3:
				if ((exchangemanager.isLocalExchangeServer(szOpenID)) == false)
				{
					DebugCenter.putDebug("Report Server Info - Received exchange server report - "
							+ szOpenID + " was deleted", 3);

					// Order matters: devices first, then the cache and online entries, then the
					// database record.
					removeDeviceFromCCServer(szOpenID, true);

					exchangemanager.removeExchangeServer(szOpenID);

					exchangemanager.removeOnlineExchangeServer(szOpenID);

					AD4Manager.getInstance().deleteAServinfo(
							Main.getInternalConfig().m_AuthSvrConfig, szOpenID);
				}
				else
				{
					DebugCenter
							.putDebug(
									"Report Server Info - Myself was deleted by master, so i will be promoted as master by automatically",
									3);

					promoteMyself2Master(szOpenID);
				}
				break;
		}

		// Runs after every status that did not return early.
		i2cSetRedundantCCServers(0);

		return 0;
	}

}
