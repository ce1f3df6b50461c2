/*
 * End-to-end tests of Server's GUI and peer listener on loopback. Two servers are started once, on
 * ephemeral ports, and every test shares them, so peers added by one test stay in the lists for
 * later tests. Menu actions run on background threads because the dialogs they open wait for an
 * answer, and the test thread gives that answer through Gui.
 */
package brown.edu.cosmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {
	static Server first, second;

	@BeforeClass
	public static void startServers() throws Exception {
		// Lowered before any Server exists, so probe-driven changes can show up within Gui.await's
		// ten-second limit.
		Listener.probeInterval = 300;
		first = Gui.startServer();
		second = Gui.startServer();
	}

	static int port(Server server) {
		// This is the port actually bound, since each server asked for port 0.
		return server.listener.thisServer.port;
	}

	@Test
	public void serverShowsItselfAndListens() throws Exception {
		assertEquals(1, first.thisServerTable.getRowCount());
		// Column 1 holds the port as a string.
		assertEquals("" + port(first), first.thisServerTable.getValueAt(0, 1));
		Environment environment = new Environment();
		environment.locateServers("127.0.0.1", port(first));
		assertTrue(environment.servers.contains(first.listener.thisServer));
	}

	@Test
	public void setPeerMakesBothServersKnowEachOther() throws Exception {
		Thread menu = Gui.inBackground(() -> SwingUtilities.invokeAndWait(() -> first.JMenuItem1.doClick()));
		Gui.fillConnectDialog(port(second));
		// A successful peering shows an "Information" pane. Compare the "Exception" title expected
		// for a failed connection.
		assertEquals("Information", Gui.answer(JOptionPane.OK_OPTION));
		menu.join();
		assertTrue(first.listener.servers.contains(second.listener.thisServer));
		assertTrue(second.listener.servers.contains(first.listener.thisServer));
	}

	@Test
	public void repeatedPeeringLeavesNoSocketOpen() throws Exception {
		long before = Gui.openFiles();
		for (int i = 0; i < 20; i++)
			first.listener.setPeer("127.0.0.1", port(second));
		// Twenty peerings may leave fewer than ten extra descriptors. Await gives closing sockets
		// time to be released.
		Gui.await(() -> Gui.openFiles() < before + 10);
	}

	@Test
	public void setPeerOnAClosedPortShowsAnError() throws Exception {
		Thread peer = Gui.inBackground(() -> first.listener.setPeer());
		// Port 1 on loopback is expected to refuse the connection.
		Gui.fillConnectDialog(1);
		assertEquals("Exception", Gui.answer(JOptionPane.OK_OPTION));
		peer.join();
	}

	@Test
	public void probeRepeersAndDropsAServerThatFails() throws Exception {
		Server third = Gui.startServer();
		ServerSpecification dead = new ServerSpecification("127.0.0.1", 1, new Date());
		third.listener.servers.add(dead);
		third.listener.servers.add(second.listener.thisServer);
		// Passes once probing has dropped the unreachable entry and peering has made second know
		// third.
		Gui.await(() -> !third.listener.servers.contains(dead)
				&& second.listener.servers.contains(third.listener.thisServer));
	}

	@Test
	public void aboutAndExitAsk() throws Exception {
		Thread about = Gui.inBackground(() -> SwingUtilities.invokeAndWait(() -> first.aboutItem.doClick()));
		JAboutDialog dialog = Gui.waitFor(JAboutDialog.class);
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		about.join();
		assertFalse(dialog.isShowing());

		Thread exit = Gui.inBackground(() -> SwingUtilities.invokeAndWait(() -> first.exitItem.doClick()));
		// Answering NO cancels the exit, so the frame is still displayable afterwards.
		assertEquals("JFC Application - Exit", Gui.answer(JOptionPane.NO_OPTION));
		exit.join();
		assertTrue(first.isDisplayable());
	}
}
