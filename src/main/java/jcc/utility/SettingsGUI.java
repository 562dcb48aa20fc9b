package jcc.utility;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jcc.config.api.CC1KConfig;
import jcc.config.api.CC1KConfigApi;
import jcc.config.api.CC1KInternalConfig;
import jcc.config.api.CC1KServerConfig;
import jcc.config.api.CC1KSystemCfg;
import jcc.manager.MyUtils;

/**
 * The window of the settings utility: the ports the server reads at its start (web server,
 * manager listeners, directory and database) and the restore of a database backup.
 */
public class SettingsGUI implements EventSink, ActionListener
{
	static final String[] KEYS = { "httpPort", "httpsPort", "devicePort", "adminPort", "proxyPort", "viewerPort", "ldapPort", "derbyPort" };

	JFrame m_frame;
	JTabbedPane m_tabs = new JTabbedPane();
	HashMap<String, JTextField> m_fields = new HashMap<String, JTextField>();
	JButton m_save = new JButton(CBMsg.getString("Settings.save"));
	JButton m_reload = new JButton(CBMsg.getString("Settings.reload"));
	JButton m_restore = new JButton(CBMsg.getString("Settings.restore"));
	JMenuItem m_exit = new JMenuItem(CBMsg.getString("Settings.menuExit"));
	JMenuItem m_about = new JMenuItem(CBMsg.getString("Settings.menuAbout"));
	boolean m_changed = false;

	public SettingsGUI()
	{
		JPanel grid = new JPanel(new GridLayout(KEYS.length, 2, 8, 4));
		for (int i = 0; i < KEYS.length; i++) {
			JTextField f = new JTextField(new JTextFieldLimit(5, this, i), "", 6);
			m_fields.put(KEYS[i], f);
			grid.add(new JLabel(CBMsg.getString("Settings." + KEYS[i])));
			grid.add(f);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_reload);
		buttons.add(m_save);
		JPanel ports = new JPanel(new BorderLayout());
		ports.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		ports.add(grid, BorderLayout.NORTH);
		ports.add(buttons, BorderLayout.SOUTH);
		m_tabs.addTab(CBMsg.getString("Settings.tabPorts"), ports);

		JPanel restore = new JPanel(new BorderLayout());
		restore.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JTextArea note = new JTextArea(CBMsg.getString("Settings.restoreNote"), 3, 30);
		note.setEditable(false);
		note.setLineWrap(true);
		note.setWrapStyleWord(true);
		note.setOpaque(false);
		restore.add(note, BorderLayout.NORTH);
		JPanel rb = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		rb.add(m_restore);
		restore.add(rb, BorderLayout.SOUTH);
		m_tabs.addTab(CBMsg.getString("Settings.tabRestore"), restore);

		m_save.addActionListener(this);
		m_reload.addActionListener(this);
		m_restore.addActionListener(this);
		m_exit.addActionListener(this);
		m_about.addActionListener(this);
		loadSettings();
	}

	public JFrame init(Main main)
	{
		m_frame = new JFrame(CBMsg.getString("Settings.title"));
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu(CBMsg.getString("Settings.menuFile"));
		file.add(m_exit);
		JMenu help = new JMenu(CBMsg.getString("Settings.menuHelp"));
		help.add(m_about);
		bar.add(file);
		bar.add(help);
		m_frame.setJMenuBar(bar);
		m_frame.getContentPane().add(m_tabs);
		m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		m_frame.addWindowListener(main);
		m_frame.pack();
		m_frame.setLocationRelativeTo(null);
		return m_frame;
	}

	public void switchSettingsTab(int index)
	{
		m_tabs.setSelectedIndex(index);
	}

