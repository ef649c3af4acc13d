/*
 * Holds the custom permission name as a compile-time string constant.
 */
package com.jt.heydo;

public final class Manifest {
  public static final class permission {
    public static final String heydo="getui.permission.GetuiService.com.jt.heydo";
  }
}
