/*
 * A modal dialog that asks for a number of views, prefilled with "2", with OK and Cancel buttons.
 * The buttons hide the dialog and record in pressedButton which one was used. Because the dialog
 * is modal, the caller's setVisible(true) blocks until it is hidden; the caller then reads
 * pressedButton and numberTextField. The text field and both buttons are laid out by hand in a
 * null layout, and addNotify later moves them past the window insets.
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

public class NumViewsDialog extends JDialog {

	/**
	 * Only the two button handlers set this. Closing the window leaves it as it was, so it stays
	 * null if no button was pressed.
	 */
	String pressedButton = null;

	public NumViewsDialog(Frame parent) {
		super(parent);

		setTitle("Specify the Number of Views");

		setResizable(false);
		setModal(true);

		//{{INIT_CONTROLS
		getContentPane().setLayout(null);
		// This is the content size before window decorations; addNotify later enlarges it by the
		// insets.
		setSize(285, 91);
		// This goes through the override below with false, so the centering step is skipped.
		setVisible(false);
		getContentPane().add(numberTextField);
		numberTextField.setBounds(36, 0, 216, 24);
		okButton.setText("OK");
		okButton.setActionCommand("OK");
		okButton.setOpaque(false);
		okButton.setMnemonic('O');
		getContentPane().add(okButton);
		okButton.setBounds(36, 36, 84, 24);
		JButton1.setText("Cancel");
		JButton1.setActionCommand("OK");
		JButton1.setOpaque(false);
		JButton1.setMnemonic('C');
		getContentPane().add(JButton1);
		JButton1.setBounds(168, 36, 84, 24);
		//}}

		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		JButton1.addActionListener(lSymAction);
		//}}

		
		setLocationRelativeTo(parent);

		numberTextField.setText("2");

	}

	/**
	* Shows or hides the component depending on the boolean flag b.
	* @param b  if true, show the component; otherwise, hide the component.
	* @see java.awt.Component#isVisible
	*/
	public void setVisible(boolean b) {
		// Centers the dialog over its parent on every show, which replaces the position set by
		// setLocationRelativeTo. For example, a parent at (100,100) sized 800x600 with a 285x91
		// dialog gives x = 100 + 515/2 = 357 and y = 100 + 509/2 = 354.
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

		// The size is read before this call because real insets are only known once the native
		// peer exists.
		super.addNotify();

		// The flag keeps the growth and the shift from happening again if addNotify runs a second
		// time.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// For example, insets of 4 left, 4 right, 23 top and 4 bottom turn 285x91 into 293x118.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
		Component components[] = getContentPane().getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	//{{DECLARE_CONTROLS
	JTextField numberTextField = new JTextField();
	JButton okButton = new JButton();
	JButton JButton1 = new JButton();
	//}}

	static class SymWindow extends WindowAdapter {
		private final NumViewsDialog dialog;

		SymWindow(NumViewsDialog dialog) {
			this.dialog = dialog;
		}

		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			// Only closing events from this dialog are handled.
			if (object == dialog)
				dialog.jAboutDialog_windowClosing(event);
		}
	}

	void jAboutDialog_windowClosing(WindowEvent event) {
		jAboutDialog_windowClosing_Interaction1(event);
	}

	void jAboutDialog_windowClosing_Interaction1(WindowEvent event) {
		try {
			// Hiding the modal dialog is what lets the caller's blocked show call return.
			setVisible(false);
		} catch (Exception e) {}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			// Handlers are chosen by comparing the event source, not the action command.
			if (object == okButton)
				okButton_actionPerformed(event);
			else if (object == JButton1)
				JButton1_actionPerformed(event);
		}
	}

	void okButton_actionPerformed(ActionEvent event) {
		okButton_actionPerformed_Interaction1(event);
	}

	void okButton_actionPerformed_Interaction1(ActionEvent event) {
		try {
			setVisible(false);
		} catch (Exception e) {}

		// This records the choice that the caller reads once the modal show has returned.
		pressedButton = "OK";
	}

	void JButton1_actionPerformed(ActionEvent event) {
		try {
			setVisible(false);
		} catch (Exception e) {}

		pressedButton = "Cancel";
	}
}
