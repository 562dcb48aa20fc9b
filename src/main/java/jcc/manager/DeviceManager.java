/*
 * Keeps the manager's device state in five maps under one lock: registered, unregistered and
 * online devices keyed by getMacID(), and two login tables keyed by the hash of a device's pilot
 * ID. registerDevice routes an arriving device either into an existing registered entry or into
 * the unregistered map, and its return value tells the caller which path was taken. loginDevice
 * and logoutDevice track connections only for registered devices and adjust the stored entry's
 * connection count. The PLC login pair accepts registered or unregistered devices and keeps no
 * count.
 */
package jcc.manager;

import java.util.HashMap;

public class DeviceManager{
	/**
	 * registered, unregistered and onlinedev are keyed by getMacID(); connected and plclogindev
	 * are keyed by MyUtils.calcHash of the device's pi.
	 */
	HashMap registered = new HashMap();
	HashMap connected = new HashMap();
	HashMap unregistered = new HashMap();
	HashMap onlinedev = new HashMap();
	HashMap plclogindev = new HashMap();
	
	/**
	 * Only the registered map is emptied, so online and unregistered entries survive a reload of
	 * registrations.
	 */
	synchronized void dbSynchInit()
	{
		registered.clear();
	}
	
	synchronized void close()
	{
		registered.clear();
		connected.clear();
		unregistered.clear();
		onlinedev.clear();
		plclogindev.clear();
	}
	
