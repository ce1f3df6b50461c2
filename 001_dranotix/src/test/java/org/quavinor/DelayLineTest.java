/*
 * Checks DelayLine's order, its fill rule, how its length grows and how it reuses boxes.
 */
package org.quavinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DelayLineTest {
  @Test
  public void yieldsInOrderOnceFullAndGrowsUpToItsCapacity() {
    DelayLine line = new DelayLine(3, 1);
    BufBox first = line.nextBufBox(10);
    assertEquals(10, first.getPis().available());
    first.setPts(40);
    line.stuff(first);
    // After one incLength the line is full at two boxes, not before.
    line.incLength();
    assertFalse(line.isFull());
    BufBox second = line.nextBufBox(5);
    line.stuff(second);
    assertTrue(line.isFull());
    assertSame(first, line.yank());
    assertEquals(40, first.getPts());

    line.incLength();
    // The second incLength must not raise the length above 3. Two more stuffs make three boxes,
    // and yank returns the oldest one left.
    line.incLength(); // past the capacity of 3
    line.stuff(line.nextBufBox(4));
    line.stuff(line.nextBufBox(4));
    assertTrue(line.isFull());
    assertSame(second, line.yank());
  }

  @Test
  public void aRecycledBoxHoldsTheNewSize() {
    DelayLine line = new DelayLine(2, 1);
    BufBox box = line.nextBufBox(100);
    line.stuff(box);
    line.yank();
    // The yanked box comes back at the smaller size of 3, with a buffer at least that large.
    BufBox again = line.nextBufBox(3);
    assertSame(box, again);
    assertEquals(3, again.getPis().available());
    assertTrue(again.getPis().getBuf().length >= 3);
  }
}
