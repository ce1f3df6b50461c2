package brown.edu.cosmos;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * 
 * <p>
 * Title: COSMOS : COoperative Server for Managing Objects
 * </p>
 * <p>
 * The ConnectDialog provides a GUI through which a host name and port number
 * for a remote server can be entered to allow the server running on this
 * computer to connect to the entered server. The ip and port information is
 * entered in a swing dialog and made accessible to the calling object when the
 * user closes the window.
 * </p>
 */

public class ConnectDialog extends javax.swing.JDialog {
	/**
	 * this String indicates what command button the user used to close the
	 * dialog. Once the user hits a button inside the dialog, this string will
	 * contain the corresponding text name on the button.
	 */
	String pressedButton = "Cancel";// Button user used to close dialog. Default
									// is Cancel.

	/**
	 * the ConnectDialog constructor uses java's swing facilities to create a
	 * dialog GUI with text fields in which the user may enter a hostname and
	 * port number to connect to a remote server.
	 * 
	 * @param my_frame
	 *            the swing frame.
	 */
	public ConnectDialog(Frame my_frame) // ConnectDialog object is a kind of
											// swing Dialog
	{
		super(my_frame); // call swing's Dialog code

		// ...::: SET UP THE GUI COMPONENTS :::...\\\

		// Frame Specifics
		setTitle("Connection Specification");
		setResizable(false);
		setModal(true);

		getContentPane().setLayout(null);
		setSize(285, 134);
		setVisible(false);

		// ip entry field
		ipTextField.setNextFocusableComponent(portTextField);
		getContentPane().add(ipTextField);
		ipTextField.setBounds(84, 0, 156, 24);

		// port entry field
		portTextField.setNextFocusableComponent(okButton);
		getContentPane().add(portTextField);
		portTextField.setBounds(84, 36, 156, 24);

		// OK button
		okButton.setText("OK");
		okButton.setActionCommand("OK");
		okButton.setNextFocusableComponent(ipTextField);
		okButton.setOpaque(false);
		okButton.setMnemonic('O');
		getContentPane().add(okButton);
		okButton.setBounds(24, 72, 96, 24);

		// text question "ip", non-editable text
		JTextPane1.setText("ip:");
		JTextPane1.setEditable(false);
		getContentPane().add(JTextPane1);
		JTextPane1.setBounds(36, 0, 24, 24);

		// text question "port", non-editable text
		JTextPane2.setText("port:");
		JTextPane2.setEditable(false);
		getContentPane().add(JTextPane2);
		JTextPane2.setBounds(24, 36, 36, 24);

		// cancel button
		JButton1.setText("Cancel");
		JButton1.setActionCommand("OK");
		JButton1.setNextFocusableComponent(ipTextField);
		JButton1.setOpaque(false);
		JButton1.setMnemonic('C');
		getContentPane().add(JButton1);
		JButton1.setBounds(144, 72, 96, 24);

		// ...:::: ADD EVENT LISTENERS ::::...\\\
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		JButton1.addActionListener(lSymAction);
		// AutoCenter
		this.setLocationRelativeTo(my_frame);

		// ...:::: PUT IN DEFAULT FIELDS ::::...\\\
		this.ipTextField.setText("169.254.101.152");
		this.portTextField.setText("111");
	}

	/**
	 * the setVisible method helps center the connect dialog window on the
	 * screen, then display it.
	 * 
	 * @param b
	 *            a boolean value (true will make the window visible).
	 */
	public void setVisible(boolean b)
	{
		if (b) {
			Rectangle bounds = getParent().getBounds();
			Dimension size = getSize();

			// Position the dialog in the center of the application
			setLocation(bounds.x + (bounds.width - size.width) / 2,
					bounds.y + (bounds.height - size.height) / 2);
		}

		super.setVisible(b);
	}

	/**
	 * The addNotify method is used to update the graphical interface so it is
	 * properly initialized and updated.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		java.awt.Dimension size = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top
				+ insets.bottom + size.height);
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

	/**
	 * this text field allows the user to enter an ip address to which the
	 * current server should attempt to connect.
	 */
	JTextField ipTextField = new JTextField();

	/**
	 * this text field allows the user to enter a port number to which the
	 * current server should attempt to connect.
	 */
	JTextField portTextField = new JTextField();

	/**
	 * this switch allows users to tell the connect dialog when to hide itself.
	 */
	JButton okButton = new JButton();

	/**
	 * this pane contains instructions telling the user what to type into the
	 * ipTextField.
	 */
	JTextPane JTextPane1 = new JTextPane();

	/**
	 * this pane contains instructions telling the user what to type into the
	 * portTextField.
	 */
	JTextPane JTextPane2 = new JTextPane();

	/**
	 * this button press calls the action to close the connect dialog box.
	 */
	JButton JButton1 = new JButton();

	/**
	 * the SymWindow automates window events so an object may reside on the
	 * screen and display correctly.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter {
		private final ConnectDialog connectDialog;

		SymWindow(ConnectDialog connectDialog) {
			this.connectDialog = connectDialog;
		}

		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == connectDialog)
				connectDialog.jAboutDialog_windowClosing(event);
		}
	}

	/**
	 * this contains a simple response to whether the jAboutDialog_windowClosing
	 * event interacted properly.
	 * 
	 * @param event
	 *            the passed action event.
	 */
	void jAboutDialog_windowClosing(java.awt.event.WindowEvent event) {
		jAboutDialog_windowClosing_Interaction1(event);
	}

	/**
	 * this code simply hides the visible dialog box.
	 * 
	 * @param event
	 *            the passed action event.
	 */
	void jAboutDialog_windowClosing_Interaction1(
			java.awt.event.WindowEvent event) {
		try {
			this.setVisible(false);
		} catch (Exception e) {
		}
	}

	/**
	 * a SymAction class is need to make use of the implied Swing ActionListener
	 * interface.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == okButton)
				okButton_actionPerformed(event);
			else if (object == JButton1)
				JButton1_actionPerformed(event);
		}
	}

	/**
	 * this method determines what to do if the user presses the ok button. This
	 * is very simple. The pressedButton text box is set to OK and the status of
	 * the current form is queried by other objects in the class environment.
	 * 
	 * @param event
	 *            the passed action event.
	 */
	void okButton_actionPerformed(java.awt.event.ActionEvent event) {
		okButton_actionPerformed_Interaction1(event);
	}

	/**
	 * this method determines what to do if the user presses the ok button. This
	 * is very simple. The pressedButton text box is set to OK and the status of
	 * the current form is queried by other objects in the class environment.
	 * 
	 * @param event
	 *            the passed action event.
	 */
	void okButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
		pressedButton = "OK";
		try {
			this.setVisible(false);
		} catch (Exception e) {
		}
	}

	/**
	 * this method determines what to do if the user presses the cancel button.
	 * This is very simple. The pressedButton text box is set to Cancel and the
	 * status of the current form is queried by other objects in the class
	 * environment.
	 * 
	 * @param event
	 *            the passed action event.
	 */
	void JButton1_actionPerformed(java.awt.event.ActionEvent event) {
		pressedButton = "Cancel";
		try {
			this.setVisible(false);
		} catch (Exception e) {
		}
	}

	/**
	 * the getResponse method gives an external caller access to find out which
	 * button was pushed to close the dialog box.
	 * 
	 * @return the response from the dialog (either OK or Cancel).
	 */
	String getResponse() {
		return pressedButton;
	}

}
