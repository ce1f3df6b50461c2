package org.quavinor;

import java.util.ArrayDeque;

/** A queue of video packets that lets the decoder run a number of packets behind the scanner. */
public class DelayLine {
  private final int capacity;
  private int length;
  private final ArrayDeque<BufBox> waiting = new ArrayDeque<>();
  private final ArrayDeque<BufBox> recycled = new ArrayDeque<>();

  public DelayLine(int capacity, int length) {
    this.capacity = capacity;
    this.length = length;
  }

  /** a box whose stream holds size bytes, recycled where one is free */
  public BufBox nextBufBox(int size) {
    BufBox bb = recycled.isEmpty() ? new BufBox() : recycled.poll();
    bb.getPis().fill(size);
    return bb;
  }

  public void stuff(BufBox bb) {
    waiting.add(bb);
  }

  public boolean isFull() {
    return waiting.size() >= length;
  }

  /** the oldest box; it is recycled by a later nextBufBox */
  public BufBox yank() {
    BufBox bb = waiting.poll();
    if (recycled.size() < capacity)
      recycled.add(bb);
    return bb;
  }

  public void incLength() {
    if (length < capacity)
      length++;
  }
}
