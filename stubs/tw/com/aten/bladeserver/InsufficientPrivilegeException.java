package tw.com.aten.bladeserver;

/**
 * Stand-in of the maker's blade-server library: the login lacks the rights for some queries.
 */
public class InsufficientPrivilegeException extends Exception {
}
