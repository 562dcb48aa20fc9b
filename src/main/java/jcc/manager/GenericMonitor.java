/*
 * A TimerTask that, every CHECK_PERIOD ms after start, walks the devices GenericManager lists for
 * monitoring and decides for each whether to launch a GenericPollingThread. Each launch passes the
 * device, its online entry from GenericManager and this monitor, and the thread then reports
 * through the listener. waitinglist holds snapshot copies for polls requested by flag bit 0x80 and
 * blocks regular polls of the same DID until it is cleared, while pollingCount tracks live polling
 * threads so that their start can be capped. init must run before start so that listener and
 * genericmanager are set.
 */
package jcc.manager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

// Generic Monitor
public class GenericMonitor extends TimerTask 
{
	Timer	timer;
	/**
	 * Used as both the initial delay and the period, so m_iMonitInterval counts these ticks.
	 */
	static long CHECK_PERIOD=1000;
	/**
	 * Keyed by MyUtils.calcHash of the DID bytes; the methods on both lists are synchronized
	 * because polling threads call them from their own timers.
	 */
	private HashMap pollinglist = new HashMap();
	private HashMap waitinglist = new HashMap();	

	private MainEventListener listener;
	private GenericManager	genericmanager;
	private int pollingCount = 0;
	private int pollingDebug = 0;

	int init(MainEventListener listener)
	{
		this.listener = listener;

		genericmanager = GenericManager.getInstance();

		return 0;
	}

