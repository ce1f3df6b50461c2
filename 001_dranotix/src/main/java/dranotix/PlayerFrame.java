/*
 * Runs a Swing window that plays an MPEG file into a panel and, once a configuration file has been
 * loaded, sends each kept frame row by row as RGB byte tuples through a SenderQueue. The menu
 * items and toolbar buttons reach the handler methods through small adapter classes. Opening a
 * file makes the nested VideoPanel start an MpegScan over it. setDimension sizes the panel's image
 * ring, and setPixels then converts, shows, sends and paces each frame. The delay and skip fields
 * on the frame are shared: the configuration file and the sliders write them, and setPixels reads
 * them.
 */
package dranotix;

import aurora.appapi.Sender;
import aurora.appapi.SenderQueue;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StreamTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import ixnoza.ImageTuple;

public class PlayerFrame extends JFrame
{
  JFileChooser fileChooser = new JFileChooser();
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JToolBar jToolBar = new JToolBar();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  JButton jButton3 = new JButton();
  ImageIcon image1;
  ImageIcon image2;
  ImageIcon image3;
  BorderLayout borderLayout1 = new BorderLayout();
  JSplitPane jSplitPane = new JSplitPane();
  JPanel controlPanel = new JPanel();
  /**
   * The panel gets a reference to this frame so setPixels can read queue, skipFrames and both
   * delays; other methods cast the field back to VideoPanel to reach open and stop.
   */
  JPanel displayPanel = new PlayerFrame.VideoPanel(this);
  JMenuItem jMenuFileOpenCfg = new JMenuItem();
  JMenuItem jMenuFileOpen = new JMenuItem();
  JSlider interTupleDelaySlider = new JSlider();
  JLabel jLabel1 = new JLabel();
  JSlider interFrameDelaySlider = new JSlider();
  JLabel jLabel2 = new JLabel();

  /**
   * Stays null until openConfigurationFile runs, so frames are only displayed until then;
   * setPixels checks for null before sending.
   */
  SenderQueue queue;
  /**
   * Milliseconds slept after each sent frame, because Thread.sleep takes milliseconds; 0 or less
   * means no pause.
   */
  long interFrameDelay;
  long interTupleDelay;
  /**
   * Only frames whose index is a multiple of skipFrames + 1 are sent and paced: 2 keeps frames 0,
   * 3, 6, and the default 0 keeps every frame.
   */
  int skipFrames;
  /**
   * These are YCbCr-to-RGB coefficients in fixed point, scaled by 65536 (for example 91882 / 65536
   * ≈ 1.402), as makePicture uses them.
   */
  private static final int CR_FAC = 91882;
  /**
   * By the same 65536 scale, this is about 1.772, CR_DIFF_FAC about 0.714 and CB_DIFF_FAC about
   * 0.344.
   */
  private static final int CB_FAC = 116130;
  private static final int CR_DIFF_FAC = 46802;
  private static final int CB_DIFF_FAC = 22554;

