package org.quavinor;

import java.io.ByteArrayInputStream;

/** One buffered packet of the video stream and its time stamp. */
public class BufBox {
  private final Pis pis = new Pis();
  private long pts = -1;

  public Pis getPis() { return pis; }
  public void setPts(long pts) { this.pts = pts; }
  public long getPts() { return pts; }

  /** A byte-array input stream whose array is reused for the next packet. */
  public static class Pis extends ByteArrayInputStream {
    Pis() {
      super(new byte[0]);
    }

    public byte[] getBuf() {
      return buf;
    }

    void fill(int size) {
      if (buf.length < size)
        buf = new byte[size];
      pos = 0;
      mark = 0;
      count = size;
    }
  }
}
