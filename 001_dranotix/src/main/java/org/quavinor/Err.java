package org.quavinor;

/** The scanner's last error text. */
public class Err {
  public static String Msg;
}
