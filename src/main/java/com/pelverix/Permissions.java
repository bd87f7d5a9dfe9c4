/*
 * Holds the app-specific permission name used for receiving push messages.
 */
package com.pelverix;

public final class Permissions {
  public static final class PushPermission {
    public static final String MIPUSH_RECEIVE_PERMISSION = "com.pelverix.xsmfyd.permission.MIPUSH_RECEIVE";
  }
}
