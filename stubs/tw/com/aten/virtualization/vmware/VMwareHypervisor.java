package tw.com.aten.virtualization.vmware;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;

import tw.com.aten.virtualization.AtenHypervisor;
import tw.com.aten.virtualization.AtenManagedEntity;
import tw.com.aten.virtualization.AtenVirtualMachine;

/**
 * Stand-in for the VMware (vSphere SDK) client of the maker's virtualization library. No SDK
 * client is built: connect fails as for an unreachable host, so nothing else is ever asked.
 */
public class VMwareHypervisor extends AtenHypervisor {
	public void connect(URL sdkUrl, String user, String psw) throws IOException {
		throw new ConnectException("no VMware SDK client: " + sdkUrl);
	}

	public VMwareServerType getType() {
		return null;
	}

	public String getUuid() {
		return null;
	}

	public AtenManagedEntity getRootManagedEntity() {
		return null;
	}

	public AtenManagedEntity searchManagedEntityByUuid(String uuid) {
		return null;
	}

	public String acquireCloneTicket() throws IOException {
		return null;
	}

	public String getMajorVersion() throws IOException {
		return "";
	}

	public AtenVirtualMachine[] getVirtualMachines() throws IOException {
		return new AtenVirtualMachine[0];
	}

	public void disconnect() {
	}
}
