package atenBMC;

/**
 * Stand-in for the BMC record of the maker's BMC library: the BMC's MAC address.
 */
public class AtenBMCInfo {
	private String bmcMac = "";

	public String getBMCMac() {
		return bmcMac;
	}
}
