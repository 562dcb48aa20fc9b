package jcc.utility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base modal dialog whose content is a DlgBasePanel hosting m_myPanel, where subclasses place
 * components with absolute bounds. Subclasses set m_myPanel's preferred size and then call
 * SetDlgSize to fit the window.
 */
public class JBDialog extends JDialog {

	public static int Dlg_XMARGIN = 15;
	public static int Dlg_YMARGIN = 12;
	public JPanel m_myPanel;


	public JBDialog(java.awt.Frame parent) {
		super(parent);
		show_form();
		
		this.setModal(true);
	}
	
	/**
	 * Show the form
	 */
	void show_form() {
		m_myPanel = new JPanel();
	  m_myPanel.setLayout(null);
		DlgBasePanel m_basePanel = new DlgBasePanel();
		m_basePanel.add(m_myPanel);
		
		/// Show the form area.
		m_basePanel.setActiveForm(m_myPanel);
		m_basePanel.CenterActiveForm();
		/// End build
		Container dlgContainer = this.getContentPane();
		dlgContainer.setLayout(new BorderLayout());
		dlgContainer.add("Center", m_basePanel);
	}
	
	/**
	 * Set the dialog size
	 */
	public void SetDlgSize() {
		int Dlg_TitleBarHeight = 27;
		Dimension d = m_myPanel.getPreferredSize();
		// The title bar height is a fixed estimate of 27. A panel of 296x180 gives a window of 311
		// by 219.
		setSize(d.width + Dlg_XMARGIN, d.height + Dlg_TitleBarHeight + Dlg_YMARGIN);
	}
}
