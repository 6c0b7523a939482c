package com.cytario.prontoforms;

import java.util.UUID;

public final class Constants {

  /**
   * The app's id, made once and kept for the life of the process.
   */
  private static final String APP_ID = UUID.randomUUID().toString();

  private Constants() {
  }

  public static String getAppId() {
    return APP_ID;
  }
}
