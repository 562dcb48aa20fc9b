package tw.com.aten.bladeserver;

import java.util.List;

/**
 * Stand-in for the chassis management base of the maker's blade-server library. The polling code
 * loads a subclass per chassis family by name; none is rebuilt here, so chassis answer as
 * unreachable hosts do.
 */
public abstract class ManagementModule {
	protected ManagementInterface mngInterface;

	public ManagementModule(ManagementInterface mngInterface) {
		this.mngInterface = mngInterface;
	}

	public void connect() throws InsufficientPrivilegeException, Exception {
		mngInterface.open();
	}

	public void disconnect() {
		mngInterface.close();
	}

	public abstract String getChassisUuid() throws Exception;

	public abstract PowerStatus getChassisStatus() throws Exception;

	public abstract List<BladeBay> getBladeBays() throws Exception;
}