	/** true when the window may close: nothing unsaved, or the user lets the changes go */
	public boolean closeconfirm()
	{
		if (!m_changed)
			return true;
		return JOptionPane.showConfirmDialog(m_frame, CBMsg.getString("Settings.discard"), CBMsg.getString("Title.Warning"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
	}

	public void close()
	{
		if (m_frame != null)
			m_frame.dispose();
	}

	public void callBackOnEvent(int id)
	{
		m_changed = true;
	}

	void loadSettings()
	{
		CC1KSystemCfg sys = CC1KConfigApi.GetCC1KSystemCfg();
		if (sys == null)
			sys = new CC1KSystemCfg();
		CC1KServerConfig srv = CC1KConfigApi.GetServersConfig();
		if (srv == null)
			srv = new CC1KServerConfig();
		CC1KConfig in = new CC1KConfig("InternalConfig");
		String[] v = { sys.m_TomcatCfg.m_HttpPort, sys.m_TomcatCfg.m_HttpsPort, "" + srv.m_wPort4Device, "" + srv.m_wPort4Admin,
				"" + srv.m_wPort4Proxy, "" + srv.m_wPort4Viewer, in.getCfg(CC1KInternalConfig.LDAP_PORT, CC1KInternalConfig.DEFAULT_LDAP_PORT),
				in.getCfg(CC1KInternalConfig.DERBY_PORT, CC1KInternalConfig.DEFAULT_DERBY_PORT) };
		for (int i = 0; i < KEYS.length; i++)
			m_fields.get(KEYS[i]).setText(v[i]);
		m_changed = false;
	}

	/**
	 * Saves the ports where the server reads them. Returns null when saved, else the message
	 * that tells why not (a port outside 1..65535, or one port given twice).
	 */
	String saveSettings()
	{
		int[] p = new int[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			try {
				p[i] = Integer.parseInt(m_fields.get(KEYS[i]).getText().trim());
			} catch (NumberFormatException e) {
				p[i] = 0;
			}
			if (p[i] < 1 || p[i] > 65535)
				return CBMsg.getString("Settings.portErr") + " " + CBMsg.getString("Settings." + KEYS[i]);
			for (int j = 0; j < i; j++)
				if (p[j] == p[i])
					return CBMsg.getString("Settings.portDupErr") + " " + CBMsg.getString("Settings." + KEYS[j]) + ", "
							+ CBMsg.getString("Settings." + KEYS[i]);
		}
		CC1KSystemCfg sys = CC1KConfigApi.GetCC1KSystemCfg();
		if (sys == null)
			sys = new CC1KSystemCfg();
		sys.m_TomcatCfg.m_HttpPort = "" + p[0];
		sys.m_TomcatCfg.m_HttpsPort = "" + p[1];
		CC1KServerConfig srv = CC1KConfigApi.GetServersConfig();
		if (srv == null)
			srv = new CC1KServerConfig();
		srv.m_wPort4Device = p[2];
		srv.m_wPort4Admin = p[3];
		srv.m_wPort4Proxy = p[4];
		srv.m_wPort4Viewer = p[5];
		CC1KConfig in = new CC1KConfig("InternalConfig");
		in.setCfg(CC1KInternalConfig.LDAP_PORT, "" + p[6]);
		in.setCfg(CC1KInternalConfig.DERBY_PORT, "" + p[7]);
		if (CC1KConfigApi.SetCC1KSystemCfg(sys) < 0 || CC1KConfigApi.SetServersConfig(srv) < 0 || in.flush() < 0)
			return CBMsg.getString("Msg.MsgNOEnoughRightErr");
		m_changed = false;
		return null;
	}

	private void restoreBackup()
	{
		int ldap = Integer.parseInt(m_fields.get("ldapPort").getText().trim());
		int derby = Integer.parseInt(m_fields.get("derbyPort").getText().trim());
		if (MyUtils.listenPortConflictCheck(ldap) || MyUtils.listenPortConflictCheck(derby)) {
			JOptionPane.showMessageDialog(m_frame, CBMsg.getString("Settings.restoreRunning"), CBMsg.getString("Title.Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		JFileChooser fc = new JFileChooser(CC1KConfigApi.GetInstallDir());
		if (fc.showOpenDialog(m_frame) != JFileChooser.APPROVE_OPTION)
			return;
		File f = fc.getSelectedFile();
		String id = new CC1KConfig("InternalConfig").getCfg("Server ID", "");
		Dlg_inputpsw dlg = new Dlg_inputpsw(m_frame, f.getPath(), id);
		dlg.setVisible(true);
		if (!dlg.m_isok)
			return;
		if (restoreU.restore(f.getPath(), dlg.getpassword(), id) == 0)
			JOptionPane.showMessageDialog(m_frame, CBMsg.getString("Settings.restoreDone"), CBMsg.getString("Title.Info"), JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(m_frame, CBMsg.getString("Settings.restoreFail"), CBMsg.getString("Title.Error"), JOptionPane.ERROR_MESSAGE);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object s = e.getSource();
		if (s == m_save) {
			String err = saveSettings();
			if (err == null)
				JOptionPane.showMessageDialog(m_frame, CBMsg.getString("Settings.saved"), CBMsg.getString("Title.Info"), JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(m_frame, err, CBMsg.getString("Title.Error"), JOptionPane.ERROR_MESSAGE);
		} else if (s == m_reload) {
			loadSettings();
		} else if (s == m_restore) {
			restoreBackup();
		} else if (s == m_about) {
			new About(m_frame).setVisible(true);
		} else if (s == m_exit) {
			m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING));
		}
	}
}
