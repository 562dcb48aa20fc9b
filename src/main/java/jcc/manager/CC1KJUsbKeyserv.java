/*
 * Reads license data from a USB security key, or from bytes relayed by a remote host, checks and
 * unmasks it, then fills an AuthKeyInfo. Both read paths take the first 24 bytes of the device
 * description as a passport, require a zero ACK, run DecodeLicenseData on the 128-byte block and
 * call filldatafromkey only on success. Results are 0 on success or a negative code naming the
 * failed step.
 */
package jcc.manager;

public class CC1KJUsbKeyserv
{

	public static int checkkey()
	{
		// Returns 0 when FindHidDevices reports a device and -1 otherwise; init is called with
		// null on every check.
		Cls_Byte bsn = new Cls_Byte();
		int nret = 0;

		CC1KJUsbKeyApi.init(null);
		boolean succ = CC1KJUsbKeyApi.FindHidDevices(bsn);
		if (!succ)
		{
			nret = -1;
		}

		return nret;

	}

	public static int USBGetAuthKeyData(jcc.auth.AuthKeyInfo clsAuthKeyData)
	{
		long lRslt;
		Cls_UsbDeviceInfo devinfo = new Cls_UsbDeviceInfo();
		Cls_ConnectionInfo conninfo = new Cls_ConnectionInfo();
		Cls_Byte bACK = new Cls_Byte();
		byte[] bytACK = new byte[24];
		byte[] baData = new byte[128];

		lRslt = CC1KJUsbKeyApi.GetUsbKeyInfo(devinfo);
		if (lRslt < 0)
		{
			System.out.println("Failed to get the security key info. lRslt = " + lRslt);
			// Codes tell the caller which step failed: -30 info, -20 login, -10 ACK, -40 decode,
			// -1 a description under 24 bytes.
			return -1 * 30;
		}

		clsAuthKeyData.setbVersion(devinfo.bVersion);
		clsAuthKeyData.setwRevision(devinfo.wRevision);
		// getBytes uses the platform default charset, so the 24-byte test counts encoded bytes,
		// not characters.
		if (devinfo.sDeviceDesc == null || devinfo.sDeviceDesc.getBytes().length < 24)
			return -1;
		System.arraycopy(devinfo.sDeviceDesc.getBytes(), 0, bytACK, 0, 24);
		System.arraycopy(bytACK, 0, conninfo.baPassport, 0, 24);
		// Login fills bACK and the 128-byte baData; both a zero return and a zero ACK are
		// required.
		lRslt = CC1KJUsbKeyApi.KeyConnectionLogin(conninfo, bACK, baData);
		if (lRslt != 0)
		{
			System.out.println("Failed to log into the security key. lRslt = " + lRslt);
			return -1 * 20;
		}
		if (bACK.bValue != 0)
		{
			System.out.println("Failed to log into the security key. lRslt=0, but ACK=" + bACK);
			return -1 * 10;
		}

		int decResult = DecodeLicenseData(baData, bytACK);
		
		if (decResult < 0)
			return -1 * 40;
		clsAuthKeyData.filldatafromkey(baData, bytACK);
		return 0;
	}

