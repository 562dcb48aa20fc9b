package jcc.manager;

/**
 * A lock that one thread holds at a time. release() frees it whoever calls it, and freeing a
 * lock that is free leaves it free.
 */
public class MyMutex
{
	private boolean locked = false;

	public synchronized void acquire() throws InterruptedException
	{
		while (locked)
			wait();
		locked = true;
	}

	public synchronized void release()
	{
		locked = false;
		notifyAll();
	}
}