  public PlayerFrame()
  {
    // This lets processWindowEvent receive window events.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      // Any failure while building the UI is only printed, so the frame can still appear partly
      // built.
      jbInit();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.jSplitPane.setAlignmentX(100.0F);
    this.jSplitPane.setBorder(BorderFactory.createEtchedBorder());
    this.jSplitPane.setContinuousLayout(false);
    // A zero divider size hides the split bar, so the user cannot drag it.
    this.jSplitPane.setDividerSize(0);
    this.jSplitPane.setLastDividerLocation(150);
    this.displayPanel.setBorder(BorderFactory.createEtchedBorder());
    this.controlPanel.setBorder(null);
    this.jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
    this.jLabel1.setHorizontalTextPosition(SwingConstants.LEFT);
    this.jLabel1.setText("Inter-Tuple Delay");
    this.jLabel2.setText("Inter-Frame Delay");
    this.jToolBar.add(this.jButton1);
    this.jToolBar.add(this.jButton2);
    this.jToolBar.add(this.jButton3);
    this.image1 = new ImageIcon(PlayerFrame.class.getResource("openFile.png"));
    this.image2 = new ImageIcon(PlayerFrame.class.getResource("closeFile.png"));
    this.image3 = new ImageIcon(PlayerFrame.class.getResource("help.png"));

    this.contentPane = (JPanel) getContentPane();
    this.contentPane.setLayout(this.borderLayout1);

    this.contentPane.add(this.jSplitPane, BorderLayout.CENTER);
    this.jSplitPane.add(this.controlPanel, JSplitPane.TOP);
    this.controlPanel.add(this.jLabel2, null);
    this.controlPanel.add(this.interFrameDelaySlider, null);
    this.controlPanel.add(this.jLabel1, null);
    this.controlPanel.add(this.interTupleDelaySlider, null);

    this.jSplitPane.add(this.displayPanel, JSplitPane.BOTTOM);
    setSize(new Dimension(746, 488));
    setTitle("MPEG Player");
    this.jMenuFile.setText("File");
    this.jMenuFileOpenCfg.setText("Open Configuration File");
    this.jMenuFileOpenCfg
        .addActionListener(new PlayerFrame_jMenuFileOpenCfg_ActionAdapter(
            this));
    this.jMenuFileOpen.setText("Open");
    this.jMenuFileOpen
        .addActionListener(new PlayerFrame_jMenuFileOpen_ActionAdapter(this));
    this.jMenuFileExit.setText("Exit");
    this.jMenuFileExit
        .addActionListener(new PlayerFrame_jMenuFileExit_ActionAdapter(this));
    this.jMenuHelp.setText("Help");
    this.jMenuHelpAbout.setText("About");
    this.jMenuHelpAbout
        .addActionListener(new PlayerFrame_jMenuHelpAbout_ActionAdapter(this));
    this.jButton1.setIcon(this.image1);
    this.jButton1.setToolTipText("Open File");
    this.jButton2.setIcon(this.image2);
    this.jButton2.setToolTipText("Close File");
    this.jButton3.setIcon(this.image3);
    this.jButton3.setToolTipText("Help");
    // The Open button shares the menu's adapter, so both take the same file-chooser path.
    this.jButton1.addActionListener(new PlayerFrame_jMenuFileOpen_ActionAdapter(this));
    // Close only stops the scanner; imgBuffer is left alone, so the last frame stays on screen.
    this.jButton2.addActionListener(e -> ((PlayerFrame.VideoPanel) this.displayPanel).stop());
    this.jButton3.addActionListener(new PlayerFrame_jMenuHelpAbout_ActionAdapter(this));
    // Each slider move overwrites the delay that the configuration file set; a default JSlider
    // ranges from 0 to 100.
    this.interFrameDelaySlider.addChangeListener(e -> this.interFrameDelay = this.interFrameDelaySlider.getValue());
    this.interTupleDelaySlider.addChangeListener(e -> this.interTupleDelay = this.interTupleDelaySlider.getValue());
    this.jMenuFile.add(this.jMenuFileOpenCfg);
    this.jMenuFile.addSeparator();
    this.jMenuFile.add(this.jMenuFileOpen);
    this.jMenuFile.addSeparator();
    this.jMenuFile.add(this.jMenuFileExit);
    this.jMenuHelp.add(this.jMenuHelpAbout);
    this.jMenuBar1.add(this.jMenuFile);
    this.jMenuBar1.add(this.jMenuHelp);
    setJMenuBar(this.jMenuBar1);
    this.contentPane.add(this.jToolBar, BorderLayout.NORTH);
    // This is set after every component is added; the control panel gets the first 200 pixels.
    this.jSplitPane.setDividerLocation(200);
  }

