/*
 * Writes two raw images into an images directory, runs ImageSender against a loopback sink, and
 * checks how rows are split into tuples and numbered. It also checks the usage text for too few
 * arguments.
 */
package ixnoza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ImageSenderTest {
  static byte[] image(int seed) {
    // 240 rows of 1056 bytes, that is 352 pixels of three bytes each.
    byte[] bytes = new byte[240 * 1056];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) (i * 7 + seed);
    return bytes;
  }

  @Test
  public void sendsEveryStrideImageAsOneTuplePerRow() throws Exception {
    File images = new File("images");
    images.mkdirs();
    Files.write(new File(images, "1.raw").toPath(), image(1));
    Files.write(new File(images, "100.raw").toPath(), image(100));
    TupleSink sink = new TupleSink();

    ImageSender.main(new String[] { "127.0.0.1", "" + sink.port(), "7", "0", "0", "98" });
    sink.awaitCount(480);

    // 480 tuples are two images of 240 rows. Tuple 245 is row 5 of the second image, which goes
    // out with frame id 99; 1.raw goes out with frame id 0.
    assertEquals(480, sink.tuples.size());
    assertTrue(sink.boxIds.stream().allMatch(id -> id == 7));
    ImageTuple row = sink.tuples.get(240 + 5);
    assertEquals(99, row.frameId);
    assertEquals(5, row.i1);
    assertArrayEquals(Arrays.copyOfRange(image(100), 5 * 1056, 6 * 1056), row.buffer);
    assertEquals(0, sink.tuples.get(239).frameId);
  }

  @Test
  public void fewerThanThreeArgumentsPrintsUsage() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      ImageSender.main(new String[] { "127.0.0.1", "1" });
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().startsWith("ixnoza.ImageSender [server ip]"));
  }
}
