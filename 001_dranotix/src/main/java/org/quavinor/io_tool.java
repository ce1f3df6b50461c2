package org.quavinor;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream that the scanner and the decoders share: bit reading (most significant bit first)
 * over a look-ahead, byte reading, and the packet hand-over between the scanner and a decoder.
 * Once the scanner has called set_rest_bytes, a decoder may take only that many more bytes from
 * the stream; when it needs one more it sets its unused bits aside, gives control back through
 * the current semaphor (toggle0), and on return puts them in front of what the scanner left in
 * the look-ahead.
 */
public class io_tool extends InputStream {
  private InputStream stream;
  private semaphor sem;
  private long pts = -1;

  /** look-ahead: the low nbits bits of bits, the next bit highest */
  private long bits;
  private int nbits;
  /** zero bits added past the end of the stream */
  private int padding;

  /** bytes the scanner had in its look-ahead when it handed a packet over */
  private byte[] pushback = new byte[0];
  private int pushPos;

  /** the scanner (the thread that sets the rest); null while the stream is unlimited */
  private Thread scanner;
  private int rest;

  public io_tool(InputStream s) {
    stream = s;
  }

  public InputStream getStream() { return stream; }
  public void setStream(InputStream s) { stream = s; }
  public void setSemaphor(semaphor s) { sem = s; }
  public semaphor getSemaphor() { return sem; }
  public void setPts(long ms) { pts = ms; }

  /** The time stamp of the data handed over, once: -1 after it has been taken. */
  public long getPts() {
    long p = pts;
    pts = -1;
    return p;
  }

  public void set_rest_bytes(int n) {
    scanner = Thread.currentThread();
    rest = n;
  }

  /** whole bytes held in the look-ahead */
  public int get_read_bytes() {
    return (nbits - padding) / 8;
  }

  private boolean limited() {
    return scanner != null && Thread.currentThread() != scanner;
  }

  /** the next byte of the stream, or -1 at its end; a decoder waits here for the next packet */
  private int nextByte() throws InterruptedException {
    while (true) {
      if (pushPos < pushback.length)
        return pushback[pushPos++] & 0xFF;
      if (!limited() || rest > 0) {
        int b;
        try {
          b = stream.read();
        } catch (IOException e) {
          b = -1;
        }
        if (b >= 0 && limited())
          rest--;
        return b;
      }
      handOver();
    }
  }

  private void handOver() throws InterruptedException {
    long savedBits = bits;
    int savedCount = nbits;
    bits = 0;
    nbits = 0;
    sem.toggle0();
    pushback = new byte[nbits / 8];
    for (int i = 0; i < pushback.length; i++)
      pushback[i] = (byte) (bits >>> (nbits - 8 * (i + 1)));
    pushPos = 0;
    bits = savedBits;
    nbits = savedCount;
    padding = 0;
  }

  private void ensure(int n) throws InterruptedException {
    while (nbits < n) {
      int b = nextByte();
      if (b < 0) {
        b = 0;
        padding += 8;
      }
      bits = bits << 8 | b;
      nbits += 8;
    }
  }

  /** the next n bits (n up to 32) without consuming them */
  public int show_bits(int n) throws InterruptedException {
    ensure(n);
    return (int) ((bits >>> (nbits - n)) & ((1L << n) - 1));
  }

  public int get_bits(int n) throws InterruptedException {
    int value = show_bits(n);
    nbits -= n;
    if (padding > nbits)
      padding = nbits;
    return value;
  }

  public boolean next_bits(int value, int n) throws InterruptedException {
    return show_bits(n) == value;
  }

  public void skip_bits(int n) throws InterruptedException {
    get_bits(n);
  }

  /** byte-align, then skip to the next 0x000001 */
  public void next_start_code() throws InterruptedException {
    get_bits(nbits % 8);
    while (!is_eof() && !next_bits(1, 24))
      skip_bits(8);
  }

  public boolean is_eof() throws InterruptedException {
    ensure(8);
    return nbits == padding;
  }

  public int read() throws IOException {
    try {
      if (nbits - padding >= 8)
        return get_bits(8);
      return nextByte();
    } catch (InterruptedException e) {
      return -1;
    }
  }

  public int read(byte[] buf, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    int b = read();
    if (b < 0)
      return -1;
    buf[off] = (byte) b;
    int count = 1;
    while (count < len && nbits - padding >= 8)
      buf[off + count++] = (byte) read();
    while (count < len && pushPos < pushback.length)
      buf[off + count++] = pushback[pushPos++];
    if (count < len && (!limited() || rest > 0)) {
      int n = stream.read(buf, off + count, limited() ? Math.min(len - count, rest) : len - count);
      if (n > 0) {
        count += n;
        if (limited())
          rest -= n;
      }
    }
    return count;
  }

  public long skip(long n) {
    long skipped = 0;
    try {
      while (skipped < n && read() >= 0)
        skipped++;
    } catch (IOException e) {
    }
    return skipped;
  }
}