  public static void main(String[] args)
  {
    PlayerFrame frame = new PlayerFrame();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  /**
   * The file must list, in order, the host address, port, input box id, inter-frame delay,
   * inter-tuple delay and frames to skip. A null name does nothing.
   */
  public void openConfigurationFile(String fileName) throws Exception
  {
    if (fileName != null)
    {
      FileInputStream is = new FileInputStream(fileName);
      StreamTokenizer tokenizer = new StreamTokenizer(is);
      // Digits and '.' become word characters so the dotted IP address reads as one word in sval.
      // '%' starts a comment that runs to the end of the line.
      tokenizer.ordinaryChars('0', '9');
      tokenizer.wordChars('0', '9');
      tokenizer.wordChars('.', '.');
      tokenizer.commentChar('%');

      tokenizer.nextToken();
      String ip = tokenizer.sval;

      // Once the address has been read, digits go back to being numeric, so the remaining tokens
      // arrive as doubles in nval and are cast down.
      tokenizer.parseNumbers();

      tokenizer.nextToken();
      int portNumber = (int) tokenizer.nval;

      tokenizer.nextToken();
      int inputBoxId = (int) tokenizer.nval;

      System.out.println("server ip address: " + ip + ", port number: "
          + portNumber + ", input box id: " + inputBoxId);

      // The old queue is replaced before the Sender is built, so setPixels starts offering tuples
      // to the new queue.
      this.queue = new SenderQueue(inputBoxId);

      tokenizer.nextToken();
      this.interFrameDelay = (long) tokenizer.nval;

      tokenizer.nextToken();
      this.interTupleDelay = (long) tokenizer.nval;

      tokenizer.nextToken();
      this.skipFrames = (int) tokenizer.nval;
      is.close();
      
      System.out.println("inter-frame delay: " + this.interFrameDelay
          + ", inter-tuple delay: " + this.interTupleDelay
          + ", frames to skip : " + skipFrames);

      // The Sender gets the host, port and a one-element array holding this queue; no reference to
      // it is kept here.
      new Sender(ip, portNumber, new SenderQueue[]
      { this.queue });

      System.out.println("Connected to server...");
    }
  }

  /**
   * The failure is logged here and rethrown, so the menu handler can still show its error dialog.
   */
  void openMpgFile(String fileName) throws Exception
  {
    try
    {
      System.out.println("loading ... " + fileName);
      ((PlayerFrame.VideoPanel) this.displayPanel).open(fileName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
  }

  public void jMenuFileOpenCfg_actionPerformed(ActionEvent e)
  {
    // One chooser serves both dialogs and only its filter is swapped, so the directory last
    // browsed carries over between them.
    this.fileChooser.setFileFilter(new ConfigFileFilter());
    this.fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    try
    {
      // A null button label keeps the chooser's own approve text.
      int retval = this.fileChooser.showDialog(this, null);
      File file = null;
      // On cancel or error, file stays null and nothing is opened.
      if (retval == JFileChooser.APPROVE_OPTION)
      {
        file = this.fileChooser.getSelectedFile();
      }
      if (file != null)
      {
        openConfigurationFile(file.getPath());
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // A DEFAULT_OPTION confirm dialog is used as an error box that shows the exception's text.
      JOptionPane.showConfirmDialog(null, ex, "Exception",
          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }
  }

  public void jMenuFileOpen_actionPerformed(ActionEvent e)
  {
    this.fileChooser.setFileFilter(new MpgFileFilter());
    this.fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    try
    {
      int retval = this.fileChooser.showDialog(this, null);
      File file = null;
      if (retval == JFileChooser.APPROVE_OPTION)
      {
        file = this.fileChooser.getSelectedFile();
      }
      if (file != null)
      {
        openMpgFile(file.getPath());
      }

    }
    catch (Exception ex)
    {

      ex.printStackTrace();
      JOptionPane.showConfirmDialog(null, ex, "Exception",
          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }
  }

  public void jMenuFileExit_actionPerformed(ActionEvent e)
  {
    int reply = JOptionPane.showConfirmDialog(this,
        "Do you really want to exit?", "JFC Application - Exit",
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    // Any answer but Yes keeps the application running.
    if (reply == JOptionPane.YES_OPTION)
      System.exit(0);
  }

  public void jMenuHelpAbout_actionPerformed(ActionEvent e)
  {
    PlayerFrame_AboutBox dlg = new PlayerFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    // This centres the dialog on the frame. For example, a 746-wide frame at x = 100 and a
    // 300-wide dialog give (746 - 300) / 2 + 100 = 323.
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
        (frmSize.height - dlgSize.height) / 2 + loc.y);

    dlg.setModal(true);
    dlg.pack();
    // The dialog is modal, so this call blocks until the about box closes.
    dlg.show();
  }

  protected void processWindowEvent(WindowEvent e)
  {
    // super is not called, so closing never hides the frame by itself; only a Yes in the exit
    // prompt ends the program.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      jMenuFileExit_actionPerformed(null);
  }

  private class ConfigFileFilter extends FileFilter
  {
    public boolean accept(File f)
    {
      // Anything that is not a file, such as a directory, is accepted so the user can browse into
      // it. The extension check is case-sensitive, so "a.CFG" and names without a dot are
      // rejected.
      if (f.isFile())
      {
        String ext = f.getName();
        int index = ext.lastIndexOf('.');
        if (index >= 0)
        {
          ext = ext.substring(index + 1);
          return ext.equals("cfg");
        }
        return false;
      }
      return true;
    }

    public String getDescription()
    {
      return "Configuration Files (*.cfg)";
    }
  }

  private class MpgFileFilter extends FileFilter
  {
    public boolean accept(File f)
    {
      // Accepts the same way as the configuration filter but wants exactly "mpg" after the last
      // dot; non-files pass.
      if (f.isFile())
      {
        String ext = f.getName();
        int index = ext.lastIndexOf('.');
        if (index >= 0)
        {
          ext = ext.substring(index + 1);
          return ext.equals("mpg");
        }
        return false;
      }
      return true;
    }

    public String getDescription()
    {
      return "MPEG Files (*.mpg)"; 
    }
  }

  public static class VideoPanel extends JPanel
  {
    /**
     * Frame size in pixels, set by setDimension; makePicture walks it and paint scales from it.
     */
    private int h;
    private int w;
    private int o_h;
    private int o_w;
    /**
     * The running scanner, or null once stopped.
     */
    public MpegScan M_Scan;
    /**
     * Frames rotate through this many image buffers, indexed by Frame_nr.
     */
    private final int MAXELEMENT;
    BufferedImage[] imageBuffers;
    /**
     * The buffer currently painted and sent; it can lag behind the frame just decoded.
     */
    BufferedImage imgBuffer;
    String fileName;
    private int Frame_nr;
    /**
     * Ring index of the most recent frame whose type is not 3; it is shown when the next such
     * frame arrives.
     */
    private int last_P_or_I;
    /**
     * Frames counted since open; this count drives frame skipping and is written into each tuple.
     */
    int frameIndex;
    private final PlayerFrame playerFrame;

    public VideoPanel(PlayerFrame playerFrame)
    {
      this.playerFrame = playerFrame;
      this.h = 0;
      this.w = 0;
      this.MAXELEMENT = 5;
      this.imageBuffers = new BufferedImage[this.MAXELEMENT];
      this.imgBuffer = null;
      this.Frame_nr = 0;
      this.last_P_or_I = 0;
      this.frameIndex = 0;
    }

    /**
     * Resetting frameIndex restarts the skip pattern and tuple numbering at 0; the ring positions
     * carry over.
     */
    public void open(String fileName) throws Exception
    {
      this.fileName = fileName;
      this.frameIndex = 0;
      start();
    }

    // Converts the Y/Cr/Cb planes to RGB; each chroma sample covers a 2x2
    // block of luminance pixels on two adjacent rows.
    public void makePicture(int[][] Pixels, BufferedImage imgBuffer)
    {
      // lum_idx1 walks an even row and lum_idx2 the odd row under it. size is the chroma sample
      // count w*h/4, each sample giving two pixels on each row.
      int lum_idx1 = 0;
      int lum_idx2 = this.w;
      int size = this.w * this.h >>> 2;
      int[] P0 = Pixels[0];
      int[] P1 = Pixels[1];
      int[] P2 = Pixels[2];
      if (imgBuffer == null)
      {
        return;
      }
      for (int i = 0; i < size; i++)
      {
        int cb = P2[i] - 128;
        int cr = P1[i] - 128;
        int crb_g = cr * CR_DIFF_FAC + cb * CB_DIFF_FAC;
        cb *= CB_FAC;
        cr *= CR_FAC;
        int luminance = P0[lum_idx1] << 16;
        // Red sits in bits 16 to 23. Any bit above means overflow (clamp to 255) or a negative sum
        // (clamp to 0). For example, Y = 200 and Cr = 228 give 13107200 + 9188200 = 22295400,
        // which is over 0xFFFFFF, so red becomes 0xFF0000.
        int red = luminance + cr;
        red = (red & 0xFF000000) == 0 ? red & 0xFF0000
            : red > 0xFF0000 ? 0xFF0000 : 0;
        // Blue is shifted down to bits 0 to 7 and green to bits 8 to 15, so the three can be ORed
        // into one RGB value.
        int blue = luminance + cb >> 16;
        blue = (blue & 0xFFFFFF00) == 0 ? blue : blue > 255 ? 255 : 0;
        int green = luminance - crb_g >> 8;
        green = (green & 0xFFFF0000) == 0 ? green & 0xFF00
            : green > 0xFF00 ? 0xFF00 : 0;
        int x = lum_idx1 % this.w;
        int y = lum_idx1 / this.w;
        // 0xFF000000 is a fully opaque alpha.
        int color = 0xFF000000 + (red | green | blue);
        imgBuffer.setRGB(x, y, color);
        lum_idx1++;

        luminance = P0[lum_idx1] << 16;
        red = luminance + cr;
        red = (red & 0xFF000000) == 0 ? red & 0xFF0000
            : red > 0xFF0000 ? 0xFF0000 : 0;
        blue = luminance + cb >> 16;
        blue = (blue & 0xFFFFFF00) == 0 ? blue : blue > 255 ? 255 : 0;
        green = luminance - crb_g >> 8;
        green = (green & 0xFFFF0000) == 0 ? green & 0xFF00
            : green > 0xFF00 ? 0xFF00 : 0;
        x = lum_idx1 % this.w;
        y = lum_idx1 / this.w;
        color = 0xFF000000 + (red | green | blue);
        imgBuffer.setRGB(x, y, color);
        lum_idx1++;

        luminance = P0[lum_idx2] << 16;
        red = luminance + cr;
        red = (red & 0xFF000000) == 0 ? red & 0xFF0000
            : red > 0xFF0000 ? 0xFF0000 : 0;
        blue = luminance + cb >> 16;
        blue = (blue & 0xFFFFFF00) == 0 ? blue : blue > 255 ? 255 : 0;
        green = luminance - crb_g >> 8;
        green = (green & 0xFFFF0000) == 0 ? green & 0xFF00
            : green > 0xFF00 ? 0xFF00 : 0;
        x = lum_idx2 % this.w;
        y = lum_idx2 / this.w;
        color = 0xFF000000 + (red | green | blue);
        imgBuffer.setRGB(x, y, color);
        lum_idx2++;

        luminance = P0[lum_idx2] << 16;
        red = luminance + cr;
        red = (red & 0xFF000000) == 0 ? red & 0xFF0000
            : red > 0xFF0000 ? 0xFF0000 : 0;
        blue = luminance + cb >> 16;
        blue = (blue & 0xFFFFFF00) == 0 ? blue : blue > 255 ? 255 : 0;
        green = luminance - crb_g >> 8;
        green = (green & 0xFFFF0000) == 0 ? green & 0xFF00
            : green > 0xFF00 ? 0xFF00 : 0;
        x = lum_idx2 % this.w;
        y = lum_idx2 / this.w;
        color = 0xFF000000 + (red | green | blue);
        imgBuffer.setRGB(x, y, color);
        lum_idx2++;

        // After a row pair ends, both indices skip one row, because each has already covered the
        // other's next row. With w = 4, lum_idx1 reaches 4 after two samples and jumps to 8, while
        // lum_idx2 goes from 8 to 12.
        if (lum_idx1 % this.w == 0)
        {
          lum_idx1 += this.w;
          lum_idx2 += this.w;
        }
      }
      repaint();
    }

    public void paint(Graphics g)
    {
      Dimension d = getSize();
      // The background is cleared first. The w by h frame is then stretched over the whole panel.
      super.paint(g);
      if (this.imgBuffer != null)
        g.drawImage(this.imgBuffer, 0, 0, d.width - 1, d.height - 1, 0, 0,
            this.w - 1, this.h - 1, null);
    }

    public void start() throws Exception
    {
      // The previous scanner is stopped first, so at most one scan feeds this panel.
      stop();
      this.M_Scan = new MpegScan(this, new BufferedInputStream(
          new FileInputStream(this.fileName)));
      this.M_Scan.start();
    }

    /**
     * Because this shares the panel lock with setPixels, stop waits for a frame in progress,
     * including its sleeps, to finish.
     */
    public synchronized void stop()
    {
      if (this.M_Scan != null)
      {
        try
        {
          this.M_Scan.stop();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        this.M_Scan = null;
      }
    }

    public void setDimension(int width, int height, int o_width, int o_height)
    {
      // Buffers are reallocated only when the size changes.
      if (this.w != width || this.h != height)
      {
        this.w = width;
        this.h = height;
        for (int i = 0; i < this.MAXELEMENT; i++)
        {
          // ARGB buffers match the opaque alpha that makePicture writes into each pixel.
          this.imageBuffers[i] = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        }

      }
      this.o_w = o_width;
      this.o_h = o_height;
    }

    public synchronized void setPixels(int[][] Pixels, int f_idx, int f_type,
        long pts, int Pic_rate)
    {
      // Each frame is decoded into the next ring slot. A type 3 frame is shown at once; any other
      // type shows the previously held non-3 frame and is held back itself. For example, types 1,
      // 2, 3, 1 in slots 0 to 3 show slots 0, 0, 2, 1.
      makePicture(Pixels, this.imageBuffers[this.Frame_nr]);
      if (f_type == 3)
        this.imgBuffer = this.imageBuffers[this.Frame_nr];
      else
      {
        this.imgBuffer = this.imageBuffers[this.last_P_or_I];
        this.last_P_or_I = this.Frame_nr;
      }
      
      long startTime = System.currentTimeMillis();
      try
      {
        // Skipped frames are still converted and repainted, but they are neither sent nor delayed.
        if (frameIndex % (playerFrame.skipFrames + 1) == 0)
        {
          System.out.print("frame - " + frameIndex + " ");
          for (int i = 0; i < this.imgBuffer.getHeight(); i++)
          {
            // One tuple per image row carries the row index, with three bytes per pixel at k*3 in
            // R, G, B order, taken from the shown buffer.
            ImageTuple t = new ImageTuple(frameIndex, this.frameIndex, i, i);
            for (int k = 0; k < this.imgBuffer.getWidth(); k++)
            {
              int color = this.imgBuffer.getRGB(k, i);
              t.buffer[k * 3] = (byte) (color >> 16);
              t.buffer[k * 3 + 1] = (byte) (color >> 8);
              t.buffer[k * 3 + 2] = (byte) color;
            }
            if (this.playerFrame.queue != null
                && this.playerFrame.queue.isValid())
              this.playerFrame.queue.send(t);
            System.out.print(" " + i);
  
            // Row i goes out no earlier than i * interTupleDelay after the frame began. With a 10
            // ms delay, row 5 waits until at least 50 ms have passed.
            long time = startTime + i * this.playerFrame.interTupleDelay;
            long currentTime = System.currentTimeMillis();
            if (currentTime < time)
            {
              Thread.sleep(time - currentTime);
            }
          }
  
          System.out.println();
          if (this.playerFrame.interFrameDelay > 0)
            Thread.sleep(this.playerFrame.interFrameDelay);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      repaint();
      // Frame_nr wraps at MAXELEMENT, so slot 0 is reused after slot 4.
      this.Frame_nr = (this.Frame_nr + 1) % this.MAXELEMENT;
      this.frameIndex += 1;
    }

  }
}
