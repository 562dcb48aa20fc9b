package jcc.utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class About extends JBDialog
{
	JButton jbOK = new JButton();
	JLabel jLabel11 = new JLabel();
	JLabel jLabel12 = new JLabel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel lblICON = new JLabel();
	ImageIcon imageIcon;
	public final static java.awt.Font font=new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11);
	public final static java.awt.Font fontBold=new java.awt.Font("Dialog", java.awt.Font.BOLD, 11);

	JFrame parent;        

	/**
	 * jbInit can only run after super(parent), because it fills the m_myPanel built there.
	 * setLocationRelativeTo comes after jbInit so the final size is used. If jbInit throws, the
	 * trace is printed, positioning is skipped and the dialog is still returned.
	 */
	public About(JFrame parent) {
		super(parent);
		this.parent = parent;
		
		try {
			jbInit();
			setLocationRelativeTo(parent);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception 
	{
		this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		this.setResizable(false);
		this.setTitle(CBMsg.getString("About.aboutTitle"));
		// The bold font is set before measuring, so the first trademark line is measured in the
		// font it is later drawn with.
		jLabel11.setFont(fontBold);

		/// compute the text width.
		int w = Math.max(Width(jLabel2,CBMsg.getString("About.aboutCopyright")),Width(jLabel11,CBMsg.getString("About.aboutTrademark1")));

		Rectangle[] rt = new Rectangle[30];
		/// new the rectangle array.
		for (int i=0; i<rt.length; i++)
			rt[i] = new Rectangle();

		/// set the position & size of each label.
		rt[0].x = 13; 
		rt[0].y = 6;
		rt[0].width = 80;
		rt[0].height = 47;

		// The four text rows share x 65 and step 20 down from y 10, giving y 10, 30, 50 and 70,
		// each w wide.
		rt[1].x = 65;
		rt[1].y = 10;
		rt[1].width = w;
		rt[1].height = 25;

		rt[2].x = rt[1].x;
		rt[2].y = rt[1].y + 20;
		rt[2].width = w;
		rt[2].height = 25;

		rt[3].x = rt[1].x;
		rt[3].y = rt[2].y + 20;
		rt[3].width = w;
		rt[3].height = 25;

		rt[4].x = rt[1].x;
		rt[4].y = rt[3].y + 20;
		rt[4].width = w;
		rt[4].height = 25;

		// The 2-pixel separator starts 5 left of the text column and is 10 wider, so it overhangs
		// the text by 5 at each end.
		rt[5].x = rt[4].x - 5;
		rt[5].y = 102;
		rt[5].width = w  + 10;
		rt[5].height = 2;

		rt[6].x = rt[1].x;
		// The trademark rows sit 8 below the separator and 20 apart, at y 110 and 130.
		rt[6].y = rt[5].y + 8;
		rt[6].width = w; 
		rt[6].height = 25;

		rt[7].x = rt[1].x;
		rt[7].y = rt[6].y + 20;
		rt[7].width = w; 
		rt[7].height = 25; 

		// This right-aligns the 80-wide OK button with the text column, so w = 200 gives x = 65 +
		// 200 - 80 = 185.
		rt[8].x = rt[7].x + rt[7].width - 80;   
		rt[8].y = 15;
		rt[8].width = 80;
		rt[8].height = 25;


		lblICON.setIcon(null);
		lblICON.setIconTextGap(4);
		lblICON.setText("");
		lblICON.setBounds(new Rectangle( rt[0]));

		jLabel5.setText(CBMsg.getString("About.aboutCompany"));
		jLabel5.setBounds(new Rectangle( rt[1]));
		jLabel5.setFont(font);

		jLabel4.setText(CBMsg.getString("About.aboutAppName"));
		jLabel4.setBounds(new Rectangle( rt[2]));
		jLabel4.setFont(font);

		jLabel3.setText(CBMsg.getString("About.aboutVersion"));
		jLabel3.setBounds(new Rectangle( rt[3]));
		jLabel3.setFont(font);

		jLabel2.setText(CBMsg.getString("About.aboutCopyright"));

		jLabel2.setBounds(new Rectangle( rt[4]));
		jLabel2.setFont(font);

		jLabel1.setBorder(BorderFactory.createLineBorder(new Color(50,50,50)));
		jLabel1.setBounds(new Rectangle( rt[5]));

		jLabel11.setText(CBMsg.getString("About.aboutTrademark1"));
		jLabel11.setBounds(new Rectangle( rt[6]));
		jLabel11.setFont(fontBold);

		jLabel12.setText(CBMsg.getString("About.aboutTrademark2"));
		jLabel12.setBounds(new Rectangle( rt[7]));
		jLabel12.setFont(fontBold);

		jbOK.setBounds(new Rectangle( rt[8]));
		jbOK.setText("OK");
		jbOK.addActionListener(new About_jbOK_actionAdapter(this));
		jbOK.setMnemonic('O');
		jbOK.setFont(fontBold);

		// logo.gif is looked up as a resource beside this class in its package.
		URL u = About.class.getResource("logo.gif");
		Image myIcon = Toolkit.getDefaultToolkit().getImage(u);

		imageIcon = new ImageIcon(myIcon);

		lblICON.setDisabledIcon( null);
		lblICON.setIcon(imageIcon);

		m_myPanel.add(lblICON, null);
		m_myPanel.add(jLabel5, null);
		m_myPanel.add(jLabel4, null);
		m_myPanel.add(jLabel3, null);
		m_myPanel.add(jLabel2, null);
		m_myPanel.add(jLabel1, null);
		m_myPanel.add(jbOK, null);
		m_myPanel.add(jLabel11, null);
		m_myPanel.add(jLabel12, null);

		// The width is 60 + (w + 10) + 26 = w + 96, so w = 200 gives 296. The height is fixed at
		// 180.
		Dimension rtSize = new Dimension(rt[5].x+rt[5].width+26, 180);

		m_myPanel.setSize(rtSize);
		// SetDlgSize reads this preferred size, so it must be set before that call.
		m_myPanel.setPreferredSize(rtSize);
		SetDlgSize();
	}

	void jbOK_actionPerformed(ActionEvent e) {
		this.dispose();
	}
	/**
	 * Center the dialog box
	 */
	public void centerForm() {
		int x = 0;
		int y = 0;
		// Only the two sizes are used, not the parent's position. A parent of 800x600 and a form
		// of 300x200 gives a location of (250, 200).
		Dimension parentSize = parent.getSize();
		Dimension formSize = this.getSize();
		this.setLocation((int) (parentSize.getWidth() - formSize.getWidth()) / 2   , (int) (parentSize.getHeight() - formSize.getHeight()) / 2);
	}

	/**
	 * Compute the width of string
	 * @param panel JComponent
	 * @param str String
	 * @return int
	 */
	public static int Width(final JComponent panel, final String str) {
		// The width is measured with the component's current font, so any font change must happen
		// before this call.
		return SwingUtilities.computeStringWidth(panel.getFontMetrics(panel.getFont()), str );
	}
}
