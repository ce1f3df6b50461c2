/*
 * Drives the player window through Swing. It opens a configuration that sends tuples to a loopback
 * sink, checks failure dialogs, sliders, closing a file, the help box and the exit prompt. Modal
 * dialogs block the thread that opens them, so a second thread finds each dialog by polling the
 * open windows and answers it. Only then can the invokeAndWait in the main test thread return.
 */
package dranotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ixnoza.ImageTuple;
import ixnoza.TupleSink;

public class PlayerFrameTest {
  static File config(String text) throws Exception {
    File file = File.createTempFile("player", ".cfg");
    Files.writeString(file.toPath(), text);
    return file;
  }

  /** the showing window of the given type, or the option pane dialog with the given title */
  static Window showing(Class<?> type, String title) throws Exception {
    // Polls for up to 200 rounds of 50 ms, about 10 s. A non-null title casts the window to
    // JDialog, so a title is only given together with a dialog type.
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows())
        if (window.isShowing() && type.isInstance(window)
            && (title == null || title.equals(((JDialog) window).getTitle())))
          return window;
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type.getSimpleName() + " " + title);
  }

  static void answer(String title, Object value) throws Exception {
    // The option pane is the dialog's first content component. Setting its value on the event
    // thread answers the dialog and closes it.
    JOptionPane pane = (JOptionPane) ((JDialog) showing(JDialog.class, title)).getContentPane().getComponent(0);
    SwingUtilities.invokeAndWait(() -> pane.setValue(value));
  }

  @Test
  public void mainShowsTheWindowWithItsIcons() throws Exception {
    PlayerFrame.main(new String[0]);
    PlayerFrame frame = (PlayerFrame) showing(PlayerFrame.class, null);
    assertEquals("MPEG Player", frame.getTitle());
    assertEquals(16, frame.image1.getIconWidth());
    assertEquals(16, frame.image3.getIconHeight());
    assertEquals(3, frame.jToolBar.getComponentCount());
  }

  @Test
  public void configurationSendsEverySecondFrameRowByRow() throws Exception {
    TupleSink sink = new TupleSink();
    PlayerFrame frame = new PlayerFrame();
    // The configuration has a line that begins with % and then one line naming the sink's address
    // and port, box id 7 and three more numbers.
    frame.openConfigurationFile(config("% Aurora at\n127.0.0.1 " + sink.port() + " 7 0 0 1\n").getPath());
    PlayerFrame.VideoPanel panel = (PlayerFrame.VideoPanel) frame.displayPanel;
    panel.open(VideoPanelTest.resource("system.mpg").getPath());
    VideoPanelTest.awaitFrames(panel, 10);
    panel.stop();
    // Five frames of 64 rows each.
    sink.awaitCount(5 * 64);

    assertTrue(sink.tuples.size() >= 5 * 64);
    assertTrue(sink.boxIds.stream().allMatch(id -> id == 7));
    for (int i = 0; i < sink.tuples.size(); i++) {
      ImageTuple tuple = sink.tuples.get(i);
      // Tuple i is row i % 64 of frame 2·(i / 64), so only every second frame is sent. Tuple 130,
      // for example, is row 2 of frame 4.
      assertEquals(i % 64, tuple.i1);
      assertEquals(2 * (i / 64), tuple.frameId);
    }
    // This is row 4 of frame 8, with three bytes per pixel and red first. Column 48 is compared
    // with the panel's image within 8 levels, for red and for blue.
    ImageTuple row = sink.tuples.get(4 * 64 + 4);
    int pixel = panel.imgBuffer.getRGB(48, 4);
    assertTrue(Math.abs((row.buffer[48 * 3] & 0xFF) - (pixel >> 16 & 0xFF)) < 8);
    assertTrue(Math.abs((row.buffer[48 * 3 + 2] & 0xFF) - (pixel & 0xFF)) < 8);
  }

  @Test
  public void aMissingOrUnreachableConfigurationFails() throws Exception {
    PlayerFrame frame = new PlayerFrame();
    try {
      frame.openConfigurationFile("no-such.cfg");
      fail();
    } catch (FileNotFoundException expected) {
    }

    frame.fileChooser.setSelectedFile(config("127.0.0.1 1 7 0 0 0\n"));
    boolean[] answered = new boolean[1];
    // Port 1 on loopback is expected to refuse the connection. The thread approves the file
    // chooser and then answers the "Exception" dialog that follows.
    Thread error = new Thread(() -> {
      try {
        while (!frame.fileChooser.isShowing())
          Thread.sleep(20);
        SwingUtilities.invokeLater(() -> frame.fileChooser.approveSelection());
        answer("Exception", JOptionPane.OK_OPTION);
        answered[0] = true;
      } catch (Exception e) {
      }
    });
    error.start();
    SwingUtilities.invokeAndWait(() -> frame.jMenuFileOpenCfg.doClick());
    error.join();
    assertTrue(answered[0]);
    // A queue was made but is no longer valid after the failure.
    assertTrue(frame.queue != null && !frame.queue.isValid());
  }

  @Test
  public void slidersSetTheDelays() {
    PlayerFrame frame = new PlayerFrame();
    frame.interFrameDelaySlider.setValue(30);
    frame.interTupleDelaySlider.setValue(7);
    assertEquals(30, frame.interFrameDelay);
    assertEquals(7, frame.interTupleDelay);
  }

  @Test
  public void closeFileStopsTheScan() throws Exception {
    PlayerFrame frame = new PlayerFrame();
    PlayerFrame.VideoPanel panel = (PlayerFrame.VideoPanel) frame.displayPanel;
    panel.open(VideoPanelTest.resource("system.mpg").getPath());
    VideoPanelTest.awaitFrames(panel, 2);
    // Closing must drop the scan. One picture already being decoded may still arrive, so shown + 1
    // is allowed.
    SwingUtilities.invokeAndWait(() -> frame.jButton2.doClick());
    assertNull(panel.M_Scan);
    int shown = panel.frameIndex;
    Thread.sleep(500);
    assertTrue(panel.frameIndex <= shown + 1);
  }

  @Test
  public void helpShowsTheAboutBoxAndExitAsks() throws Exception {
    PlayerFrame frame = new PlayerFrame();
    boolean[] answered = new boolean[2];
    Thread help = new Thread(() -> {
      try {
        PlayerFrame_AboutBox about = (PlayerFrame_AboutBox) showing(PlayerFrame_AboutBox.class, null);
        SwingUtilities.invokeLater(() -> about.okButton.doClick());
        answered[0] = true;
      } catch (Exception e) {
      }
    });
    help.start();
    SwingUtilities.invokeAndWait(() -> frame.jButton3.doClick());
    help.join();

    // Answering NO to the exit prompt must leave the frame displayable.
    Thread exit = new Thread(() -> {
      try {
        answer("JFC Application - Exit", JOptionPane.NO_OPTION);
        answered[1] = true;
      } catch (Exception e) {
      }
    });
    exit.start();
    SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    exit.join();
    assertTrue(answered[0] && answered[1] && frame.isDisplayable());
  }
}
