/*
 * Build constants: debug flag, application id, and the package id handed to the share screen's
 * rate prompt.
 */
package com.solvenor.catcamera;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvenor.catcamera";
  public static final String BUILD_TYPE = "release";
  public static final String CROSS_PROMO_PACKAGE = "com.cut.paste.background.changer";
}
