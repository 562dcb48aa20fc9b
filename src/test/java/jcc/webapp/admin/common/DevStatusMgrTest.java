package jcc.webapp.admin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jcc.auth.ADschema_define;

import org.junit.Test;

/**
 * The device-status table as the Manager reports a device's installation and status, and the URL
 * encoding of request parameters.
 */
public class DevStatusMgrTest {

	@Test
	public void tableFollowsInstallationAndStatus() {
		String install = "R\n00AABBCCDDEEff\nAABBCCDDEEFF\nPN9108\n1\n" + "V\n00AABBCCDDEEee\n0\n1\n"
				+ "S\n00AABBCCDDEE00\nPN9108\n1\n2\n" + "P\n00AABBCCDDEE01\n1\n\n\n\n" + "P\n00AABBCCDDEE02\n2\n\n\n\n";
		devStatusMgr.InstChange(null, install.getBytes(), "AABBCCDDEEFF", "", "", "SRV00001");
		assertEquals(ADschema_define.getCCType_byInstMdNM("PN9108"), devStatusMgr.getDevObject("00AABBCCDDEE02").getCCType());
		assertEquals("AABBCCDDEEFF", devStatusMgr.getDevObject("00AABBCCDDEEff").getDynMAC());

		devStatusMgr.StatusChange("00AABBCCDDEEff", "AABBCCDDEEFF",
				"ID=00AABBCCDDEE01\nNM=Outlet-1\nPS=1\nID=00AABBCCDDEE02\nNM=Outlet-2\nPS=0\n".getBytes());
		assertEquals(8, devStatusMgr.getDevObject("00AABBCCDDEE01").getStatus() & 0x38);
		assertEquals(0, devStatusMgr.getDevObject("00AABBCCDDEE02").getStatus() & 0x38);

		devStatusMgr.InstChange(install.getBytes(), null, "AABBCCDDEEFF", "", "", "SRV00001");
		assertNull(devStatusMgr.getDevObject("00AABBCCDDEE01"));
	}

	@Test
	public void urlEncodingRoundTrip() {
		String text = "Server A&B=1 / 100%";
		assertEquals("Server+A%26B%3D1+%2F+100%25", AUUtil.urlencode(text));
		assertEquals(text, AUUtil.urldecode(AUUtil.urlencode(text)));
	}
}
