package com.cytario.prontoforms;

/**
 * The user's settings for the life of the process.
 */
public final class UserSettings {

  private static final UserSettings sInstance = new UserSettings();

  private long mActiveTimestamp;

  private UserSettings() {
  }

  public static UserSettings getInstance() {
    return sInstance;
  }

  /**
   * Marks the user active now.
   */
  public void updateActiveTimestamp() {
    mActiveTimestamp = System.currentTimeMillis();
  }
}
