package tw.com.aten.apc.kvm;

/**
 * Stand-in for the KVM client of the maker's APC library. The KVM is not rebuilt: it answers as an
 * unreachable host does (status -1).
 */
public class APCKVM {
	public APCKVM(String ip, int port2, int port, int timeout, String user, String psw) {
	}

	public KVMDeviceInfo getAPCKVM() {
		return new KVMDeviceInfo();
	}
}
