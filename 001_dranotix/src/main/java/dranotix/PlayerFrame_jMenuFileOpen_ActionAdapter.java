/*
 * Forwards action events from both the Open menu item and the toolbar Open button to PlayerFrame's
 * MPEG file-chooser handler.
 */
package dranotix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayerFrame_jMenuFileOpen_ActionAdapter implements ActionListener {
  PlayerFrame adaptee;

  PlayerFrame_jMenuFileOpen_ActionAdapter(PlayerFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuFileOpen_actionPerformed(e);
  }
}
