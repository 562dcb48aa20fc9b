package jcc.loglib.lidl.utils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Mutual exclusion of the lidl task and device tables.
 */
public class Lock extends ReentrantLock {
}
