/*
 * Builds the Swing window for one server: a null-layout panel with fixed-position tables for this
 * server, its peer servers and the objects it holds, plus a memory monitor and a statistics panel,
 * under File, Set Peer and Help menus. The constructor lays everything out and wires two inner
 * listener classes. It ends by handing the object pool, both tables' server vectors and two of the
 * tables to a Listener. Closing the window and the Exit item both go through exitApplication,
 * which asks for confirmation, while Set Peer delegates to the Listener.
 */
package brown.edu.cosmos;

import com.symantec.itools.javax.swing.borders.TitledBorder;
import com.symantec.itools.javax.swing.icons.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class Server extends JFrame{
  
  Listener listener;

  public Server(){

    // The field initializers below run before this body, so every component used here already
    // exists even though the fields are declared after the constructor.
    setJMenuBar(JMenuBar1);
    
    setTitle("Cosmos Server");
    // Closing the window does nothing by itself: SymWindow catches the close and exitApplication
    // decides, so answering No leaves the server running.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout(0,0));
    setSize(843,499);
    setVisible(false);
    // If the relative URL cannot be formed, the exception is ignored and construction goes on,
    // with the About item still given this icon object.
    try {
      aboutIcon.setImageLocation(symantec.itools.net.RelativeURL.getURL("images/about.gif"));
    } catch(java.net.MalformedURLException e) {
    }
    JPanel2.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    getContentPane().add(BorderLayout.NORTH, JPanel2);
    
    // With a null layout, each child below is placed only by its setBounds rectangle, so nothing
    // reflows when the frame is resized, and moving a panel means editing those pixel numbers.
    JPanel1.setLayout(null);
    getContentPane().add(BorderLayout.CENTER, JPanel1);
    
    JScrollPane1.setBorder(peerServersBorder);
    JPanel1.add(JScrollPane1);
    JScrollPane1.setBounds(12,96,396,398);
    
    JScrollPane1.getViewport().add(peerServerTable);
    peerServerTable.setBounds(0,0,384,371);
    JScrollPane2.setBorder(objectsBorder);
    JPanel1.add(JScrollPane2);
    JScrollPane2.setBounds(420,144,410,349);
    JScrollPane2.getViewport().add(objectTable);
    objectTable.setBounds(0,0,540,322);
    memoryMonitor1.setBorder(memoryMonitorBorder);
    memoryMonitor1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    JPanel1.add(memoryMonitor1);
    memoryMonitor1.setBounds(420,12,168,120);
    statsPanel.setBorder(statsBorder);
    statsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    JPanel1.add(statsPanel);
    statsPanel.setBounds(600,12,230,120);
    JScrollPane3.setBorder(thisServerBorder);
    JPanel1.add(JScrollPane3);
    JScrollPane3.setBounds(12,12,396,72);
    JScrollPane3.getViewport().add(thisServerTable);
    thisServerTable.setBounds(0,0,384,45);
    fileMenu.setText("File");
    fileMenu.setActionCommand("File");
    fileMenu.setBorderPainted(false);
    fileMenu.setMnemonic(KeyEvent.VK_F);
    JMenuBar1.add(fileMenu);
    exitItem.setText("Exit");
    exitItem.setActionCommand("Exit");
    exitItem.setBorderPainted(false);
    exitItem.setMnemonic(KeyEvent.VK_X);
    fileMenu.add(exitItem);
    JMenu1.setText("Set Peer");
    JMenu1.setActionCommand("Set Peer");
    JMenu1.setBorderPainted(false);
    JMenu1.setMnemonic(KeyEvent.VK_P);
    JMenuBar1.add(JMenu1);
    JMenuItem1.setText("Set Other Server as Peer");
    JMenuItem1.setActionCommand("Set Other Server as Peer");
    JMenuItem1.setBorderPainted(false);
    JMenuItem1.setMnemonic(KeyEvent.VK_P);
    JMenu1.add(JMenuItem1);
    helpMenu.setText("Help");
    helpMenu.setActionCommand("Help");
    helpMenu.setBorderPainted(false);
    helpMenu.setMnemonic(KeyEvent.VK_H);
    JMenuBar1.add(helpMenu);
    aboutItem.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
    aboutItem.setText("About...");
    aboutItem.setActionCommand("About...");
    aboutItem.setBorderPainted(false);
    aboutItem.setMnemonic(KeyEvent.VK_A);
    helpMenu.add(aboutItem);
    peerServersBorder.setTitle("Peer Servers");
    objectsBorder.setTitle("Objects This Server has");
    memoryMonitorBorder.setTitle("Memory Monitor");
    thisServerBorder.setTitle("This Server");
    statsBorder.setTitle("Statistics");
    aboutItem.setIcon(aboutIcon);
    // Both listeners dispatch by comparing event sources with this frame and these exact menu item
    // instances.
    SymWindow aSymWindow = new SymWindow();
    this.addWindowListener(aSymWindow);
    SymAction lSymAction = new SymAction();
    exitItem.addActionListener(lSymAction);
    aboutItem.addActionListener(lSymAction);
    JMenuItem1.addActionListener(lSymAction);
 
    // The Listener is given the very collection objects the tables read, not values taken from
    // them, along with the peer and object tables themselves.
    listener = new Listener
      (objectTable.getDataModel().objectPool,
       thisServerTable.dataModel.servers, peerServerTable.dataModel.servers,
       peerServerTable,         objectTable);
  }
  
  
  public Server(String sTitle){
    this();
    setTitle(sTitle);
  }
  
  /**
   * Shared main method.
   */
  static public void main(String args[]){
    // Any Throwable raised during construction, Errors included, is printed, and the process exits
    // with status 1.
    try {
      //Create a new instance of our application's frame, and make it visible.
      (new Server()).setVisible(true);
    } catch (Throwable t) {
      t.printStackTrace();
      //Ensure the application exits with an error condition.
      System.exit(1);
    }
  }
  
  /**
   * Adjust the frame size when frame decorations such as borders are visible
   */
  public void addNotify(){
    // The size is captured before super.addNotify creates the native peer, so the 843 by 499 set
    // in the constructor is treated as the content area. The frame then grows by the insets and
    // the menu bar height. With insets of 4 left, 4 right, 23 top and 4 bottom and a 20 pixel menu
    // bar, it becomes 851 by 546.
    Dimension d = getSize();
    super.addNotify();
    // The flag makes the adjustment happen only once, because addNotify runs again if the frame
    // becomes undisplayable and is then shown.
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    JMenuBar jmb = getRootPane().getJMenuBar();
    int nHeight = 0;
    if (jmb != null) {
      nHeight += jmb.getPreferredSize().height;
    }
    Insets insets = getInsets();
    setSize(insets.left + insets.right + d.width,
	    insets.top + insets.bottom + d.height + nHeight);
  }
  
  /**
   * Used by addNotify to check if the frame size has already 
   * been adjusted for native peers.
   */
  boolean frameSizeAdjusted = false;
  ImageIcon aboutIcon = new ImageIcon();
  JPanel JPanel2 = new JPanel();
  JPanel JPanel1 = new JPanel();
  JScrollPane JScrollPane1 = new JScrollPane();
  JScrollPane JScrollPane2 = new JScrollPane();
  ObjectTable objectTable = new ObjectTable();
  MemoryMonitor memoryMonitor1 = new MemoryMonitor();
  JPanel statsPanel = new JPanel();
  JScrollPane JScrollPane3 = new JScrollPane();
  ServerTable thisServerTable = new ServerTable();
  ServerTable peerServerTable = new ServerTable();
  JMenuBar JMenuBar1 = new JMenuBar();
  JMenu fileMenu = new JMenu();
  JMenuItem exitItem = new JMenuItem();
  JMenu JMenu1 = new JMenu();
  JMenuItem JMenuItem1 = new JMenuItem();
  JMenu helpMenu = new JMenu();
  JMenuItem aboutItem = new JMenuItem();
  TitledBorder peerServersBorder = new TitledBorder();
  TitledBorder objectsBorder = new TitledBorder();
  TitledBorder memoryMonitorBorder = new TitledBorder();
  TitledBorder thisServerBorder = new TitledBorder();
  TitledBorder statsBorder = new TitledBorder();
  
  void exitApplication(){
    try {
      Toolkit.getDefaultToolkit().beep();
      // Beeps, then blocks on a yes/no dialog. Any result other than Yes, including closing the
      // dialog, returns with nothing changed.
      int nResult = JOptionPane.showConfirmDialog
	(this, 
	 "Do you really want to exit?",
	 "JFC Application - Exit",
	 JOptionPane.YES_NO_OPTION,
	 JOptionPane.QUESTION_MESSAGE);
      if (nResult == JOptionPane.YES_OPTION) {
	setVisible(false);
	dispose();
	System.exit(0);
      }
    } catch (Exception e) {
    }
  }
  
  class SymWindow extends java.awt.event.WindowAdapter{
    public void windowClosing(java.awt.event.WindowEvent event){
      Object object = event.getSource();
      if (object == Server.this)
	P2pRmiServer_windowClosing(event);
    }
  }
  
  void P2pRmiServer_windowClosing(java.awt.event.WindowEvent event){
    P2pRmiServer_windowClosing_Interaction1(event);
  }
  
  void P2pRmiServer_windowClosing_Interaction1(java.awt.event.WindowEvent event){
    try {
      exitApplication();
    } catch (Exception e) {
    }
  }
  
  class SymAction implements java.awt.event.ActionListener{
    public void actionPerformed(java.awt.event.ActionEvent event){
      // A source that matches none of the three registered items is ignored.
      Object object = event.getSource();
      if (object == exitItem)
	exitItem_actionPerformed(event);
      else if (object == aboutItem)
	aboutItem_actionPerformed(event);
      else if (object == JMenuItem1)
	JMenuItem1_actionPerformed(event);
    }
  }
  
  void exitItem_actionPerformed(java.awt.event.ActionEvent event){
    exitItem_actionPerformed_Interaction1(event);
  }
  
  void exitItem_actionPerformed_Interaction1(java.awt.event.ActionEvent event){
    try {
      exitApplication();
    } catch (Exception e) {
    }
  }
  
  void aboutItem_actionPerformed(java.awt.event.ActionEvent event){
    aboutItem_actionPerformed_Interaction1(event);
  }
  
  void aboutItem_actionPerformed_Interaction1(java.awt.event.ActionEvent event){
    try {
      //Create and show the Frame's AboutBox
      Dialog about = new JAboutDialog(this);
      // Setting the dialog modal before show makes show block this handler until the About box is
      // closed.
      about.setModal(true);
      about.show();
    } catch (Exception e) {
    }
  }
  
  void JMenuItem1_actionPerformed(java.awt.event.ActionEvent event){
    // Runs on the event dispatch thread with no try block around it, so the window does not
    // respond until setPeer returns.
    listener.setPeer();
  }
}
