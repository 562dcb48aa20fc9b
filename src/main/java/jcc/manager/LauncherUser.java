/*
 * Process-wide singleton that passes launcher queries and parameters to a MainEventListener. init
 * must supply the listener before any other call, because it starts null. The three query methods
 * are synchronized on the single instance, so calls from different threads run one at a time.
 */
package jcc.manager;

import java.io.Serializable;

public class LauncherUser implements Serializable
{
    private MainEventListener listener = null;
    private static LauncherUser launcherUser = new LauncherUser();
    
    public static LauncherUser getInstance() {
        return launcherUser;
    }
    
    public void init(final MainEventListener e) {
        this.listener = e;
    }
    
    synchronized public byte[] getLauncherInfo(final int n, final int n2, final String s) {
        return this.listener.i2cGetLauncherInfo(n, n2, s);
    }
    
    synchronized public int passInfo2Launcher(final int n, final int n2, final String s) {
        int retValue = 0;
        retValue = this.listener.i2cPassLauncherPara(n, n2, s);
        return retValue;
    }
    
    /**
     * Returns 1 when the listener finds a Launcher for this id and 0 when it returns null.
     */
    synchronized public int getLauncherStatus(final int n) {
        final Launcher launcher = this.listener.v2cGetLauncher(n);
        if (launcher == null) {
            return 0;
        }
        return 1;
    }
}
