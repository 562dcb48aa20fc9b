package jcc.manager;

import java.util.LinkedHashMap;

/**
 * Collects the servers that answered a gateway enumeration, keyed by server id.
 */
public class GatewayManager
{
	private static GatewayManager gatewaymanager = new GatewayManager();
	private LinkedHashMap onlineservers = new LinkedHashMap();

	public static GatewayManager getInstance()
	{
		return gatewaymanager;
	}

	@SuppressWarnings("unchecked")
	public synchronized void addOnlineGatewayServer(GatewayServerInfo server)
	{
		onlineservers.put(server.m_ID, server);
	}

	/**
	 * Returns null when no server answered.
	 */
	public synchronized Object[] getOnlineGatewayServers()
	{
		if (onlineservers.size() == 0)
			return null;
		return onlineservers.values().toArray();
	}

	public synchronized void clearOnlineGatewayServer()
	{
		onlineservers.clear();
	}
}
