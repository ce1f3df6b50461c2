/*
 * Helpers that let tests drive Swing windows from the test thread. The waiting helpers poll
 * Window.getWindows every 50 ms, up to 200 times (about ten seconds), and then act on what they
 * find through invokeAndWait, so each change runs on the event dispatch thread. Actions that open
 * dialogs run on a background thread from inBackground, which leaves the caller free to find and
 * answer those dialogs. startServer follows this pattern: it fills the PortDialog from another
 * thread while new Server() runs on the calling thread.
 */
package brown.edu.cosmos;

import java.awt.Window;
import java.lang.management.ManagementFactory;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Finds and answers the windows the code under test opens. */
class Gui {
	static <T extends Window> T waitFor(Class<T> type) throws Exception {
		// Returns the first showing window of the type found in a poll; after 200 empty polls it
		// fails.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/** Answers the next option pane and returns its title. */
	static String answer(Object value) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()
						&& ((JDialog) window).getContentPane().getComponentCount() > 0
						&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					// Setting the value answers the pane, which hides the dialog JOptionPane
					// built. This runs on the event thread, like any other Swing change.
					SwingUtilities.invokeAndWait(() -> pane.setValue(value));
					return ((JDialog) window).getTitle();
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no option pane showing");
	}

	static Thread inBackground(ThrowingRunnable action) {
		Thread thread = new Thread(() -> {
			try {
				action.run();
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped here. The
				// exception only ends this thread; join does not rethrow it, so callers notice a
				// failure only through their own assertions or timeouts.
				throw new RuntimeException(e);
			}
		});
		thread.start();
		return thread;
	}

	/**
	 * Lets the lambdas throw checked exceptions, such as those from invokeAndWait and
	 * Thread.sleep.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** Starts a Server, giving its port dialog port 0 (any free port). */
	static Server startServer() throws Exception {
		Thread filler = inBackground(() -> {
			PortDialog dialog = waitFor(PortDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.portTextField.setText("0");
				dialog.okButton.doClick();
			});
		});
		Server server = new Server();
		// Joining makes sure the port dialog has been answered before the Server is returned.
		filler.join();
		return server;
	}

	static void fillConnectDialog(int port) throws Exception {
		ConnectDialog dialog = waitFor(ConnectDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.ipTextField.setText("127.0.0.1");
			dialog.portTextField.setText("" + port);
			dialog.okButton.doClick();
		});
	}

	/** the file descriptors this process holds open, its sockets among them */
	static long openFiles() {
		// This cast only works where the platform bean is the Unix one; on other systems it throws
		// ClassCastException.
		return ((com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
				.getOpenFileDescriptorCount();
	}

	static void await(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		// The condition is checked once more after the loop, so a result reached on the last sleep
		// still passes.
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not met in time");
	}
}
