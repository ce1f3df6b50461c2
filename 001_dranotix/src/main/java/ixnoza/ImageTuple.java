package ixnoza;

import aurora.appapi.Tuple;

/** describes an Image tuple.
 * Simple example of how to write an extension of a "Tuple" class.
 */
public class ImageTuple extends Tuple {

    /**
     * ImageSender fills both time and frameId with the frame index.
     */
    public int time;
    
    // index of the image file this tuple belongs to
    public int frameId;
    
    // image slice indices within the frame
    public int i1, i2;

    // 1056 = 32x33
    public byte[] buffer = new byte[1056];

    public ImageTuple() {
    }
    
    public ImageTuple(int time, int frameId, int i1, int i2) {
        this.time = time;
        this.frameId = frameId;
        this.i1 = i1;
        this.i2 = i2;
    }
    /** override Tuple's toString() method */
    public String toString() {
        // Every byte of the buffer is printed in brackets, so one tuple yields 1056 bracketed
        // values.
        String s = new StringBuffer("(").append(time).append(", ").append(frameId).append(", ").append(i1).append(", ").append(i2).append(", ").toString();
        for (int i = 0; i < buffer.length; i++) {
            s += new StringBuffer("[").append(buffer[i]).append("]");
        }
        s += "): ";
        return s;
    }
    
}
