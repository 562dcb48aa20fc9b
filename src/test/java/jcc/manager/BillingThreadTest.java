package jcc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import jcc.loglib.LogDbTestBase;
import jcc.loglib.billing.AccessDetail;
import jcc.loglib.utility.DBConnPool;

/** The billing thread, started with Derby as the server starts it. */
public class BillingThreadTest extends LogDbTestBase
{
	@Test
	public void derbyStartBillsThePastCycle() throws Exception
	{
		try (Connection c = DBConnPool.getConnection();
				PreparedStatement ps = c.prepareStatement("update billingsettings set param_value = ? where param_name = ?")) {
			for (String[] v : new String[][] { { "true", "enable_billing" }, { "1", "bill_day" } }) {
				ps.setString(1, v[0]);
				ps.setString(2, v[1]);
				ps.executeUpdate();
			}
		}
		// a KVM access in the last cycle (cycles begin on the 1st)
		Calendar last = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		last.set(Calendar.DATE, 1);
		last.add(Calendar.MONTH, -1);
		String day = String.format("%tY/%<tm/15 ", last);
		AccessDetail d = new AccessDetail();
		d.user_name = "bob";
		d.access_type = AccessDetail.ACCESS_TYPE_KVM;
		d.access_start = day + "10:00:00";
		d.access_end = day + "10:11:01";
		d.device_model = d.device_id = d.access_port = "";
		assertTrue(AccessDetail.SaveDB(d));

		java.lang.reflect.Constructor<Main> k = Main.class.getDeclaredConstructor();
		k.setAccessible(true);
		Main m = k.newInstance();
		m.servicemanager = ServiceManager.getInstance();
		try {
			assertEquals(0, m.startDerby());
			assertEquals(1, waitCount("select count(*) from billinfo", 1));
			assertEquals(1, count("select count(*) from billinghistory where user_name = 'bob'"));
		} finally {
			m.stopDerby();
		}
	}
}
