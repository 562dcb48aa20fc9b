package jcc.manager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.management.ManagementFactory;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;
import java.util.TimerTask;

import jcc.loglib.LogInfo;
import jcc.mngapi.CC1KClientApi;

/**
 * Small static helpers of the manager: pauses, port checks, byte/hex/address conversions.
 * Multi-byte numbers are big-endian (network order).
 */
public class MyUtils
{
	private static final SecureRandom random = new SecureRandom();

	public static void sleep(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** a new TimerTask that runs task: a TimerTask is scheduled only once, so each start needs its own */
	public static TimerTask newTimerTask(final Runnable task)
	{
		return new TimerTask() {
			public void run() {
				task.run();
			}
		};
	}

	/** true when the TCP port cannot be listened on (in use) */
	public static boolean listenPortConflictCheck(int port)
	{
		try {
			new ServerSocket(port).close();
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/** true when the UDP port cannot be bound (in use) */
	public static boolean udpPortConflictCheck(int port)
	{
		try {
			new DatagramSocket(port).close();
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	public static byte[] long2bytearray(long v)
	{
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--, v >>= 8)
			b[i] = (byte) v;
		return b;
	}

	public static long bytearray2long(byte[] b)
	{
		long v = 0;
		for (int i = 0; i < 8 && i < b.length; i++)
			v = (v << 8) | (b[i] & 0xff);
		return v;
	}

	/** an IPv4 address held in an int, as 4 bytes */
	public static byte[] int2bytearray(int v)
	{
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** dotted text of a 4-byte IPv4 address */
	public static String getIPString(byte[] ip)
	{
		return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
	}

	/** len bytes from off as upper-case hex text, e.g. a MAC as "0010743300A5" */
	public static String bytesToHexString(byte[] b, int off, int len)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len && i < b.length; i++)
			sb.append(String.format("%02X", b[i] & 0xff));
		return sb.toString();
	}

	/** the first nchars hex digits of s as bytes into out from off */
	public static void hexStringToBytes(String s, byte[] out, int off, int nchars)
	{
		for (int i = 0; i + 1 < nchars && i + 1 < s.length(); i += 2)
			out[off + i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
	}

	/** a port ID in hex text (e.g. "FFFFFFFF") as bytes; null if it is not hex */
	public static byte[] str2pid(String s)
	{
		if (s == null || s.length() == 0 || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*"))
			return null;
		byte[] b = new byte[s.length() / 2];
		hexStringToBytes(s, b, 0, s.length());
		return b;
	}

	public static byte[] str2mac(String s)
	{
		return CC1KClientApi.str2mac(s);
	}

	/** Map key for an ID held in bytes (MAC, DID, port ID): equal bytes give equal keys. */
	public static String calcHash(byte[] b)
	{
		return b == null ? "" : bytesToHexString(b, 0, b.length);
	}

	public static int asmPkt(byte[] t, int v, byte x)
	{
		return CC1KClientApi.asmPkt(t, v, x);
	}

	public static int asmPkt(byte[] t, int v, int x)
	{
		return CC1KClientApi.asmPkt(t, v, x);
	}

	public static int asmPkt(byte[] t, int v, String s)
	{
		return CC1KClientApi.asmPkt(t, v, s);
	}

	public static int asmPkt(byte[] t, int v, byte[] u, int size)
	{
		return CC1KClientApi.asmPkt(t, v, u, size);
	}

	public static String getCurrentDateTime()
	{
		return LogInfo.getDate(Calendar.getInstance());
	}

	public static long getGMTinMillis()
	{
		return System.currentTimeMillis();
	}

	public static long getJVMUptime()
	{
		return ManagementFactory.getRuntimeMXBean().getUptime();
	}

	/** columns of a square-ish grid for total windows */
	public static int getDisplayWindowNumber(int total)
	{
		int col = 1;
		while (col * col < total)
			col++;
		return col;
	}

	/** random text of len hex digits */
	public static String getRandomUniqueID(int len)
	{
		StringBuilder sb = new StringBuilder();
		while (sb.length() < len)
			sb.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
		return sb.toString();
	}

	/** a parameter value (the viewer's password) as hex text, safe in a start-up line */
	public static String getMyEncodedParam(byte[] b)
	{
		return bytesToHexString(b, 0, b.length);
	}

	/** the object whose Java serialization the string holds in Base64 */
	public static Object getObjectfromString(String s) throws Exception
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s.trim())));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * UTF-8 bytes of a name that holds other than ASCII characters, null for a plain ASCII name
	 * (sent as it is). Callers put the result behind a 0 byte and a length byte.
	 */
	public static byte[] multiLanguageFilter(String name)
	{
		if (name == null)
			return null;
		for (int i = 0; i < name.length(); i++)
			if (name.charAt(i) > 0x7f)
				return name.getBytes(StandardCharsets.UTF_8);
		return null;
	}

	/**
	 * The name at pos: a 0 byte and a length byte before UTF-8 text (see multiLanguageFilter),
	 * else plain text up to a line end, a 0 byte or the end of the buffer.
	 */
	public static String multiLanguageDecoder(byte[] b, int pos)
	{
		if (b == null || pos >= b.length)
			return "";
		if (b[pos] == 0 && pos + 1 < b.length) {
			int len = Math.min(b[pos + 1] & 0xff, b.length - pos - 2);
			return new String(b, pos + 2, len, StandardCharsets.UTF_8);
		}
		int end = pos;
		while (end < b.length && b[end] != 0 && b[end] != '\n' && b[end] != '\r')
			end++;
		return new String(b, pos, end - pos);
	}
}
