package jcc.manager;

import java.util.HashMap;

/**
 * Keeps the generic devices of the directory (all), those this server polls (monitored) and those
 * last seen online, each keyed by the hash of the DID bytes, and owns the GenericMonitor that polls
 * the monitored ones.
 */
public class GenericManager
{
	private static GenericManager instance = new GenericManager();

	private MainEventListener listener;
	private GenericMonitor monitor;

	private HashMap generic = new HashMap();
	private HashMap monitored = new HashMap();
	private HashMap online = new HashMap();

	public static GenericManager getInstance()
	{
		return instance;
	}

	public int init(MainEventListener listener)
	{
		this.listener = listener;
		return 0;
	}

	/**
	 * A TimerTask runs only once, so every start makes a new monitor.
	 */
	public synchronized void start()
	{
		if(monitor != null)
			monitor.stop();
		monitor = new GenericMonitor();
		monitor.init(listener);
		monitor.start();
	}

	public synchronized void stop()
	{
		if(monitor != null)
			monitor.stop();
		monitor = null;
	}

	/**
	 * Empties the device and monitored lists before they are reloaded from the directory. The
	 * online list stays, so polls compare with the last status.
	 */
	public synchronized void reset()
	{
		generic.clear();
		monitored.clear();
	}

	private static Object key(String did)
	{
		return MyUtils.calcHash(did.getBytes());
	}

	private static Object[] values(HashMap map)
	{
		if(map.size() == 0)
			return null;
		return map.values().toArray();
	}

	public synchronized int addGenericDevice(GenericDevInfo dev)
	{
		generic.put(key(dev.m_DID), dev);
		return 1;
	}

	public synchronized GenericDevInfo getGenericDevice(String did)
	{
		return (GenericDevInfo)generic.get(key(did));
	}

	public synchronized void removeGenericDevice(String did)
	{
		generic.remove(key(did));
	}

	/**
	 * Returns 0 when nothing changed, otherwise the code of the first changed field (see
	 * GenericDevInfo.compareGenericInfoFrom); an unknown device is added and gives 1.
	 */
	public synchronized int updateGenericDevice(GenericDevInfo dev)
	{
		GenericDevInfo old = getGenericDevice(dev.m_DID);
		if(old == null)
			return addGenericDevice(dev);
		int ret = old.compareGenericInfoFrom(dev);
		if(ret != 0)
			old.copyGenericInfoFrom(dev);
		return ret;
	}

	public synchronized Object[] getGenericDevices()
	{
		return values(generic);
	}

	/**
	 * A device already monitored keeps its entry and takes the new settings.
	 */
	public synchronized int addMonitGenericDevice(GenericDevInfo dev)
	{
		GenericDevInfo old = getMonitGenericDevice(dev.m_DID);
		if(old != null && old != dev)
		{
			updateMonitGenericDevice(dev);
			return 0;
		}
		monitored.put(key(dev.m_DID), dev);
		return 1;
	}

	public synchronized GenericDevInfo getMonitGenericDevice(String did)
	{
		return (GenericDevInfo)monitored.get(key(did));
	}

	public synchronized void removeMonitGenericDevice(String did)
	{
		monitored.remove(key(did));
	}

	public synchronized int updateMonitGenericDevice(GenericDevInfo dev)
	{
		GenericDevInfo old = getMonitGenericDevice(dev.m_DID);
		if(old == null)
			return addMonitGenericDevice(dev);
		int ret = old.compareGenericInfoFrom(dev);
		if(ret != 0)
			old.copyGenericInfoFrom(dev);
		return ret;
	}

	public synchronized Object[] getMonitGenericDevices()
	{
		return values(monitored);
	}

	public synchronized void clearMonitGenericDevices()
	{
		monitored.clear();
	}

	/**
	 * Returns 1 when the device was not online before, 0 when its entry was replaced.
	 */
	public synchronized int addOnlineGenericDevice(GenericDevInfo dev)
	{
		return online.put(key(dev.m_DID), dev) == null ? 1 : 0;
	}

	public synchronized GenericDevInfo getOnlineGenericDevice(String did)
	{
		return (GenericDevInfo)online.get(key(did));
	}

	/**
	 * Returns 1 when the device was online, otherwise 0.
	 */
	public synchronized int removeOnlineGenericDevice(String did)
	{
		return online.remove(key(did)) == null ? 0 : 1;
	}

	public synchronized Object[] getOnlineGenericDevices()
	{
		return values(online);
	}

	public synchronized void clearOnlineGenericDevices()
	{
		online.clear();
	}

	/**
	 * Sets new install info on an online device, keeping the previous one; null if not online.
	 */
	public synchronized GenericDevInfo updateOnlineGenericDevice(String did, String instInfo)
	{
		GenericDevInfo dev = getOnlineGenericDevice(did);
		if(dev != null)
			dev.updateDeviceInstInfo(instInfo);
		return dev;
	}
}
