package jcc.loglib;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import org.junit.Test;

import jcc.loglib.billing.AccessDetail;
import jcc.loglib.usageratio.UsageManager;
import jcc.loglib.usageratio.UsageRecord;
import jcc.loglib.utility.DBConnPool;
import jcc.manager.ServiceManager;

/**
 * The data jobs of the log library, each through the program's own classes on Derby.
 */
public class LogDatabaseTest extends LogDbTestBase
{
	@Test
	public void initDatabaseMakesTablesAndOneEventRowPerBundleEntry() throws Exception
	{
		int keys = Collections.list(ResourceBundle.getBundle("jcc.loglib.event").getKeys()).size();
		assertTrue(keys > 0);
		assertEquals(keys, events);
		assertEquals(keys, count("select count(*) from eventtable where logflag = '01'"));
		assertEquals("100000", LogInfo.getSysConfig("recordslimit", "int", "log"));
	}

	@Test
	public void putlogStoresARecordOnlyWithTheParameterCountOfItsMessage() throws Exception
	{
		LogInfo log = new LogInfo();
		log.addParameters("Nightly backup", 0);
		assertTrue(log.putlog(LogInfo.EVENT_SYSTASK_COMTASK, log.mParameters));
		assertEquals(1, count("select count(*) from LogRecordsTable where LogID = '0530030' and ParametersList like '%Nightly backup%'"));

		LogInfo wrong = new LogInfo();
		wrong.putlog(LogInfo.EVENT_SYSTASK_COMTASKFAIL, wrong.mParameters);
		assertEquals(0, count("select count(*) from LogRecordsTable where LogID = '0520031'"));
	}

	@Test
	public void deviceLogLineIsStored() throws Exception
	{
		DeviceLogManager.getInstance().addInfo(new DeviceLogCell("ROOT1", "PORT1", 100, "disk full".getBytes(), 16, 6, System.currentTimeMillis(), "127.0.0.1"));
		assertEquals(1, waitCount("select count(*) from DEVICELOG where Deviceid = 'ROOT1' and Portid = 'PORT1' and Logstring = 'disk full' and DEVICEIP = '127.0.0.1'", 1));
	}

	@Test
	public void sessionHistoryIsStored() throws Exception
	{
		putSessHistory.getInstance().addInfo(new putSessHistory_Q("ROOT2", "PORT2", 1234, new byte[] { 1, 2, 3 }, 7, System.currentTimeMillis()));
		assertEquals(1, waitCount("select count(*) from SESSIONHISTORY where Rootid = 'ROOT2' and DID = 'PORT2' and Devicetime = 1234 and Size = 7 and Inserttime > 1000000000000000000", 1));
	}

	@Test
	public void incomingTrapIsStored() throws Exception
	{
		SNMPTrapManager.getInstance().addInfo(new SNMPTrapCell(2, 1, "127.0.0.1", "linkDown", "port 3 down"));
		assertEquals(1, waitCount("select count(*) from SNMPTRAPTABLE where msgsource = '127.0.0.1' and identification = 'linkDown' and message = 'port 3 down'", 1));
	}

	@Test
	public void sessionHistoryAndTrapsAreStoredAfterTheDatabaseRestarts() throws Exception
	{
		for (int n = 1; n <= 2; n++)
		{
			if (n == 2)
			{
				ServiceManager.getInstance().Stop_Derby();
				assertEquals(0, ServiceManager.getInstance().Start_Derby());
			}
			putSessHistory.getInstance().addInfo(new putSessHistory_Q("ROOT3", "PORT3", n, new byte[] { 1 }, 1, System.currentTimeMillis()));
			SNMPTrapManager.getInstance().addInfo(new SNMPTrapCell(2, 1, "127.0.0.3", "linkUp", "port " + n));
			assertEquals(n, waitCount("select count(*) from SESSIONHISTORY where Rootid = 'ROOT3'", n));
			assertEquals(n, waitCount("select count(*) from SNMPTRAPTABLE where msgsource = '127.0.0.3'", n));
		}
	}

	@Test
	public void usageIsCountedPerSlot() throws Exception
	{
		UsageManager.getInstance().addInfo(new UsageRecord("alice", "dev1", "root1", UsageRecord.DTYPE_DEVICE));
		UsageManager.getInstance().addInfo(new UsageRecord("alice", "dev1", "root1", UsageRecord.DTYPE_DEVICE));
		assertEquals(2, waitCount("select sum(ocount) from usageratio where uname = 'alice'", 2));
		assertEquals(1, count("select count(*) from usageratio where uname = 'alice'"));
	}

	@Test
	public void accessDetailIsSavedAndReadBack() throws Exception
	{
		AccessDetail d = new AccessDetail();
		d.user_name = "bob";
		d.access_type = AccessDetail.ACCESS_TYPE_KVM;
		d.access_start = "2026/01/05 10:00:00";
		d.access_end = "2026/01/05 10:11:01";
		d.device_model = "KN4140v,";
		d.device_id = "00:10:74:00:00:01,";
		d.access_port = "1,";
		assertTrue(AccessDetail.SaveDB(d));
		AccessDetail filter = new AccessDetail();
		filter.user_name = "BOB";
		ArrayList<AccessDetail> list = AccessDetail.GetUsageDetail(filter);
		assertEquals(1, list.size());
		assertEquals(12, list.get(0).period);
	}

	@Test
	public void retentionKeepsTheNewestRecords() throws Exception
	{
		try (Connection c = DBConnPool.getConnection())
		{
			for (int i = 1; i <= 3; i++)
				c.createStatement().executeUpdate("insert into DEVICELOG (Inserttime, Deviceid, Logstring) values (" + i + "00000000000000, 'OLD', 'x" + i + "')");
			c.createStatement().executeUpdate("update systemconfig set value1 = '2' where vname = 'recordslimit' and model = 'devicelog'");
		}
		assertTrue(LogInfo.deleteDevicelog() > 0);
		assertEquals(2, count("select count(*) from DEVICELOG"));
	}
}
