package org.quavinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class io_toolTest {
  @Test
  public void bitReadingMostSignificantFirst() throws Exception {
    io_tool stream = new io_tool(new ByteArrayInputStream(new byte[] { 0x12, 0x00, 0x00, 0x01, (byte) 0xB3, 0x7F }));
    assertEquals(0x1, stream.get_bits(4));
    stream.next_start_code();
    assertTrue(stream.next_bits(0x1B3, 32));
    assertEquals(4, stream.get_read_bytes());
    assertEquals(0x000001B3, stream.get_bits(32));
    assertEquals(0, stream.get_read_bytes());
    assertEquals(0x7F, stream.read());
    assertTrue(stream.is_eof());
    assertEquals(-1, stream.read());
  }

  /**
   * The scanner hands a decoder two packets with a header between them: the decoder's half byte
   * survives the toggle, and the payload byte the scanner had peeked reaches the decoder.
   */
  @Test
  public void decoderBitsSurviveTheHandOverBetweenPackets() throws Exception {
    byte[] bytes = { (byte) 0xAB, (byte) 0xCD, (byte) 0x99, (byte) 0x88, (byte) 0xEF, 0x01, 0x55 };
    io_tool stream = new io_tool(new ByteArrayInputStream(bytes));
    semaphor sem = new semaphor();
    int[] decoded = new int[4];
    stream.set_rest_bytes(0);
    stream.setSemaphor(sem);
    Thread decoder = new Thread(() -> {
      try {
        decoded[0] = stream.get_bits(4);
        decoded[1] = stream.get_bits(8);
        decoded[2] = stream.get_bits(8); // crosses into the second packet
        decoded[3] = stream.get_bits(12);
        stream.get_bits(8); // waits for a third packet
      } catch (InterruptedException e) {
      }
    });
    decoder.start();
    sem.waitStartup();
    stream.set_rest_bytes(2);
    sem.toggle1();

    assertEquals(0x99, stream.get_bits(8));
    assertEquals(0x88, stream.get_bits(8));
    assertTrue(stream.next_bits(0xEF, 8));
    stream.set_rest_bytes(2 - stream.get_read_bytes());
    sem.toggle1();

    assertEquals(0x55, stream.get_bits(8)); // the scanner's own read does not wait
    assertTrue(stream.is_eof());
    sem.stop();
    decoder.join();
    assertEquals(0xA, decoded[0]);
    assertEquals(0xBC, decoded[1]);
    assertEquals(0xDE, decoded[2]);
    assertEquals(0xF01, decoded[3]);
    assertFalse(decoder.isAlive());
  }
}
