package tw.com.aten.virtualization;

/**
 * Stand-in for a VM of the maker's virtualization library; power state as jcc.auth.dev_cons.POWER_*.
 */
public abstract class AtenVirtualMachine extends AtenManagedEntity {
	public abstract int getPowerState();

	public abstract AtenGuestToolStatus getGuestToolState();
}
