/*
 * Checks MPEG-1 video decoding end to end: a scanner plays a bundled stream into a recording
 * panel, and the test then compares the recorded pictures with a gzipped raw reference decode. The
 * panel turns the pictures from the order they are decoded in into the order they are shown in.
 * The checks cover picture types, picture counts and a luminance PSNR floor of 40 dB.
 */
package dranotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/** Decodes small MPEG-1 files and compares the pictures with ffmpeg's decode of them. */
public class MpegVideoTest {
  /** A panel that keeps each picture in display order, as the real panel orders them. */
  static class RecordingPanel extends PlayerFrame.VideoPanel {
    final List<int[]> types = new ArrayList<>();
    final List<int[][]> shown = new ArrayList<>();
    int[][] held;
    int width;

    RecordingPanel() {
      super(null);
    }

    public void setDimension(int w, int h, int o_w, int o_h) {
      width = w;
    }

    /**
     * Type 3 pictures are recorded at once. Any other type is held back, and the picture it
     * replaces is recorded then. For I, P, B, P, B, P, B this records I, B, P, B, P, B, and the
     * last P waits to be flushed.
     */
    public synchronized void setPixels(int[][] pixels, int f_idx, int f_type, long pts, int rate) {
      types.add(new int[] { f_type });
      // Copies all three planes, so the recording does not depend on whether the caller reuses its
      // arrays.
      int[][] copy = { pixels[0].clone(), pixels[1].clone(), pixels[2].clone() };
      if (f_type == 3)
        shown.add(copy);
      else {
        if (held != null)
          shown.add(held);
        held = copy;
      }
      notifyAll();
    }

    /**
     * Waits up to 100 rounds of 100 ms for the count of pictures, then flushes the held picture as
     * the last one shown.
     */
    synchronized void awaitPictures(int count) throws InterruptedException {
      for (int i = 0; i < 100 && types.size() < count; i++)
        wait(100);
      shown.add(held);
    }
  }

  static RecordingPanel play(String resource, int pictures) throws Exception {
    RecordingPanel panel = new RecordingPanel();
    panel.M_Scan = new MpegScan(panel, new BufferedInputStream(MpegVideoTest.class.getResourceAsStream("/" + resource)));
    panel.M_Scan.start();
    panel.awaitPictures(pictures);
    panel.M_Scan.stop();
    return panel;
  }

  /** the lowest luminance PSNR of the shown pictures against ffmpeg's decode */
  static double lowestPsnr(RecordingPanel panel, String resource) throws Exception {
    byte[] reference;
    try (InputStream in = new GZIPInputStream(MpegVideoTest.class.getResourceAsStream("/" + resource + ".yuv.gz"))) {
      reference = in.readAllBytes();
    }
    int lumaSize = panel.shown.get(0)[0].length;
    // Reference frames are planar 4:2:0, with luma followed by two quarter-size chroma planes. A
    // 352x240 picture has 84480 luma bytes in a 126720-byte frame.
    int frameSize = lumaSize * 3 / 2;
    double lowest = Double.MAX_VALUE;
    for (int f = 0; f < panel.shown.size(); f++) {
      int[] luma = panel.shown.get(f)[0];
      double error = 0;
      for (int i = 0; i < lumaSize; i++) {
        int d = luma[i] - (reference[f * frameSize + i] & 0xFF);
        error += d * d;
      }
      // PSNR is 10·log10(255²·N / squared error). The max with 1 keeps an exact match finite: zero
      // error over 6144 pixels gives about 86 dB.
      lowest = Math.min(lowest, 10 * Math.log10(255.0 * 255 * lumaSize / Math.max(error, 1)));
    }
    return lowest;
  }

  @Test
  public void bareStreamWithBPicturesBetweenPPictures() throws Exception {
    RecordingPanel panel = play("ipb.m1v", 7);
    int[][] types = panel.types.toArray(new int[0][]);
    // The types come in decode order, and the flush adds the final held P, which gives 7 shown
    // pictures.
    assertArrayEquals(new int[][] { { 1 }, { 2 }, { 3 }, { 2 }, { 3 }, { 2 }, { 3 } }, types);
    assertEquals(7, panel.shown.size());
    assertTrue(lowestPsnr(panel, "ipb.m1v") > 40);
  }

  @Test
  public void escapeCodedLevelsAtTheLowestQuantiser() throws Exception {
    RecordingPanel panel = play("lowq.m1v", 3);
    assertEquals(3, panel.shown.size());
    assertTrue(lowestPsnr(panel, "lowq.m1v") > 40);
  }

  @Test
  public void systemStreamPicturesMatchAcrossPackets() throws Exception {
    RecordingPanel panel = play("system.mpg", 15);
    assertTrue(panel.types.size() >= 15);
    assertTrue(lowestPsnr(panel, "system.mpg") > 40);
  }
}
