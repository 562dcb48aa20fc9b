package tw.com.aten.virtualization;

import java.util.List;

/**
 * Stand-in for a managed entity (folder, host, VM) of the maker's virtualization library.
 */
public abstract class AtenManagedEntity {
	public abstract List getChildren();

	public abstract String getUuid() throws Exception;
}
