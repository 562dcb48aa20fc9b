/*
 * Drives a java.util.Timer task that relays exchange data among the online servers listed by
 * ExchangeManager. Each tick sends the local server's data to every online server and forwards
 * each server's received data to all the others, and every twelfth tick also sends each of them an
 * idle command. init must run first, since it fetches the manager and the local and master server
 * records that the other methods read. start and startSubstituteMaster replace any running timer,
 * while stop and stopSubstituteMaster cancel it and close the socket of every online server.
 */
package jcc.manager;

import java.util.Timer;
import java.util.TimerTask;

/*
 *****************************************************************************
 *  TITLE       : Exchange Master class.
 *****************************************************************************
 */

public class ExchangeMaster extends TimerTask
{
	private MainEventListener	listener;
	private ExchangeManager		exchangemanager;
	private ExchangeServerInfo	localServerInfo = new ExchangeServerInfo();
	private ExchangeServerInfo	masterServerInfo = new ExchangeServerInfo();
	private String				szMasterServerID;
	private int					timeCount = 0;
	private boolean				substituteMasterRunning = false;
	Timer timer;
	public static long CHECK_PERIOD = 100;

	int init(MainEventListener listener)
	{
		this.listener = listener;

		exchangemanager = ExchangeManager.getInstance();
		localServerInfo = exchangemanager.getLocalServerInfo();
		masterServerInfo = exchangemanager.getMasterServerInfo();
		szMasterServerID = new String(masterServerInfo.m_ID);

		return 0;
	}

	public void start()
	{
		// A cancelled Timer accepts no new tasks, so a fresh one is made on each start, and
		// cancelling the old one first keeps two timers from running the routine together.
		if (timer != null)
			timer.cancel();

		timer = new Timer();
		timer.schedule(MyUtils.newTimerTask(this), CHECK_PERIOD, CHECK_PERIOD);
		DebugCenter.putDebug("Exchange Master was started.", 3);
	}

	public void stop()
	{
		DebugCenter.putDebug("Exchange Master was stopped, and disconnect all online slave cc servers.", 3);

		if (timer != null)
			timer.cancel();

		Object[] servers = exchangemanager.getOnlineExchangeServers();
		if (servers == null)
			return;

		for (int i=0; i<servers.length; i++)
		{
			SocketUser user = ((ExchangeServerInfo)servers[i]).getSocketUser();
			if (user != null)
				user.close();
		}
	}

	/**
	 * Leaves the timer alone; it only refreshes the cached local and master records and sends
	 * every online server the rebuild notice.
	 */
	public void restart()
	{
		// update local and master server information
		localServerInfo = exchangemanager.getLocalServerInfo();
		masterServerInfo = exchangemanager.getMasterServerInfo();
		szMasterServerID = new String(masterServerInfo.m_ID);

		// inform all slaves to rebuild cc network
		informSlavesRebuildCCNetwork();
		DebugCenter.putDebug("Exchange Master was restarted, and inform slaves to rebuild cc network.", 3);
	}

	public void startSubstituteMaster()
	{
		substituteMasterRunning = true;

		if (timer != null)
			timer.cancel();

		timer = new Timer();
		timer.schedule(MyUtils.newTimerTask(this), CHECK_PERIOD, CHECK_PERIOD);

		DebugCenter.putDebug("Substitute Master was started.", 3);
	}

	public void stopSubstituteMaster()
	{
		DebugCenter.putDebug("Substitute Master was stopped, and disconnect all online slave cc servers.", 3);

		substituteMasterRunning = false;

		if (timer != null)
			timer.cancel();

		Object[] servers = exchangemanager.getOnlineExchangeServers();
		if (servers == null)
			return;

		for (int i=0; i<servers.length; i++)
		{
			SocketUser user = ((ExchangeServerInfo)servers[i]).getSocketUser();
			if (user != null)
				user.close();
		}
	}

	public void exit()
	{
	}

	@Override
	public void run()
	{
		// Catching here matters because an exception escaping a Timer task ends the timer thread
		// and stops all later ticks.
		try
		{
			// send and resend exchange data
			exchangeServerRoutine();

			// send idle command periodically
			if (timeCount++ > 10)
			{
				// timeCount is compared before its increment, so the ticks see 0 to 11 and the
				// idle command goes out on the twelfth, every 1200 ms at the default 100 ms
				// period.
				idleProcess();
				timeCount = 0;
			}
		}
		catch (Exception e)
		{
			DebugCenter.putDebug("Exception in ExchangeMaster Running Timer ......", 2);
			e.printStackTrace();
		}
	}

