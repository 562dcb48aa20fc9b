package jcc.manager.snmpagent;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TransportIpAddress;

/**
 * Command processor that serves a request only when its security name (community or v3 user),
 * security model and source address match one entry of the filter lists; other requests are
 * dropped unanswered.
 */
public class SourceFilterCommandProcessor extends CommandProcessor {
	private List<OctetString> names = new ArrayList<OctetString>();
	private List<Integer> models = new ArrayList<Integer>();
	private List<OctetString> addrs = new ArrayList<OctetString>();
	private List<OctetString> masks = new ArrayList<OctetString>();

	public SourceFilterCommandProcessor(OctetString contextEngineID) {
		super(contextEngineID);
	}

	/**
	 * The four lists run in parallel: entry i admits name i over model i from hosts whose address
	 * masked with mask i equals address i masked the same way.
	 */
	public void setSourceAddressFilterParams(List<OctetString> names, List<Integer> models,
			List<OctetString> addrs, List<OctetString> masks) {
		this.names = names;
		this.models = models;
		this.addrs = addrs;
		this.masks = masks;
	}

	@Override
	public void processPdu(CommandResponderEvent event) {
		if (isAllowed(event)) {
			super.processPdu(event);
		}
	}

	private boolean isAllowed(CommandResponderEvent event) {
		if (!(event.getPeerAddress() instanceof TransportIpAddress)) {
			return false;
		}
		byte[] source = ((TransportIpAddress) event.getPeerAddress()).getInetAddress().getAddress();
		OctetString name = new OctetString(event.getSecurityName());
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equals(name) && models.get(i) == event.getSecurityModel()
					&& inSubnet(source, addrs.get(i).toString(), masks.get(i).toString())) {
				return true;
			}
		}
		return false;
	}

	private static boolean inSubnet(byte[] source, String addr, String mask) {
		try {
			byte[] a = InetAddress.getByName(addr).getAddress();
			byte[] m = InetAddress.getByName(mask).getAddress();
			if (a.length != source.length || m.length != source.length) {
				return false;
			}
			for (int i = 0; i < source.length; i++) {
				if ((source[i] & m[i]) != (a[i] & m[i])) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
