package org.quavinor.audio.player;

import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.quavinor.io_tool;
import org.quavinor.semaphor;

/**
 * MPEG audio player: decodes the audio packets that the scanner hands over through the io_tool
 * and keeps the sound until play() sends it, and all that follows, to the sound device.
 */
public class Player implements Runnable {
  /** sound kept before play() that lets the scanner start the pictures, in ms */
  private static final int STOKED_MS = 100;

  private final io_tool stream;
  private semaphor sem;
  private final LinkedBlockingQueue<byte[]> sound = new LinkedBlockingQueue<>();
  private volatile AudioFormat format;
  private volatile long keptBytes;
  private Thread decoder;
  private Thread output;
  private volatile boolean stopped;

  public Player(io_tool stream) {
    this.stream = stream;
  }

  public void start() {
    sem = stream.getSemaphor();
    decoder = new Thread(this, "Audio");
    decoder.start();
  }

  public void run() {
    try {
      Bitstream bitstream = new Bitstream(stream);
      Decoder decoder = new Decoder();
      Header header;
      while (!stopped && (header = bitstream.readFrame()) != null) {
        SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
        bitstream.closeFrame();
        if (format == null)
          format = new AudioFormat(samples.getSampleFrequency(), 16, samples.getChannelCount(), true, false);
        short[] buffer = samples.getBuffer();
        byte[] bytes = new byte[samples.getBufferLength() * 2];
        for (int i = 0; i < bytes.length / 2; i++) {
          bytes[2 * i] = (byte) buffer[i];
          bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
        }
        keptBytes += bytes.length;
        sound.put(bytes);
      }
    } catch (Exception e) {
      if (!stopped)
        System.out.println("Player: audio decoding ended: " + e);
    }
    sem.buhBye0();
  }

  /** true once enough sound is kept to start */
  public boolean isStoked() {
    return format != null && keptBytes * 1000 >= STOKED_MS * (long) format.getFrameSize() * (long) format.getFrameRate();
  }

  /** sends the kept sound, and all that follows, to the sound device */
  public synchronized void play() {
    if (decoder == null || output != null)
      return;
    output = new Thread(this::output, "Audio output");
    output.start();
  }

  private void output() {
    SourceDataLine line = null;
    try {
      byte[] bytes = sound.take();
      try {
        line = AudioSystem.getSourceDataLine(format);
        line.open(format);
        line.start();
      } catch (Exception e) {
        System.out.println("Player: no sound device, playing without sound (" + e + ")");
        line = null;
      }
      while (!stopped) {
        if (line != null)
          line.write(bytes, 0, bytes.length);
        bytes = sound.take();
      }
    } catch (InterruptedException e) {
    } finally {
      if (line != null)
        line.close();
    }
  }

  public void stop() {
    stopped = true;
    if (output != null)
      output.interrupt();
  }
}
