/*
 * Shows a raw 352x240 RGB image file in a window: File > Open reads the chosen file into one fixed
 * BufferedImage, which the JLabel displays through its ImageIcon, and Help > About shows a
 * message. The menus call back through adapter classes into jMenuFileOpen_actionPerformed and
 * jMenuHelpAbout_actionPerformed.
 */
package ixnoza;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Image visualizer: shows a .raw image as ImageSender sends it, 240 rows of 352 pixels, each
 * pixel's R, G and B bytes in turn.
 */
public class VisualizerFrame extends JFrame
{
  JFileChooser fileChooser = new JFileChooser();
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileOpen = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  /**
   * One image for the whole life of the frame; every opened file overwrites its pixels.
   */
  BufferedImage image = new BufferedImage(352, 240, BufferedImage.TYPE_INT_RGB);
  JLabel imageLabel = new JLabel(new ImageIcon(image));

  public VisualizerFrame()
  {
    try
    {
      // A failure while building the window is only printed, leaving the frame as far as it got.
      jbInit();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.contentPane = (JPanel) getContentPane();
    this.contentPane.setLayout(new BorderLayout());
    this.contentPane.add(this.imageLabel, BorderLayout.CENTER);
    setSize(new Dimension(400, 320));
    setTitle("Image Visualizer");
    this.jMenuFile.setText("File");
    this.jMenuFileOpen.setText("Open");
    this.jMenuFileOpen
        .addActionListener(new VisualizerFrame_jMenuFileOpen_ActionAdapter(this));
    this.jMenuHelp.setText("Help");
    this.jMenuHelpAbout.setText("About");
    this.jMenuHelpAbout
        .addActionListener(new VisualizerFrame_jMenuHelpAbout_ActionAdapter(this));
    this.jMenuFile.add(this.jMenuFileOpen);
    this.jMenuHelp.add(this.jMenuHelpAbout);
    this.jMenuBar1.add(this.jMenuFile);
    this.jMenuBar1.add(this.jMenuHelp);
    setJMenuBar(this.jMenuBar1);
  }

  public void openImage(File file) throws IOException
  {
    // One row: 352 pixels of 3 bytes each.
    byte[] row = new byte[1056];
    try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
    {
      for (int y = 0; y < 240; y++)
      {
        // readFully throws EOFException if the file holds fewer than 240 rows; the rows already
        // read stay in the image. Bytes after the last row are never read.
        in.readFully(row);
        for (int x = 0; x < 352; x++)
          this.image.setRGB(x, y, (row[x * 3] & 0xFF) << 16
              | (row[x * 3 + 1] & 0xFF) << 8 | row[x * 3 + 2] & 0xFF);
      }
    }
    setTitle("Image Visualizer - " + file.getName());
    // The label's icon wraps the same image, so a repaint shows the new pixels.
    this.imageLabel.repaint();
  }

  public void jMenuFileOpen_actionPerformed(ActionEvent e)
  {
    try
    {
      if (this.fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        openImage(this.fileChooser.getSelectedFile());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Any failure of the chooser or the read is both printed and shown in an error dialog.
      JOptionPane.showConfirmDialog(null, ex, "Exception",
          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }
  }

  public void jMenuHelpAbout_actionPerformed(ActionEvent e)
  {
    JOptionPane.showMessageDialog(this,
        "Image Visualizer: shows the .raw images (352x240 RGB) that ImageSender sends",
        "About", JOptionPane.INFORMATION_MESSAGE);
  }

  public static void main(String[] args)
  {
    VisualizerFrame frame = new VisualizerFrame();
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
