/*
 * Runs against a server started once for the whole class. It covers object creation, invocation,
 * lookup, failure reporting, resource release and the views dialog. Creation and invocation go
 * through stubs and return MessageHandles. skeletons() reads the server's object pool to check
 * release.
 */
package brown.edu.cosmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnvironmentTest {
	static Server server;
	static Environment environment = new Environment();

	@BeforeClass
	public static void locate() throws Exception {
		// locateServers blocks while the connect dialog is open, so a background thread fills in
		// the server's port and presses OK.
		server = Gui.startServer();
		Thread filler = Gui.inBackground(() -> {
			Gui.fillConnectDialog(server.listener.thisServer.port);
			Gui.answer(JOptionPane.OK_OPTION);
		});
		assertTrue(environment.locateServers());
		filler.join();
		assertEquals(server.listener.thisServer, environment.getServer());
	}

	static Vector skeletons() {
		return server.objectTable.getDataModel().objectPool.skeletons;
	}

	@Test
	public void createAndInvokeReturnsTheObjectsNewState() throws Exception {
		Stub stub = environment.create("java.lang.StringBuffer", null, true);
		assertTrue(stub.isInstantiated());
		MessageHandle handle = stub.invoke("append", new Object[] { "ab" }, true);
		assertEquals(MessageHandle.DONE, handle.getStatus());
		assertEquals("ab", handle.getObject().toString());
		stub.invoke("append", new Object[] { "cd" }, true);
		assertEquals("abcd", stub.invoke("toString", null, true).getObject());
	}

	@Test
	public void primitiveParametersTakeTheirWrappers() throws Exception {
		// The boxed 16 must match the StringBuffer(int) constructor.
		Stub stub = environment.create("java.lang.StringBuffer", new Object[] { 16 }, true);
		assertTrue(stub.isInstantiated());
		stub.invoke("append", new Object[] { "abc" }, true);
		// charAt(1) on "abc" is 'b'.
		assertEquals('b', stub.invoke("charAt", new Object[] { 1 }, true).getObject());
	}

	@Test
	public void aMissingMethodComesBackAsTheServersException() throws Exception {
		Stub stub = environment.create("java.lang.StringBuffer", null, true);
		// A missing method still completes as DONE, with the NoSuchMethodException as its result.
		MessageHandle handle = stub.invoke("noSuchMethod", null, true);
		assertEquals(MessageHandle.DONE, handle.getStatus());
		assertTrue(handle.getObject() instanceof NoSuchMethodException);
	}

	@Test
	public void aFailedConnectionGivesFailed() throws Exception {
		Stub stub = environment.create("java.lang.StringBuffer", null, true);
		// Closing the stub's socket first makes the invoke fail and marks the stub failed.
		stub.socket.close();
		MessageHandle handle = stub.invoke("toString", null, true);
		assertEquals(MessageHandle.FAILED, handle.getStatus());
		assertTrue(stub.isFailed());
	}

	@Test
	public void anUnknownClassFailsTheCreation() throws Exception {
		Stub stub = environment.create("no.such.Class", null, true);
		assertTrue(stub.isFailed());
		assertTrue(stub.getInstantiationException() instanceof ClassNotFoundException);
	}

	@Test
	public void lookupByClassAndById() throws Exception {
		Stub created = environment.create("java.lang.StringBuilder", null, true);
		created.invoke("append", new Object[] { "x" }, true);
		StubSet set = environment.lookup("StringBuilder");
		assertEquals(1, set.size());
		// A found stub connects on a thread of its own, so the test waits for it to be
		// instantiated.
		Gui.await(() -> set.size() == 1 && ((Stub) set.get(0)).isInstantiated());
		assertEquals("x", ((Stub) set.get(0)).invoke("toString", null, true).getObject());
		assertEquals(0, environment.lookup("NoSuchName").size());

		// No object has id 9999, so the stub fails.
		Stub missing = new Stub(server.listener.thisServer, "StringBuilder", 9999, true);
		assertTrue(missing.isFailed());
	}

	@Test
	public void lookupsLeaveNoSocketOpen() throws Exception {
		long before = Gui.openFiles();
		for (int i = 0; i < 20; i++)
			environment.lookup("NoSuchName");
		// Twenty lookups may leave fewer than 10 more open files once they settle.
		Gui.await(() -> Gui.openFiles() < before + 10);
	}

	@Test
	public void aDroppedClientReleasesItsObject() throws Exception {
		Stub stub = environment.create("java.util.HashMap", null, true);
		int before = skeletons().size();
		stub.socket.close();
		// Dropping the connection must remove its skeleton, and the table's row count must follow
		// the pool.
		Gui.await(() -> skeletons().size() == before - 1);
		Gui.await(() -> server.objectTable.getRowCount() == skeletons().size());
	}

	@Test
	public void numViewsDialogAsksANumber() throws Exception {
		NumViewsDialog dialog = new NumViewsDialog(new Frame());
		Thread filler = Gui.inBackground(() -> {
			Gui.waitFor(NumViewsDialog.class);
			SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		});
		SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
		filler.join();
		// The dialog's default number is "2". pressedButton stays null until a button is pressed.
		assertEquals("2", dialog.numberTextField.getText());
		assertEquals("OK", dialog.pressedButton);

		NumViewsDialog cancelled = new NumViewsDialog(new Frame());
		assertNull(cancelled.pressedButton);
		filler = Gui.inBackground(() -> {
			Gui.waitFor(NumViewsDialog.class);
			SwingUtilities.invokeAndWait(() -> cancelled.JButton1.doClick());
		});
		SwingUtilities.invokeAndWait(() -> cancelled.setVisible(true));
		filler.join();
		assertEquals("Cancel", cancelled.pressedButton);
	}
}
