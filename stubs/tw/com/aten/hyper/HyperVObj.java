package tw.com.aten.hyper;

/**
 * Stand-in for one Hyper-V host or VM record of the maker's library: UUID and the CIM EnabledState.
 */
public class HyperVObj {
	private String uuid = "";
	private long enableState = 0;

	public String getM_uuid() {
		return uuid;
	}

	public long getM_EnableState() {
		return enableState;
	}
}
