/*
 * Holds the app's custom permission names as string constants so code can refer to them without
 * repeating literals.
 */
package com.hm;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.hm.permission.C2D_MESSAGE";

    public static final String LAUNCH_PREVIEW_MODE = "com.hm.LAUNCH_PREVIEW_MODE";

    public static final String NOTIFICATION_INBOX_VIEWER = "com.hm.NOTIFICATION_INBOX_VIEWER";
  }
}
