package tw.com.aten.snmp;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the single-OID SNMP helper of the maker's library, on snmp4j (v2c): GET one OID,
 * or SET the operation given by setOperation (oid, type "Integer" or text, value).
 */
public class SNMPLib {
	private CommunityTarget target = new CommunityTarget();
	private String[] operation = new String[] {"", "Integer", "0"};

	public SNMPLib(String ip, int port, String community, int timeout) {
		target.setCommunity(new OctetString(community));
		target.setVersion(SnmpConstants.version2c);
		target.setAddress(GenericAddress.parse("udp:" + ip + "/" + port));
		target.setTimeout(timeout * 1000L);
	}

	public void setOperation(String oid, String type, String value) {
		operation = new String[] {oid, type, value};
	}

	public String[] getOperationList() {
		return operation;
	}

	/**
	 * The value as text, or null when the device does not answer.
	 */
	public String getOID(String oid) throws IOException {
		return send(PDU.GET, new VariableBinding(new OID(oid)));
	}

	public String doSetOperation() throws IOException {
		Variable value = operation[1].equalsIgnoreCase("Integer")
			? new Integer32(Integer.parseInt(operation[2])) : new OctetString(operation[2]);
		return send(PDU.SET, new VariableBinding(new OID(operation[0]), value));
	}

	private String send(int type, VariableBinding vb) throws IOException {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try {
			snmp.listen();
			PDU pdu = new PDU();
			pdu.setType(type);
			pdu.add(vb);
			ResponseEvent event = snmp.send(pdu, target);
			PDU rsp = event == null ? null : event.getResponse();
			if (rsp == null || rsp.getErrorStatus() != 0 || rsp.size() == 0) {
				return null;
			}
			return rsp.get(0).getVariable().toString();
		} finally {
			snmp.close();
		}
	}
}
