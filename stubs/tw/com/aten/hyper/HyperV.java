package tw.com.aten.hyper;

import java.util.ArrayList;

/**
 * Stand-in for the Hyper-V client of the maker's library. No WMI client is built: every host
 * answers as an unreachable one does (setConn gives -1, no objects).
 */
public class HyperV {
	private ArrayList vmObjects = new ArrayList();

	public int setConn(String host, String host2, String user, String psw) {
		return -1;
	}

	public void performOp() throws InterruptedException {
	}

	public void killme() {
	}

	/**
	 * The host first, then its VMs (HyperVObj).
	 */
	public ArrayList getVMObjArray() {
		return vmObjects;
	}
}
