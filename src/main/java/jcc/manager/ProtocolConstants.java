package jcc.manager;

/**
 * Constants of the framed protocol: every frame starts with the 4-byte flag, then a big-endian
 * 16-bit count of the bytes that follow the 6-byte header.
 */
public class ProtocolConstants {
	public final static byte[] HEADERFLAG = {0x1B, 0x24, (byte)0xB2, (byte)0xB3};
	public final static int PROTOCOL_HEADER_LEN6 = 6;
}
