/*
 * Plays system.mpg in the applet frame for 1.5 s, paints the video panel into an off-screen image,
 * and checks the yellow pixel.
 */
package org.quavinor;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class QuaviNorTest {
  @Test
  public void theAppletFramePlaysTheFile() throws Exception {
    myFrame frame = new myFrame(QuaviNorTest.class.getResourceAsStream("/system.mpg"));
    QuaviNor applet = (QuaviNor) frame.app;
    applet.videoPanel.setSize(96, 64);
    Thread.sleep(1500);
    applet.stop();

    BufferedImage shown = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
    applet.videoPanel.paint(shown.getGraphics());
    int yellow = shown.getRGB(48, 4);
    assertTrue((yellow >> 16 & 0xFF) > 200 && (yellow >> 8 & 0xFF) > 200 && (yellow & 0xFF) < 40);
  }
}
