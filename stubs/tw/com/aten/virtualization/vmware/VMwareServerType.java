package tw.com.aten.virtualization.vmware;

/**
 * Stand-in for the VMware server kinds of the maker's virtualization library.
 */
public enum VMwareServerType {
	VIRTUAL_CENTER, ESX, ESXi
}