	/**
	 * Needs decbuf of at least 128 bytes and passport of at least 12; once the checksum matches,
	 * decbuf is rewritten in place, even if the model check then fails.
	 */
	static int DecodeLicenseData(byte[] decbuf, byte[] passport)
	{
		final int PAD_LEN = 12;
		final int PASS_LEN = 4;

		byte[] padstring = new byte[PAD_LEN];
		byte[] bytebuf2 = new byte[2];

		int osum = 0x0;
		// Each byte goes into the first slot of a two-byte buffer whose second slot stays zero and
		// is converted by Bytes2ToInt; the low 16 bits of the total must equal byte 126 (high) and
		// byte 127 (low).
		for (int i = 0; i < 126; ++i)
		{
			System.arraycopy(decbuf, i, bytebuf2, 0, 1);
			osum += jcc.auth.CUtility.Bytes2ToInt(bytebuf2, 0);
		}
		osum = osum & 0xFFFF;
		if (decbuf[126] != (byte) ((osum >> 8) & 0xFF) || decbuf[127] != (byte) (osum & 0xFF))
		{
			return -1;
		}

		System.arraycopy(passport, 0, padstring, 0, PAD_LEN);

		int offset = 0;
		// Builds the 12-byte pad as passport byte i XOR decbuf[i % 4], so the first four data
		// bytes act as a repeating key.
		for (int i = 0; i < PAD_LEN; ++i)
		{
			padstring[i] = (byte) (padstring[i] ^ decbuf[offset++]);

			if (offset >= PASS_LEN)
				offset = 0;
		}

		offset = 0;
		// Bytes 4 to 125 are XORed with the pad, cycling every 12 bytes; bytes 0 to 3 and the
		// checksum stay as stored.
		for (int i = PASS_LEN; i < 126; ++i)
		{
			decbuf[i] = (byte) (decbuf[i] ^ padstring[offset++]);

			if (offset >= PAD_LEN)
				offset = 0;
		}
		byte[] szModel = new byte[16];
		// After decoding, bytes 27 to 42 must equal the first 16 bytes of MODEL_NAME.
		System.arraycopy(decbuf, 27, szModel, 0, 16);
		for (int i = 0; i < 16; ++i)
		{
			if (szModel[i] != jcc.CC_def.MODEL_NAME[i])
				return -1;
		}
		return 0;
	}

	/**
	 * remotedata holds type, version, a 2-byte revision, a 17-byte model name, a 45-byte
	 * description and an ACK byte, then 128 data bytes from offset 67, so it must be at least 195
	 * bytes.
	 */
	public static int remoteGetAuthKeyData(byte[] remotedata,
			jcc.auth.AuthKeyInfo clsAuthKeyData)
	{
		Cls_UsbDeviceInfo devinfo = new Cls_UsbDeviceInfo();
		Cls_Byte bACK = new Cls_Byte();
		byte[] bytACK = new byte[24];
		byte[] baData = new byte[128];

		int offset = 0;

		devinfo.bDeviceType = (short) jcc.auth.CUtility.Bytes1ToInt(remotedata,
				offset++);
		devinfo.bVersion = (short) jcc.auth.CUtility.Bytes1ToInt(remotedata, offset++);
		devinfo.wRevision = jcc.auth.CUtility
				.Bytes2ToInt(remotedata, offset);
		offset += 2;

		devinfo.sModelName = jcc.auth.CUtility.BytetoString_com(remotedata,
				offset, 17);
		offset += 17;

		devinfo.sDeviceDesc = jcc.auth.CUtility.BytetoString_com(remotedata,
				offset, 45);
		offset += 45;

		bACK.bValue = (short) jcc.auth.CUtility
				.Bytes1ToInt(remotedata, offset);
		++offset;

		System.arraycopy(remotedata, offset, baData, 0, 128);
		clsAuthKeyData.setbVersion(devinfo.bVersion);
		clsAuthKeyData.setwRevision(devinfo.wRevision);

		if (devinfo.sDeviceDesc == null || devinfo.sDeviceDesc.getBytes().length < 24)
			return -1;

		System.arraycopy(devinfo.sDeviceDesc.getBytes(), 0, bytACK, 0, 24);

		// Here the ACK is checked after the description, so a short description returns -1 even
		// with a nonzero ACK.
		if (bACK.bValue != 0)
		{
			System.out.println("Failed to log into the security key. lRslt=0, but ACK=" + bACK);
			return -1 * 10;
		}

		int decResult = DecodeLicenseData(baData, bytACK);
		if (decResult < 0)
			return -1 * 40;
		clsAuthKeyData.filldatafromkey(baData, bytACK);
		return 0;
	}
}
