package jcc.manager;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProtocolDataTest {

	@Test
	public void numbersAndFieldsRoundTrip() {
		byte[] b = new byte[32];
		ProtocolData.htons((short)0xBEEF, b, 1);
		assertEquals(0xBEEF, ProtocolData.ntohs(b, 1) & 0xffff);
		ProtocolData.htoni(0x80A1B2C3, b, 3);
		assertEquals(0x80A1B2C3, ProtocolData.ntohi(b, 3));
		assertEquals((byte)0x80, b[3]);

		byte[] name = "dev-1".getBytes();
		int n = ProtocolData.putLNData(name, 2, b, 10);
		assertEquals(ProtocolData.calcLPNLength(name, 2), n);
		assertEquals(5, ProtocolData.ntohs(b, 10));
		assertArrayEquals(name, ProtocolData.getLNData(b, 10, 2, 5));
		assertEquals(1, ProtocolData.putLNData(null, 1, b, 20));
		assertNull(ProtocolData.getLNData(b, 20, 1, 128));
	}

	@Test(expected = IllegalArgumentException.class)
	public void fieldLongerThanItsLimitIsRefused() {
		byte[] b = new byte[16];
		ProtocolData.putLNData("twelve bytes".getBytes(), 1, b, 0);
		ProtocolData.getLNData(b, 0, 1, 11);
	}

	@Test(expected = IllegalArgumentException.class)
	public void fieldPastTheFrameEndIsRefused() {
		byte[] b = {(byte)3, 'a', 'b'};
		ProtocolData.getLNData(b, 0, 1, 128);
	}
}
