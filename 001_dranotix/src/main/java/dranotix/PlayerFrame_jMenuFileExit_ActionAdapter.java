/*
 * Forwards action events from the File Exit menu item to PlayerFrame's exit handler, which asks
 * for confirmation before the program ends.
 */
package dranotix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayerFrame_jMenuFileExit_ActionAdapter implements ActionListener {
  PlayerFrame adaptee;

  PlayerFrame_jMenuFileExit_ActionAdapter(PlayerFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuFileExit_actionPerformed(e);
  }
}
