/*
 * Reads up to 100 raw image files from ./images and sends each one to the server as 240 ImageTuple
 * rows through a single SenderQueue. main parses the arguments, connects the Sender over that
 * queue, then reads each chosen file row by row, sending every row in order and pacing rows and
 * files with optional sleeps.
 */
package ixnoza;

import aurora.appapi.Sender;
import aurora.appapi.SenderQueue;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

/** sends a bunch of images */
public class ImageSender {
    
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("ixnoza.ImageSender [server ip] [socket port number] [output box id] [optional: frameDelay ms] [optional: # frames to skip]");
            return;
        }
        // args[2] is the output box id, args[3] the pause after each file, args[4] the per-tuple
        // delay and args[5] the number of files to skip.
        final SenderQueue queue = new SenderQueue(Integer.parseInt(args[2]));
        long frameDelay = 0;
        if (args.length > 3) frameDelay = Integer.parseInt(args[3]);
        long tupleDelay = 0;
        if (args.length > 4) tupleDelay = Integer.parseInt(args[4]);
        int skipFrames = 0;
        if (args.length > 5) skipFrames = Integer.parseInt(args[5]);

        Sender sender = new Sender(args[0], Integer.parseInt(args[1]), new SenderQueue[]{queue});
        System.out.println("Connected to server...");
        // The step is skipFrames + 1, so with 1 skipped j runs 0, 2, 4 and files 1.raw, 3.raw,
        // 5.raw are sent.
        for (int j = 0; j < 100; j += skipFrames + 1) {
            final String fileName = new StringBuffer(".").append(File.separator).append("images").append(File.separator).append(j+1).append(".raw").toString();
            System.out.println(fileName + " -");
            FileInputStream fIn = new FileInputStream(fileName);
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < 240; i++) {
                ImageTuple t = new ImageTuple(j, j, i, i);
                if (fIn.readNBytes(t.buffer, 0, t.buffer.length) < t.buffer.length)
                    throw new EOFException(fileName + " ends before row " + i);
                queue.send(t);
                System.out.print(" " + i);
                // try to introduce delay.. right now, will delay by tupleDelay every tuple
                long time = startTime + i*tupleDelay;
                // Tuple i is due at startTime + i*tupleDelay, so with tupleDelay 10 tuple 5 waits
                // until 50 ms after the file was opened.
                long currentTime = System.currentTimeMillis();
                if (currentTime < time) {
                    Thread.sleep(time - currentTime);
                }
            }
            fIn.close();
            System.out.println();
            System.out.println();
            if (frameDelay > 0) Thread.sleep(frameDelay);
        }
        
    }
}