	/**
	 * Builds a fresh map from getIP() to device for online devices whose MAC is also registered;
	 * when two share an IP, the first one met in HashMap order wins, and entries that throw are
	 * skipped.
	 */
	synchronized HashMap<String, DeviceInformation> getOnlineDeviceIPMap()
	{
		HashMap ret = new HashMap();
		
		if(onlinedev != null)
		{
			Object[] os = onlinedev.values().toArray();
			if(os != null)
			{
				for(Object o : os)
				{
					if(o != null)
					{
						try
						{
							DeviceInformation dev = (DeviceInformation)o;
							
							//for registered only
							if(registered.containsKey(dev.getMacID())
								&& !ret.containsKey(dev.getIP()))
							{
								ret.put(dev.getIP(), dev);
							}
						}
						catch(Exception e)
						{
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	synchronized int addOnlineDevice(DeviceInformation di)
	{
		onlinedev.put(di.getMacID(), di);
		return 0;
	}
	
	synchronized int removeOnlineDevice(DeviceInformation di)
	{
		if((DeviceInformation)onlinedev.get(di.getMacID()) != null)
		{
			onlinedev.remove(di.getMacID());
		}
		return 0;
	}
	
	/**
	 * Closes the connection of the SocketUser held by the passed object, not by the stored entry,
	 * and only when its MAC is in the online map.
	 */
	synchronized int closeOnlineDevice(DeviceInformation di)
	{
		if((DeviceInformation)onlinedev.get(di.getMacID()) != null)
		{
			di.getSocketUser().closeDeviceConnection();
		}
		return 0;
	}
	
	synchronized DeviceInformation getOnlineDevice(byte[] uid)
	{
		Object id = MyUtils.calcHash(uid);
		DeviceInformation dv = (DeviceInformation)onlinedev.get(id);
		
		if(dv != null) return dv;
		
		return null;
	}
	
	/**
	 * Returns null rather than an empty array when nothing is online; getRegisteredDevices does
	 * the same, while getUnRegisteredDevices returns an empty array.
	 */
	synchronized Object[] getOnlineDevices()
	{
		Object[] devices;
		if(onlinedev.size() == 0)
		{
			devices = null;
		}
		else
		{
			devices = onlinedev.values().toArray();
		}
		
		return devices;
	}
	
	synchronized int addRegisteredDevice(DeviceInformation di)
	{
		registered.put(di.getMacID(), di);
		return 0;
	}
	
	synchronized Object[] getRegisteredDevices()
	{
		Object[] devices;
		if(registered.size() == 0)
		{
			devices = null;
		}
		else
		{
			devices = registered.values().toArray();
		}
		
		return devices;
	}
	
    /**
     * Returns 0 for a known registered MAC and 255 otherwise; in both cases the device ends up
     * marked online with status 1.
     */
    synchronized int registerDevice(DeviceInformation di)
    {
        DeviceInformation lastDevice = null;
        if ((lastDevice = (DeviceInformation) registered.get(di.getMacID())) != null)
        {
            lastDevice.copyRegInformationFrom(di);
            lastDevice.setOnline(true, 1);
            di.setOnline(true, 1);
            // The incoming object receives the stored entry's dsr, so the caller sees the status
            // kept from the earlier registration.
            di.dsr = lastDevice.dsr;
        }
        else
        {
            if ((lastDevice = (DeviceInformation) unregistered.get(di.getMacID())) != null)
            {
                lastDevice.copyRegInformationFrom(di);
                lastDevice.setOnline(true, 1);
                di.setOnline(true, 1);
            }
            else
            {
                di.setOnline(true, 1);
                // A first sighting stores the incoming object itself in the unregistered map.
                unregistered.put(di.getMacID(), di);
            }
            
            return 255;
        }

        return 0;
    }
	
	/**
	 * A registered entry is kept and only marked offline with status 0; an unregistered one is
	 * dropped outright.
	 */
	synchronized int unRegisterDevice(DeviceInformation di)
	{
		DeviceInformation lastDevice;
		if((lastDevice = (DeviceInformation)registered.get(di.getMacID())) != null)
		{
			lastDevice.setOnline(false, 0);
		}
		else
		{
			unregistered.remove(di.getMacID());
		}
		return 0;
	}
	
	synchronized void loginDevice(DeviceInformation di)
	{
		DeviceInformation olddevice;
		
		if((olddevice = (DeviceInformation)registered.get(di.getMacID())) != null)
		{
			Object id = MyUtils.calcHash(di.pi);
			DeviceInformation info = (DeviceInformation)connected.get(id);
			if(info != null)
			{
				DebugCenter.putDebug("Dup pi");
			}
			
			// A duplicate pilot ID is logged, then replaced, so the previous connection entry is
			// lost while the registered entry's count still rises.
			connected.put(id, di);
			olddevice.setConnected();
		}
	}

	synchronized void logoutDevice(DeviceInformation di)
	{
		DeviceInformation olddevice;
		if((olddevice = (DeviceInformation)registered.get(di.getMacID())) != null)
		{
			Object id = MyUtils.calcHash(di.pi);
			connected.remove(id);
			olddevice.setDisconnected();
		}
	}
	
	synchronized DeviceInformation getConnectedDevice(byte[] pi)
	{
		Object id = MyUtils.calcHash(pi);
		return (DeviceInformation)connected.get(id);
	}
	
	/**
	 * Checks registered first, so a MAC present in both maps is removed only from registered.
	 */
	synchronized int removeDevice(DeviceInformation di)
	{
		if((DeviceInformation)registered.get(di.getMacID()) != null)
		{
			registered.remove(di.getMacID());
		}
		else
		{
			unregistered.remove(di.getMacID());
		}
		
		return 0;
	}
	
	synchronized DeviceInformation getDevice(byte[] uid)
	{
		Object id = MyUtils.calcHash(uid);
		return (DeviceInformation)registered.get(id);
	}
	
	synchronized DeviceInformation getUnRegisteredDevice(byte[] uid)
	{
		Object id = MyUtils.calcHash(uid);
		return (DeviceInformation)unregistered.get(id);
	}
	
	synchronized Object[] getUnRegisteredDevices()
	{
		return unregistered.values().toArray();
	}
	
	synchronized int removeUnregisteredDevice(DeviceInformation di)
	{
		if(unregistered.get(di.getMacID()) != null)
			unregistered.remove(di.getMacID());
		
		return 0;
	}

	/**
	 * Falls back to the unregistered map, so port level control logins work before registration;
	 * no connection count is kept.
	 */
	synchronized void loginPLCDevice(DeviceInformation di)
	{
		DeviceInformation olddevice;
		
		if((olddevice = (DeviceInformation)registered.get(di.getMacID())) == null)
		{
			olddevice = (DeviceInformation)unregistered.get(di.getMacID());
		}
		
		if(olddevice != null)
		{
			Object id = MyUtils.calcHash(di.pi);
			DeviceInformation info = (DeviceInformation)plclogindev.get(id);
			if(info != null)
			{
				DebugCenter.putDebug("Dup pi for port level control");
			}
			
			plclogindev.put(id, di);
		}
	}
	
	synchronized void logoutPLCDevice(DeviceInformation di)
	{
		DeviceInformation olddevice;
		if((olddevice = (DeviceInformation)registered.get(di.getMacID())) == null)
		{
			olddevice = (DeviceInformation)unregistered.get(di.getMacID());
		}
		
		if(olddevice != null)
		{
			Object id = MyUtils.calcHash(di.pi);
			plclogindev.remove(id);
		}
	}
	
	synchronized DeviceInformation getPLCLoginDevice(byte[] pi)
	{
		Object id = MyUtils.calcHash(pi);
		return (DeviceInformation)plclogindev.get(id);
	}
	
	String test = "Test";
	/**
	 * Places two devices directly into registered and sends a third, with name and model "Test",
	 * through registerDevice; since its MAC is not registered, it lands in unregistered and 255 is
	 * returned.
	 */
	public void simDevices()
	{
		byte[] f1 = {0,0x48,0x54,0x65,0x55,0x59};
		
		DeviceInformation di1 = new DeviceInformation();
		di1.ack = 0x1;
		
		System.arraycopy(f1, 0, di1.mac, 0, 6);
		addRegisteredDevice(di1);
		
		f1[1] = 0x02;
		DeviceInformation di2 = new DeviceInformation();
		di2.ack = 0x02;
		
		System.arraycopy(f1, 0, di2.mac, 0, 6);
		
		addRegisteredDevice(di2);
		
		f1[1] = 0x03;
		DeviceInformation di3 = new DeviceInformation();
		di3.ack = 0x03;
		System.arraycopy(f1, 0, di3.mac, 0, 6);
		di3.dn = test.getBytes();
		di3.mn = test.getBytes();
		
		registerDevice(di3);
	}
 
	/**
	 * Computes two hashes and discards them, so running it prints nothing.
	 */
	public static void main(String[] args)
	{
		byte[] HUYhex = {0,0x10,(byte)0x74,0x33,0x0,(byte)0xA5};
		
		Object id1 = MyUtils.calcHash(HUYhex);
		
		byte[] HUXhex = {0,0x10,(byte)0x74,0x33,0x0,(byte)0xA3};
		Object id2 = MyUtils.calcHash(HUXhex);
	}
}
