/*
 * Shows a dialog titled About, one centred line of text above an OK button; the button's listener
 * disposes of the dialog, and pack() sizes it to those two components.
 */
package dranotix;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Help > About: names the MPEG Player; OK closes it.
 */
public class PlayerFrame_AboutBox extends JDialog
{
  JButton okButton = new JButton("OK");

  public PlayerFrame_AboutBox(Frame parent)
  {
    super(parent, "About");
    getContentPane().add(new JLabel("MPEG Player: plays MPEG-1 files and sends their frames to Aurora",
        SwingConstants.CENTER), BorderLayout.CENTER);
    getContentPane().add(this.okButton, BorderLayout.SOUTH);
    this.okButton.addActionListener(e -> dispose());
    pack();
  }
}
