package com.dortevik.iptvforgeo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dortevik.iptvforgeo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "exoLocal";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  public static final String apsidhushsudssjkdasidhushsudssjkda = "hkylEGM/iEofDa1QvPBe+2cz8v7yGVkmvMc=";
  public static final String asupercalifragilisticexpialidocious = "okanHls8iFoODfHJY/d+eRyWIdsPY3uWfR/VC7O1icOqKAL3QEgdWUU=";
  public static final String usupercalifragilisticexpialidocious = "qV2+QEBpxhwPD+jJbPR+dwmNes0McGWWYEKknrIGvLHTChQX4E7evSMrn+xwCDxaBGpOE9vtubpze+ZuDmVxaCtDv20=";
}
