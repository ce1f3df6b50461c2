// Stand-in for the Visual Cafe image icon, which no registry serves: hands on to Swing's own.
package com.symantec.itools.javax.swing.icons;

import java.net.URL;

public class ImageIcon extends javax.swing.ImageIcon {
  public void setImageLocation(URL location) {
    setImage(new javax.swing.ImageIcon(location).getImage());
  }
}
