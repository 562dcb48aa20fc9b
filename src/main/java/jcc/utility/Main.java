/*
 * Runs a Swing settings application, or, when started with the argument "redundant_restart", a
 * headless restore. On the restore path `main` builds a `redundantU`, hands it a backup file under
 * user.dir/remoteupload and returns without any GUI. Otherwise `main` loads messages, and `init`
 * checks the JRE version and write access to the system preferences, exiting after an error dialog
 * if either fails. It then builds the static `SettingsGUI`, shows its frame and selects the first
 * tab. `windowClosing` lets that same GUI veto or finish shutdown before the process exits.
 */
package jcc.utility;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.net.ssl.SSLServerSocketFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Serves as the frame's window listener; the constructor is private, so only `main` creates an
 * instance.
 */
public class Main extends WindowAdapter {
	/**
	 * Set once by `init`; `getMainGUI` returns null before that, and `windowClosing` dereferences
	 * it.
	 */
	private static SettingsGUI maingui;
	JFrame m_frame;

	public static SettingsGUI getMainGUI(){
		return maingui;
	}
	/**
	 * Maps every OS to one of two values, checking case-insensitively. "Windows 10" becomes
	 * "WINDOWS 10", which contains WINDOWS, so the result is WINDOWS; any other name, macOS
	 * included, yields LINUX.
	 */
	public static String getOSType() {
		String ostype = System.getProperty("os.name");
		ostype = ostype.toUpperCase();
		if (ostype.indexOf("WINDOWS") >= 0)
			return "WINDOWS";
		else
			return "LINUX";
	}

	public void fataerrorProcess(){
	}
	/**
	 * close the frame and exit the application on window closing
	 * 
	 * @param evt
	 *            WindowEvent
	 */
	public void windowClosing(WindowEvent evt) {
		// If the user declines, returning here leaves the window open and the process running.
		if(!maingui.closeconfirm())
			return;
		
		maingui.close();
		
		if (evt != null) {
			super.windowClosing(evt);
		}
		System.exit(0);
	}

	/**
	 * Real AWT events only reach the superclass; `doReset` runs only when this is called with
	 * null.
	 */
	public void windowOpened(WindowEvent e) {
		if (e != null) {
			super.windowOpened(e);
			return;
		}
		doReset();
	}

	public void windowIconified(WindowEvent e) {
		if (e != null) {
			super.windowIconified(e);
			return;
		}
		doReset();
	}

	public void windowActivated(WindowEvent e) {
		if (e != null) {
			super.windowActivated(e);
			return;
		}
	}

	public void windowDeactivated(WindowEvent e) {
		if (e != null) {
			super.windowDeactivated(e);
			return;
		}
	}

	void doReset() {

	}

	/**
	 * Rejects only "1.x" strings whose third character is below '7'. For "1.6.0_45", major is '1',
	 * index 1 is '.' and minor is '6', so the process exits. For "11.0.2", index 1 is '1', not
	 * '.', so it passes.
	 */
	int init() {
		String jreversion = System.getProperty("java.version");
		char major = jreversion.charAt(0);
		char minor = jreversion.length() > 2 ? jreversion.charAt(2) : '0';
		// only "1.x" versions below 1.7 are rejected
		if (major < '2' && jreversion.charAt(1) == '.' && minor < '7') {
			JOptionPane
					.showMessageDialog(
							null,
							CBMsg.getString("Msg.MsgJDKVersioneErr"),
							"Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		DebugInfo.getInstance().put2Out_File("JRE version " + jreversion + " found");
		
		// Any negative probe result, whichever step failed, ends the process.
		if(haveRegright()<0){
			JOptionPane
			.showMessageDialog(
					null,
					CBMsg.getString("Msg.MsgNOEnoughRightErr"),
					"Error", JOptionPane.ERROR_MESSAGE);
	        System.exit(0);
		}
		maingui = new SettingsGUI();
		// Passes this instance to the GUI, which returns the frame to decorate and show.
		m_frame = maingui.init(this);
		// Resolved relative to this class's package on the classpath.
		URL iconLoc = this.getClass().getResource("util.gif");
		ImageIcon smicon = new ImageIcon(iconLoc); 
		m_frame.setIconImage(smicon.getImage()); 
		m_frame.setVisible(true);
		return 0;
	}

	/**
	 * Probes write access to a system-wide preferences node by writing, flushing, reading back and
	 * then removing a test value. Returns 0 on success, -1 if the write or flush threw, -2 if the
	 * value is missing, -3 if it differs and -4 if removal failed.
	 */
	private  int haveRegright(){
		String key = "/TrippLite/NetDirector";
        Preferences pref = Preferences.systemRoot().node(key);
        String name = "testreg";
        try{
        pref.put(name, "writereg");
        pref.flush();
        }catch(Exception e){
        	e.printStackTrace();
        	return -1;
        }
        String value = Preferences.systemRoot().node(key).get(name, null);
        if(value==null)
        	return -2;
        if(!value.equals("writereg"))
        	return -3;
        pref = Preferences.systemRoot().node(key);
        try{
        pref.remove(name);
        pref.flush();
        }catch(Exception e){
        	e.printStackTrace();
        	return -4;
        }
        return 0;
	}

	private Main() {
		super();
	}

	/**
	 * Prints every supported suite in sorted order, with an asterisk marking defaults. A default
	 * that is not among the supported suites is printed with a "****?" prefix and no newline, and
	 * is left out of the table.
	 */
	private void ListJVMCihpers() {
		SSLServerSocketFactory factory = (SSLServerSocketFactory) SSLServerSocketFactory
				.getDefault();
		String[] dcs = factory.getDefaultCipherSuites();
		String[] scs = factory.getSupportedCipherSuites();
		// Sort them. It will be easier to inspect the output.
		Map cs = new TreeMap(); // sorted
		for (int i = 0; i < scs.length; i++)
			cs.put(scs[i], Boolean.FALSE);
		for (int i = 0; i < dcs.length; i++) {
			// Since the default may not be in the supported list, allow it too.
			if (cs.containsKey(dcs[i])) {
				cs.put(dcs[i], Boolean.TRUE);
			} else {
				System.out.print("****? " + dcs[i]);
			}
		}
		System.out.println("Default\tCipher");
		Iterator its = cs.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry e = (Map.Entry) its.next();
			// default cipher suites are marked with an asterisk
			if (Boolean.TRUE.equals(e.getValue())) {
				System.out.print('*');
			} else {
				System.out.print(' ');
			}
			System.out.print('\t');
			System.out.println(e.getKey());
		}
	}

	public static void main(String[] args) {

		Locale.setDefault(new Locale("en"));
		if (args.length > 0) {// for redundant
			if (args[0].equals("redundant_restart")) {
				System.err.println("in redundant_restart");
				System.err.println("in redundant_restart");
				String filename = System.getProperty("user.dir")
						+ File.separator + "remoteupload" + File.separator
						+ "DBBackupredt.cbk";
				redundantU redundant = new redundantU();
				redundant.init();
				redundant.restart(filename, "<backup-password>");
				return;
			}
		}
        // Must run before `init`, whose error dialogs read text through `CBMsg.getString`.
        CBMsg.init();
		new Main().init();
		
		// Safe to dereference only because `init` has already assigned `maingui`.
		maingui.switchSettingsTab(0);
	}
}
