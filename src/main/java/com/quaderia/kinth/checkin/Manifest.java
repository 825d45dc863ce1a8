/*
 * Declares the custom JPUSH_MESSAGE permission name for this package.
 */
package com.quaderia.kinth.checkin;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.quaderia.kinth.checkin.permission.JPUSH_MESSAGE";
  }
}
