package tw.com.aten.bladeserver;

/**
 * Stand-in for one blade bay of the maker's blade-server library.
 */
public class BladeBay {
	private int bayIndex;
	private boolean present;
	private String bladeUuid;
	private PowerStatus status;

	public BladeBay(int bayIndex, boolean present, String bladeUuid, PowerStatus status) {
		this.bayIndex = bayIndex;
		this.present = present;
		this.bladeUuid = bladeUuid;
		this.status = status;
	}

	public boolean isPresent() {
		return present;
	}

	public PowerStatus getstatus() {
		return status;
	}

	public String getBladeUuid() {
		return bladeUuid;
	}

	public int getBayIndex() {
		return bayIndex;
	}
}
