/*
 * A modal dialog that asks for a listening port, with a text field, a read-only "port:" text pane
 * used as a label, and one OK button. OK and the window's close control both only hide the dialog,
 * and nothing here records which one was used. The caller's setVisible(true) blocks until then and
 * can afterwards read portTextField. Components are placed by hand in a null layout; addNotify
 * later moves them past the window insets and enlarges the window to match.
 */
package brown.edu.cosmos;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class PortDialog extends JDialog {

	public PortDialog(Frame parent) {
		super(parent);

		setTitle("Specify Listening Port");

		setResizable(false);
		setModal(true);

		//{{INIT_CONTROLS
		getContentPane().setLayout(null);
		// This is the content size before window decorations; addNotify adds the insets to it.
		setSize(285, 91);
		// This goes through the override below with false, so no centering happens yet.
		setVisible(false);
		// This and the matching call on okButton make focus move back and forth between the field
		// and the button.
		portTextField.setNextFocusableComponent(okButton);
		getContentPane().add(portTextField);
		portTextField.setBounds(84, 0, 156, 24);
		okButton.setText("OK");
		okButton.setActionCommand("OK");
		okButton.setNextFocusableComponent(portTextField);
		okButton.setOpaque(false);
		okButton.setMnemonic('O');
		getContentPane().add(okButton);
		okButton.setBounds(108, 36, 72, 24);
		JTextPane2.setText("port:");
		// The pane is made read-only so it acts as a label.
		JTextPane2.setEditable(false);
		getContentPane().add(JTextPane2);
		JTextPane2.setBounds(24, 0, 36, 24);
		//}}

		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		//}}

		setLocationRelativeTo(parent);

	}

	/**
	* Shows or hides the component depending on the boolean flag b.
	* @param b  if true, show the component; otherwise, hide the component.
	* @see java.awt.Component#isVisible
	*/
	public void setVisible(boolean b) {
		// Centers the dialog over its parent on each show, which replaces setLocationRelativeTo.
		// For example, a parent at (0,0) sized 1000x700 with a 285x91 dialog puts it at (357,304).
		if(b) {
			Rectangle bounds = getParent().getBounds();
			Dimension size = getSize();

			setLocation(bounds.x + (bounds.width - size.width) / 2, bounds.y + (bounds.height - size.height) / 2);
		}
		super.setVisible(b);
	}

	
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// Insets are real only after the peer exists, so the size is recorded before this call.
		super.addNotify();

		// Keeps the resize and the shift to a single time, even if addNotify runs again.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// For example, insets of 4, 4, 23 and 4 turn 285x91 into 293x118.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
		Component components[] = getContentPane().getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			// Each child, including the label pane, moves right and down by the left and top
			// insets.
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	//{{DECLARE_CONTROLS
	JTextField portTextField = new JTextField();
	JButton okButton = new JButton();
	JTextPane JTextPane2 = new JTextPane();
	//}}

	static class SymWindow extends WindowAdapter {
		private final PortDialog dialog;

		SymWindow(PortDialog dialog) {
			this.dialog = dialog;
		}

		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			// Ignores closing events whose source is not this dialog.
			if (object == dialog)
				dialog.jAboutDialog_windowClosing(event);
		}
	}

	void jAboutDialog_windowClosing(WindowEvent event) {
		jAboutDialog_windowClosing_Interaction1(event);
	}

	void jAboutDialog_windowClosing_Interaction1(WindowEvent event) {
		try {
			setVisible(false);
		} catch (Exception e) {}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			// Only OK is registered, so this is the one action handled.
			if (object == okButton)
				okButton_actionPerformed(event);
		}
	}

	void okButton_actionPerformed(ActionEvent event) {
		okButton_actionPerformed_Interaction1(event);
	}

	void okButton_actionPerformed_Interaction1(ActionEvent event) {
		try {
			// Hiding the modal dialog lets the caller's show call return; the port text is left in
			// the field for the caller to read.
			setVisible(false);
		} catch (Exception e) {}

	}
}
