/*
 * Forwards OK button clicks to the owning About dialog's handler, which disposes it.
 */
package jcc.utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class About_jbOK_actionAdapter implements ActionListener
{
  About adaptee;
  About_jbOK_actionAdapter(About adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jbOK_actionPerformed(e);
  }
}
