/*
 * Assigns each data-binding variable name a fixed int id, counting from 0 for _all up to 17 for
 * viewModel in alphabetical order.
 */
package com.hm;

public class BR {
  public static final int _all = 0;

  public static final int handler = 1;

  public static final int handlers = 2;

  public static final int isAreaSearchEnabled = 3;

  public static final int mapFragment = 4;

  public static final int mapOverlayHandlers = 5;

  public static final int myStyleItem = 6;

  /**
   * Differs from myStyleItem only in letter case yet has its own id, so bindings must use the
   * exact spelling.
   */
  public static final int mystyleItem = 7;

  public static final int openingDate = 8;

  public static final int productName = 9;

  public static final int productPrize = 10;

  public static final int resultsInfoText = 11;

  public static final int shouldShowPasswordError = 12;

  public static final int shouldShowPasswordRepeatError = 13;

  public static final int shouldShowPhone = 14;

  public static final int store = 15;

  public static final int storeSizes = 16;

  public static final int viewModel = 17;
}
