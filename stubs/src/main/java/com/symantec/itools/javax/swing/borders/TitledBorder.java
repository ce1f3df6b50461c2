// Stand-in for the Visual Cafe titled border, which no registry serves: hands on to Swing's own.
package com.symantec.itools.javax.swing.borders;

public class TitledBorder extends javax.swing.border.TitledBorder {
  public TitledBorder() {
    super("");
  }
}
