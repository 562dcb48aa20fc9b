package tw.com.aten.virtualization;

/**
 * Stand-in for the hypervisor base type of the maker's virtualization library.
 */
public abstract class AtenHypervisor {
}