	private void exchangeServerRoutine()
	{
		// get online exchange servers
		Object[] servers = exchangemanager.getOnlineExchangeServers();
		if (servers == null)
		{
			// clear exchange data of local server
			exchangemanager.clearLocalExchangeData();
			return;
		}

		//
		// send local exchange data to all slave servers
		//
		byte[] data = exchangemanager.getLocalExchangeData();
		if (data != null)
		{
			for (int i=0; i<servers.length; i++)
			{
				SocketUser user = ((ExchangeServerInfo)servers[i]).getSocketUser();
				if (user != null)
					user.sendData(data, 0, data.length);
			}
		}

		//
		// receive and resend exchange data to all servers
		//
		for (int i=0; i<servers.length; i++)
		{
			ExchangeServerInfo server = (ExchangeServerInfo)servers[i];
			data = exchangemanager.getRemoteExchangeData(server);
			if (data == null)
				continue;

			for (int j=0; j<servers.length; j++)
			{
				ExchangeServerInfo server2 = (ExchangeServerInfo)servers[j];
				// Matching on m_ID means data never goes back to its sender: with A, B and C
				// online, A's data goes to B and C. Every m_ID must be non-null.
				if (server.m_ID.equals(server2.m_ID))
					continue;

				SocketUser user = server2.getSocketUser();
				if (user != null)
					user.sendData(data, 0, data.length);
			}
		}
	}

	private void idleProcess()
	{
		// get online exchange servers
		Object[] servers = exchangemanager.getOnlineExchangeServers();
		if (servers == null)
			return;

		// send idle command to all servers
		byte[] data = getIdleCommand(0);
		for (int i=0; i<servers.length; i++)
		{
			SocketUser user = ((ExchangeServerInfo)servers[i]).getSocketUser();
			if (user != null)
				user.sendData(data, 0, data.length);
		}
	}

	byte[] getIdleCommand(int nVersion)
	{
		// create head
		byte[] buffer = createProtocolHead(5, 80, 18);
		// The 8-byte head is followed by the 8-byte server id and a 2-byte version, filling all 18
		// bytes; the local id must encode to at least 8 bytes or the copy throws.
		int len = 8;

		// set server id
		System.arraycopy(localServerInfo.m_ID.getBytes(), 0, buffer, len, 8);
		len += 8;

		// set version of exchange server information
		buffer[len++] = (byte)((nVersion >> 8) & 0xff);
		buffer[len++] = (byte)(nVersion & 0xff);

		return buffer;
	}

	byte[] createProtocolHead(int nVersion, int nCmdType, int nLlength)
	{
		// nLlength is the whole message size; the length field leaves out the 4-byte flag and
		// itself, so 18 gives 12. HEADERFLAG must fit in 4 bytes because len always advances by 4.
		byte[] buffer = new byte[nLlength];
		int len = 0;
	
		// header flag: 4 bytes
		System.arraycopy(ProtocolConstants.HEADERFLAG, 0,
						 buffer, len, ProtocolConstants.HEADERFLAG.length);
	    len += 4;
	
	    // length of data: 2 bytes
	    ProtocolData.htons((short)(nLlength - 6), buffer, len);
	    len += 2;
	
		// version and command type: 2 bytes
	    buffer[len++] = (byte)nVersion;
	    buffer[len++] = (byte)nCmdType;
	
	    return buffer;
	}

	private void informSlavesRebuildCCNetwork()
	{
		// get online exchange servers
		Object[] servers = exchangemanager.getOnlineExchangeServers();
		if (servers == null)
			return;

		// send idle command to all servers
		for (int i=0; i<servers.length; i++)
		{
			SocketUser user = ((ExchangeServerInfo)servers[i]).getSocketUser();
			if (user != null)
			{
				// The version comes from position i in the array, counting servers without a
				// socket: 2000 for the first, 4000 for the second. Only its low 16 bits are sent,
				// so from i = 32 on, where (32+1)*2000 = 66000, the value wraps.
				byte[] data = getIdleCommand((i + 1) * 2000);
				user.sendData(data, 0, data.length);
			}
		}
	}
}
