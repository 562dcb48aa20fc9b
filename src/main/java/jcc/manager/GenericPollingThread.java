/*
 * A one-shot TimerTask that runs a single poll of one device after a delay and reports the result
 * through the listener. setPollingParameters must come before start, because start reads gmonitor.
 * start returns 0 without scheduling when the monitor already counts maxThreadLimit threads;
 * otherwise it increments the count. Every run ends in stop, which cancels the timer and
 * decrements the count. The delay also decides which monitor list entry run clears: pollinglist
 * above fstPollingDelay, waitinglist below 1000, and neither for 1000 to 3000.
 */
package jcc.manager;

import java.util.Timer;
import java.util.TimerTask;

public class GenericPollingThread  extends TimerTask
{
	Timer      timer;

	MainEventListener listener;
	GenericMonitor    gmonitor;
	GenericDevInfo    gdev;
	GenericDevInfo 	  gonline;
	int pollingDelay = 0;
	int fstPollingDelay = 3000;
	final int maxThreadLimit = 50;
	
	public GenericPollingThread()
	{

	}
	/**
	 * Returns 1 once scheduled; GenericMonitor treats 0 as "retry on a later tick".
	 */
	public int start(MainEventListener listener, int pollingDelay )
	{
		this.listener = listener;
		this.pollingDelay = pollingDelay;
		int pollingCount = gmonitor.getPollingCount();
		if(pollingCount >=  maxThreadLimit)
		{
			if(gmonitor.getPollingDebug()>0)
			{
				DebugCenter.putDebug("Total polling threads reach to maximum: "+pollingCount, 2);
				gmonitor.setPollingDebug(0);
			}
			return 0;
		}
		else if(pollingCount <  (maxThreadLimit/2) )
		{
			gmonitor.setPollingDebug(1);
		}
		gmonitor.setPollingCount(1);
		timer = new Timer();
		timer.schedule(this, pollingDelay );
		return 1;
	}

	public void stop()
	{
		if(timer!=null)
		{
			timer.cancel();
		}
		gmonitor.setPollingCount(-1);
	}

	public void run()
	{
		try
		{
			GenericStatusPolling genericPolling;
	
			genericPolling = new GenericStatusPolling();
			String deviceinstInfo = genericPolling.pollingInst(gdev.m_Pdevinfo, gdev.m_iMonitFlag, gonline);
		
			// Only polls whose device has the 0x80 bit clear, that is regular and first polls, are
			// checked; the flagged snapshot keeps the bit set.
			if( (gdev.m_iMonitFlag & 0x80) != 0x80 )
			{
				// A startup poll is pending for this device: drop this result
				if( gmonitor.getWaitingGenericDevice(gdev.m_DID) != null )
				{
					if( pollingDelay > fstPollingDelay ){
						gmonitor.removePollingGenericDevice(gdev.m_DID);
					}
					else if(pollingDelay < 1000){
						gmonitor.removeWaitingGenericDevice(gdev.m_DID);
					}
					stop();
					return;
				}
			}
			// A poll counts as successful only when it returned non-empty text without "POLLOFF".
			if( deviceinstInfo != null && deviceinstInfo.length() > 0 && !deviceinstInfo.contains("POLLOFF") )
			{
				// With no online entry the device is reported with code 0 as newly found. With
				// one, a change is reported with code 1, and unchanged info is reported only on
				// the first two unchanged polls. The status string stays the online one unless
				// that is empty.
				if(gonline == null)
				{
					gdev.m_iStatus = 1;
					gdev.m_oldInstInfo = "";
					gdev.m_instInfo = deviceinstInfo;
					gdev.m_sttsInfo = genericPolling.getPollingStatus();
					listener.i2cReportGenericDevice(gdev, 0); 
				}
				else
				{
					if( !deviceinstInfo.equals(gonline.m_instInfo) )
					{
						gdev.m_iStatus = 1;
						gdev.m_oldInstInfo = gonline.m_instInfo;
						gdev.m_instInfo = deviceinstInfo;
						gdev.m_sttsInfo = gonline.m_sttsInfo.equals("")? genericPolling.getPollingStatus() : gonline.m_sttsInfo;
						gdev.unchangeCount = 0;
						listener.i2cReportGenericDevice(gdev, 1);
					}
					else
					{
						if( (gdev.unchangeCount++ ) < 2 )
						{
							gdev.m_iStatus = 1;
							gdev.m_oldInstInfo = gonline.m_instInfo;
							gdev.m_instInfo = deviceinstInfo;
							gdev.m_sttsInfo = gonline.m_sttsInfo.equals("")? genericPolling.getPollingStatus() : gonline.m_sttsInfo;
							listener.i2cReportGenericDevice(gdev, 1);
						}
					}
				}
			}
			else
			{
				// A failed poll is reported only when an online entry exists, with status 0 and
				// code 0, or when m_oldInstInfo is null.
				if(gonline != null)
				{
					gdev.m_iStatus = 0;
					gdev.m_oldInstInfo = gonline.m_instInfo;
					gdev.m_instInfo = "";
					gdev.m_sttsInfo = "";
					listener.i2cReportGenericDevice(gdev, 0); 
				}
				else
				{
					if( gdev.m_oldInstInfo == null )
					{
						gdev.m_iStatus = 0;
						gdev.m_oldInstInfo = "";
						gdev.m_instInfo = "";
						gdev.m_sttsInfo = "";
						listener.i2cReportGenericDevice(gdev, 1);
					}
				}
			}
		}
		catch(Exception e)
		{
			DebugCenter.putDebug("Exception in GenericPollingThread Running Timer ......", 2);
			e.printStackTrace();
		}
		// This runs after the try/catch, so list cleanup and the count decrement happen even when
		// polling throws.
		if( pollingDelay > fstPollingDelay ){
			gmonitor.removePollingGenericDevice(gdev.m_DID);
		}
		else if(pollingDelay < 1000){
			gmonitor.removeWaitingGenericDevice(gdev.m_DID);
		}
 		stop();
	}

	public void setPollingParameters(GenericDevInfo gdev, GenericDevInfo gonline, GenericMonitor gmonitor)
	{
		this.gdev = gdev;
		this.gonline = gonline;
		this.gmonitor = gmonitor;
	}

}
