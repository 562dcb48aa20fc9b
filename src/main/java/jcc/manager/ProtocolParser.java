package jcc.manager;

/**
 * Base of the users that speak the framed protocol (devices and viewers): SocketUser hands over
 * one whole frame at a time, and processProtocol handles its body.
 */
public abstract class ProtocolParser extends SocketUser {

	ProtocolParser(int id) {
		super(id);
	}

	abstract void processProtocol(byte[] buf, int headerpos, int len);

	public void processData(byte[] data, int offset, int length) {
		if (length < ProtocolConstants.PROTOCOL_HEADER_LEN6 + 2
				|| ManagerConstants.memcmp(data, offset, ProtocolConstants.HEADERFLAG, 0, ProtocolConstants.HEADERFLAG.length) != 0)
			return;
		processProtocol(data, offset, ProtocolData.ntohs(data, offset + 4) & 0xffff);
	}

	/**
	 * Replies to the frame in pd: its header, type and subtype | 0x80, the result byte and data.
	 */
	void sendAck(ProtocolData pd, int res, byte[] data) {
		int plen = ProtocolConstants.PROTOCOL_HEADER_LEN6 + 3 + ((data == null) ? 0 : data.length);
		byte[] buf = new byte[plen];
		System.arraycopy(pd.buf, pd.headerpos, buf, 0, ProtocolConstants.PROTOCOL_HEADER_LEN6 + 2);
		buf[ProtocolConstants.PROTOCOL_HEADER_LEN6 + 1] |= 0x80;
		buf[ProtocolConstants.PROTOCOL_HEADER_LEN6 + 2] = (byte)res;
		if (data != null)
			System.arraycopy(data, 0, buf, ProtocolConstants.PROTOCOL_HEADER_LEN6 + 3, data.length);
		ProtocolData.htons((short)(plen - ProtocolConstants.PROTOCOL_HEADER_LEN6), buf, 4);
		sendData(buf, 0, plen);
	}
}
