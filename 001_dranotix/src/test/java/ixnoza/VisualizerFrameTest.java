/*
 * Opens a raw 352x240 RGB file through the visualizer's file chooser and checks that one set pixel
 * appears with its colour.
 */
package ixnoza;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class VisualizerFrameTest {
  @Test
  public void openShowsTheRawImage() throws Exception {
    byte[] bytes = new byte[240 * 1056];
    // Pixel (x 20, y 10) starts at byte (10·352 + 20)·3 = 10620.
    int pixel = (10 * 352 + 20) * 3;
    bytes[pixel] = (byte) 200;
    bytes[pixel + 1] = 100;
    bytes[pixel + 2] = 50;
    File file = File.createTempFile("image", ".raw");
    Files.write(file.toPath(), bytes);

    VisualizerFrame frame = new VisualizerFrame();
    frame.fileChooser.setSelectedFile(file);
    new Thread(() -> {
      try {
        while (!frame.fileChooser.isShowing())
          Thread.sleep(20);
        SwingUtilities.invokeLater(() -> frame.fileChooser.approveSelection());
      } catch (InterruptedException e) {
      }
    }).start();
    // The chooser is modal, so the helper thread approves it while doClick waits.
    SwingUtilities.invokeAndWait(() -> frame.jMenuFileOpen.doClick());

    // 200, 100, 50 is 0xC86432. The pixel next to it stays black.
    assertEquals(0xC86432, frame.image.getRGB(20, 10) & 0xFFFFFF);
    assertEquals(0, frame.image.getRGB(21, 10) & 0xFFFFFF);
  }
}
