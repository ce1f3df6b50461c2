/*
 * Forwards action events from the Open Configuration File menu item to PlayerFrame's handler,
 * which picks a .cfg file and connects to the server.
 */
package dranotix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayerFrame_jMenuFileOpenCfg_ActionAdapter implements ActionListener {
  PlayerFrame adaptee;

  PlayerFrame_jMenuFileOpenCfg_ActionAdapter(PlayerFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuFileOpenCfg_actionPerformed(e);
  }
}
