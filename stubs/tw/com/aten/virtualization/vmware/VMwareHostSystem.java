package tw.com.aten.virtualization.vmware;

import tw.com.aten.virtualization.AtenHostSystemConnectionState;
import tw.com.aten.virtualization.AtenManagedEntity;

/**
 * Stand-in for a VMware host of the maker's virtualization library.
 */
public abstract class VMwareHostSystem extends AtenManagedEntity {
	public abstract AtenHostSystemConnectionState getConnectionState();
}
