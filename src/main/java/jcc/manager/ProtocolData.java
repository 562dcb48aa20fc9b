package jcc.manager;

import java.net.Socket;

/**
 * One received frame and a read cursor into it, with the byte-order and length-prefixed field
 * helpers. len is the body length (the value of header bytes 4-5), so a frame ends at
 * headerpos + len + 6.
 */
public class ProtocolData {
	public byte[] buf;
	public int headerpos;
	public int curpos;
	public int len;
	public short cmdtype;
	public short subcmd;
	public Socket socket;

	public static short ntohs(byte[] b, int pos) {
		return (short)(((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff));
	}

	public static int ntohi(byte[] b, int pos) {
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}

	public static void htons(short v, byte[] b, int pos) {
		b[pos] = (byte)(v >> 8);
		b[pos + 1] = (byte)v;
	}

	public static void htoni(int v, byte[] b, int pos) {
		b[pos] = (byte)(v >> 24);
		b[pos + 1] = (byte)(v >> 16);
		b[pos + 2] = (byte)(v >> 8);
		b[pos + 3] = (byte)v;
	}

	/**
	 * Reads a field of lnlen length bytes (1 or 2) plus data at pos; the cursor is not moved.
	 * Returns null for a zero length; throws when the length passes max or the end of b.
	 */
	public static byte[] getLNData(byte[] b, int pos, int lnlen, int max) {
		int n = (lnlen == 1) ? (b[pos] & 0xff) : (ntohs(b, pos) & 0xffff);
		if (n == 0)
			return null;
		if (n > max || pos + lnlen + n > b.length)
			throw new IllegalArgumentException("LN field length " + n + " at " + pos);
		byte[] data = new byte[n];
		System.arraycopy(b, pos + lnlen, data, 0, n);
		return data;
	}

	/**
	 * Writes the length (lnlen bytes) and the data at pos; returns the bytes written.
	 */
	public static int putLNData(byte[] data, int lnlen, byte[] b, int pos) {
		int n = (data == null) ? 0 : data.length;
		if (lnlen == 1)
			b[pos] = (byte)n;
		else
			htons((short)n, b, pos);
		if (n > 0)
			System.arraycopy(data, 0, b, pos + lnlen, n);
		return lnlen + n;
	}

	public static int calcLPNLength(byte[] data, int lnlen) {
		return lnlen + ((data == null) ? 0 : data.length);
	}
}
