package jcc.manager;

import atenBMC.AtenBMCInfo;

/**
 * Stand-in for the IPMI client of a BMC: no IPMI library is built, so the BMC answers as an
 * unreachable host does (no BMC info, power status unknown).
 */
public class IPMIProcessor
{
	public IPMIProcessor(String ip, int port, String user, String psw, int timeout)
	{
	}

	/**
	 * null: the BMC did not answer.
	 */
	public AtenBMCInfo getBMCInfo()
	{
		return null;
	}

	/**
	 * 0 off, 1 on, anything else unknown.
	 */
	public int getPowerStatus()
	{
		return -1;
	}
}
