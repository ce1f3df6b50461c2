package org.quavinor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import dranotix.MpegScan;
import dranotix.PlayerFrame;

/**
 * The MPEG player as an applet: plays an MPEG stream in the frame it is given, through the same
 * video panel, scanner and decoders as the MPEG Player.
 */
public class QuaviNor extends Applet {
  private final InputStream stream;
  private final Frame frame;
  PlayerFrame.VideoPanel videoPanel;

  public QuaviNor(InputStream stream, Frame frame) {
    this.stream = stream;
    this.frame = frame;
  }

  public void init() {
    videoPanel = new PlayerFrame.VideoPanel(new PlayerFrame());
    setLayout(new BorderLayout());
    add(videoPanel, BorderLayout.CENTER);
    frame.add(this, BorderLayout.CENTER);
  }

  public void start() {
    videoPanel.M_Scan = new MpegScan(videoPanel, new BufferedInputStream(stream));
    videoPanel.M_Scan.start();
  }

  public void stop() {
    videoPanel.stop();
  }

  /** Plays the file named: QuaviNor file.mpg */
  public static void main(String[] args) throws Exception {
    myFrame frame = new myFrame(new FileInputStream(args[0]));
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        System.exit(0);
      }
    });
    frame.setSize(400, 320);
    frame.setVisible(true);
  }
}
