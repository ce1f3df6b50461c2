/*
 * A modal-less About dialog with a centred caption and an OK button that disposes it. It is
 * centred on the parent frame.
 */
package brown.edu.cosmos;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class JAboutDialog extends JDialog {
	JButton okButton = new JButton("OK");

	public JAboutDialog(Frame parent) {
		super(parent, "About");
		getContentPane().add(BorderLayout.CENTER, new JLabel(
				"Cosmos Server: COoperative Server for Managing Objects",
				SwingConstants.CENTER));
		getContentPane().add(BorderLayout.SOUTH, okButton);
		okButton.addActionListener(event -> dispose());
		pack();
		setLocationRelativeTo(parent);
	}
}
