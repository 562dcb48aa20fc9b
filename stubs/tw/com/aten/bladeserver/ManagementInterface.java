package tw.com.aten.bladeserver;

/**
 * Stand-in for the management transport of the maker's blade-server library: a login session to a
 * chassis or service processor (SSH or Telnet).
 */
public interface ManagementInterface {
	void open() throws Exception;

	void close();
}