	public void start()
	{
		if(timer!=null)
		{
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(this, CHECK_PERIOD, CHECK_PERIOD);
		DebugCenter.putDebug("Generic monitor was started.", 3);
	}
	public void stop()
	{
		DebugCenter.putDebug("Generic monitor was stopped.", 3);
		if(timer!=null)
		{
			timer.cancel();
		}
	}
	public void run()
	{
		int pollingCount1 = getPollingCount();
		try {
			Object[] genericdevices;
			GenericDevInfo genericdev;
			GenericDevInfo _genericdev;
			GenericPollingThread pollingThread;
			genericdevices = genericmanager.getMonitGenericDevices();
			int i;

			if( genericdevices != null && genericdevices.length > 0 )
			{
				for( i=0; i<genericdevices.length; i++ )
				{
					genericdev = (GenericDevInfo)genericdevices[i];
					_genericdev = genericmanager.getOnlineGenericDevice(genericdev.m_DID);
					
					if( (genericdev.m_iMonitFlag & 0x80) == 0x80 )
					{
						// The flag is cleared even when a poll for this DID is already waiting, so
						// no second request is queued.
						if( getWaitingGenericDevice(genericdev.m_DID) != null )
						{
							genericdev.m_iMonitFlag &= 0x7f;
						}
						else
						{
							// The thread gets a snapshot whose 0x80 bit is still set, so its
							// status writes land on the copy and it skips the pending-poll check.
							// A 500 ms delay makes the thread drop the waiting entry when it
							// finishes.
							GenericDevInfo mondev = new GenericDevInfo();
							mondev.copyGenericInfoFrom(genericdev);
							addWaitingGenericDevice( mondev );
							genericdev.m_iMonitFlag &= 0x7f;
							pollingThread = new GenericPollingThread();
							pollingThread.setPollingParameters(mondev, _genericdev, this);
							int delay = pollingThread.start(listener, 500 );
							if(delay>0)
							{
								genericdev.pollingWaitCount = genericdev.m_iMonitInterval;
							}
							else
							{
								// When the thread limit refuses the start, the bit is restored and
								// the waiting entry removed, so the next tick tries again.
								genericdev.m_iMonitFlag |= 0x80;
								removeWaitingGenericDevice( mondev.m_DID );
							}
						}
					}
					else
					{
						// Regular and first polls run only while no flagged poll for the DID is
						// waiting.
						if( getWaitingGenericDevice(genericdev.m_DID) == null )
						{
							if( genericdev.m_fstPolling )
							{
								genericdev.m_fstPolling = false;
								pollingThread = new GenericPollingThread();
								pollingThread.setPollingParameters(genericdev, _genericdev, this);
								int delay = pollingThread.start(listener, pollingThread.fstPollingDelay);
								if(delay>0)
								{
									genericdev.pollingWaitCount = genericdev.m_iMonitInterval;
								}
								else
								{
									genericdev.m_fstPolling = true;
								}
							}
							else
							{
								// The check uses the value before the decrement: after a reload to
								// 30, ticks compare 30 down to 2, and the 30th tick sees 1 and
								// polls.
								if( genericdev.pollingWaitCount-- <= 1 )
								{
									pollingThread = new GenericPollingThread();
									pollingThread.setPollingParameters(genericdev, _genericdev, this);
									int delay = pollingThread.start(listener, 1000 );
									if(delay>0)
									{
										genericdev.pollingWaitCount = genericdev.m_iMonitInterval;
									}
									else
									{
										// Undoes this tick's decrement, leaving the counter at 1
										// so the next tick retries.
										genericdev.pollingWaitCount ++;
									}
								}
							}
						}
					}

				}
			}
		} catch (Exception e) {

			DebugCenter.putDebug("Exception in GenericMonitor Running Timer ......", 2);
			e.printStackTrace();

		}
		// pollingCount is net (starts minus stops), so this logs only when more than 50 threads
		// were added in one tick.
		int pollingCount2 = getPollingCount();
		if(pollingCount2-pollingCount1>50)
			DebugCenter.putDebug("Polling thread new start: "+(pollingCount2-pollingCount1)+" ("+pollingCount1+" --> "+pollingCount2+")", 3);

	}

	/**
	 * Returns 1 when added and 0 when the key is present, leaving the existing entry in place;
	 * addWaitingGenericDevice follows the same rule.
	 */
	synchronized int addPollingGenericDevice( GenericDevInfo genericdev )
        {
                Object key;

                key = MyUtils.calcHash(genericdev.m_DID.getBytes());

                if( pollinglist.get(key) != null )
                        return 0;

                pollinglist.put(key, genericdev);

                return 1;
	}

	/**
	 * Absent DIDs are ignored.
	 */
	synchronized void removePollingGenericDevice( String _did)
        {

                Object key;
                Object _obj;

                key = MyUtils.calcHash(_did.getBytes());

                if( ( _obj = pollinglist.get(key)) == null )
                        return;

                pollinglist.remove(key);
        }

	synchronized GenericDevInfo getPollingGenericDevice( String did )
        {
                Object key;

                key = MyUtils.calcHash(did.getBytes());

                return (GenericDevInfo)(pollinglist.get(key));
        }

	synchronized void clearPollingGenericDevices()
        {
                pollinglist.clear();
        }

	synchronized int addWaitingGenericDevice( GenericDevInfo genericdev )
        {
                Object key;

                key = MyUtils.calcHash(genericdev.m_DID.getBytes());

                if( waitinglist.get(key) != null )
                        return 0;

                waitinglist.put(key, genericdev);

                return 1;
        }

	synchronized void removeWaitingGenericDevice( String did)
        {

                Object key;
                Object _obj;

                key = MyUtils.calcHash(did.getBytes());

                if( ( _obj = waitinglist.get(key)) == null )
                        return;

                waitinglist.remove(key);
        }

	synchronized GenericDevInfo getWaitingGenericDevice( String did )
        {
                Object key;

                key = MyUtils.calcHash(did.getBytes());

                return (GenericDevInfo)(waitinglist.get(key));
        }

	synchronized void clearWaitingGenericDevices()
        {
                waitinglist.clear();
        }
	/**
	 * Adds the delta rather than setting: +1 when a polling thread starts, -1 when it stops.
	 */
	synchronized void setPollingCount(int _Count)
	{
		pollingCount += _Count;
	}

	synchronized int getPollingCount()
	{
		return pollingCount;
	}
	/**
	 * Set to 1 by GenericPollingThread.start while fewer than 25 threads run and cleared once the
	 * limit message is logged, so that message appears once per climb to the limit.
	 */
	synchronized void setPollingDebug(int _pollingDebug)
	{
		pollingDebug = _pollingDebug;
	}

	synchronized int getPollingDebug()
	{
		return pollingDebug;
	}
}
