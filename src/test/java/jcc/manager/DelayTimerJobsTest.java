package jcc.manager;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Delayed jobs reach the Manager's ...Now method of their job code, with the values set before,
 * and only after the delay (console "manager": job 5 with the new exchange port).
 */
public class DelayTimerJobsTest
{
	@Test
	public void jobRunsAfterItsDelayWithItsValues() throws Exception
	{
		FakeListener l = new FakeListener();
		DelayTimerJobs j = new DelayTimerJobs();
		j.setNewCCPort(19002);
		j.start(l.proxy, ManagerConstants.JOB_RST_EXCHANGE, 300);
		assertNull(l.calls.get("i2cResetExchangeServiceNow"));
		Thread.sleep(800);
		assertArrayEquals(new Object[] { 19002 }, l.calls.get("i2cResetExchangeServiceNow"));

		DeviceInformation di = new DeviceInformation();
		j = new DelayTimerJobs();
		j.setStaticDeviceInfo(3, "SRV00002", di);
		j.start(l.proxy, ManagerConstants.JOB_DEVICE_ONLINE, 10);
		Thread.sleep(300);
		assertArrayEquals(new Object[] { 3, "SRV00002", di }, l.calls.get("setOnlineDeviceInformationAfterDelay"));
	}
}
