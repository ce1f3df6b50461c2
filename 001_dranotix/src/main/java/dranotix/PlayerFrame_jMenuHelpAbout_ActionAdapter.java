/*
 * Forwards action events from both the About menu item and the toolbar Help button to
 * PlayerFrame's handler, which shows the about box.
 */
package dranotix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayerFrame_jMenuHelpAbout_ActionAdapter implements ActionListener {
  PlayerFrame adaptee;

  PlayerFrame_jMenuHelpAbout_ActionAdapter(PlayerFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuHelpAbout_actionPerformed(e);
  }
}
