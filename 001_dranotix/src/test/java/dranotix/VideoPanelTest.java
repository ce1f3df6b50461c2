/*
 * Plays bundled streams in the player's video panel and checks the colours shown, the switch from
 * one file to another, and stream time beyond the 31-bit range.
 */
package dranotix;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class VideoPanelTest {
  static File resource(String name) throws Exception {
    return new File(VideoPanelTest.class.getResource("/" + name).toURI());
  }

  /**
   * Polls up to 200 rounds of 50 ms for the panel's frame index to reach the count.
   */
  static void awaitFrames(PlayerFrame.VideoPanel panel, int count) throws InterruptedException {
    for (int i = 0; i < 200 && panel.frameIndex < count; i++)
      Thread.sleep(50);
  }

  @Test
  public void playsASystemStreamWithTheRightColours() throws Exception {
    PlayerFrame frame = new PlayerFrame();
    PlayerFrame.VideoPanel panel = (PlayerFrame.VideoPanel) frame.displayPanel;
    panel.open(resource("system.mpg").getPath());
    awaitFrames(panel, 10);
    panel.stop();

    assertTrue(panel.frameIndex >= 10);
    int yellow = panel.imgBuffer.getRGB(48, 4);
    // Yellow is high red and green with low blue; magenta is high red and blue with low green.
    assertTrue((yellow >> 16 & 0xFF) > 200 && (yellow >> 8 & 0xFF) > 200 && (yellow & 0xFF) < 40);
    int magenta = panel.imgBuffer.getRGB(34, 4);
    assertTrue((magenta >> 16 & 0xFF) > 200 && (magenta >> 8 & 0xFF) < 40 && (magenta & 0xFF) > 200);
  }

  @Test
  public void aSecondOpenStopsTheFirst() throws Exception {
    PlayerFrame.VideoPanel panel = (PlayerFrame.VideoPanel) new PlayerFrame().displayPanel;
    panel.open(resource("system.mpg").getPath());
    MpegScan first = panel.M_Scan;
    awaitFrames(panel, 2);
    panel.open(resource("ipb.m1v").getPath());
    awaitFrames(panel, 6);
    panel.stop();
    assertTrue(first != panel.M_Scan && panel.frameIndex >= 6);
  }

  @Test
  public void timeStampsPastTwoToThe31TicksKeepTheStreamTime() throws Exception {
    PlayerFrame.VideoPanel panel = (PlayerFrame.VideoPanel) new PlayerFrame().displayPanel;
    // 30000 s at 90 kHz is 2,700,000,000 ticks, above 2^31 = 2,147,483,648. The stream time, in
    // milliseconds, must still exceed 29,999,000.
    panel.open(resource("late.mpg").getPath()); // starts 30000 s into the stream
    awaitFrames(panel, 3);
    long streamTime = panel.M_Scan.getCurrentTime();
    panel.stop();
    assertTrue(panel.frameIndex >= 3 && streamTime > 29999000);
  }
}
