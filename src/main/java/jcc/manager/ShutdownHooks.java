/*
 * Runnable for a shutdown hook that stops the Main listener, passed to init beforehand, with code
 * 0.
 */
package jcc.manager;

public class ShutdownHooks implements Runnable{
    Main listener;
    int init(Main listener) {
        this.listener = listener;
        return 0;
    }

    public void run() {
        listener.stop(0);
    }
}
