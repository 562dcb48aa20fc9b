/*
 * Null-layout holder for a single form panel that keeps the form centred whenever the holder is
 * resized. As a Scrollable, it stretches with the viewport only while the viewport is at least the
 * form's recorded size; below that, scrolling takes over. Both margins are zero.
 */
package jcc.utility;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class DlgBasePanel extends JPanel implements Scrollable {
	JPanel activeForm;
	// panel size when the scroll pane shall work
	Dimension dim;
	private final int HMARGIN = 0;
	private final int VMARGIN = 0;

	public DlgBasePanel() {
		super();
		dim = new Dimension();
		this.setLayout(null);
		activeForm = null;
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				CenterActiveForm();
			}
		});
	}

	/*
	 * center the form in panel
	 */
	public void CenterActiveForm() {
		Rectangle rect = new Rectangle();
		if (activeForm != null) {
			Dimension dimPanel = new Dimension();
			this.getSize(dimPanel);
			Dimension dimActiveForm = activeForm.getPreferredSize();
			rect.width = dimActiveForm.width;
			rect.height = dimActiveForm.height;
			// A holder of 400x300 and a form of 296x180 give x 52 and y 60. When the holder is not
			// larger than the form, the form is pinned to 0.
			if (dimPanel.width > dimActiveForm.width + HMARGIN)
				rect.x = (dimPanel.width - dimActiveForm.width) / 2;
			else
				rect.x = 0;
			if (dimPanel.height > dimActiveForm.height + VMARGIN)
				rect.y = (dimPanel.height - dimActiveForm.height) / 2;
			else
				rect.y = 0;
			activeForm.setBounds(rect);
		}
	}

	/**
	 * Fills the whole area with the form's background colour before drawing children, so the
	 * uncovered border matches the form. activeForm must be set before the first paint.
	 */
	public void paint(Graphics g) {
		Dimension d = this.getSize();
		int w = d.width;
		int h = d.height;

		g.getColor();
		g.setColor(activeForm.getBackground());
		g.fillRect(0, 0, w, h);

		super.paintChildren(g);
	}

	public void setActiveForm(JPanel f) {
		Dimension d = new Dimension();
		activeForm = f;
		Dimension dimActiveForm = f.getPreferredSize();

		d.width = dimActiveForm.width + HMARGIN;
		d.height = dimActiveForm.height + VMARGIN;

		dim = d;
		setPreferredSize(d);
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 20;
	}

	/**
	 * One block scroll moves a full visible page in the given direction.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL)
			return visibleRect.height;
		else
			return visibleRect.width;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return dim;
	}

	/**
	 * The holder must already have a parent, because this method reads the parent's size.
	 */
	public boolean getScrollableTracksViewportWidth() {
		if (getParent().getSize().width >= dim.width)
			return true;
		else
			return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		if (getParent().getSize().height >= dim.height)
			return true;
		else
			return false;
	}

}
