package com.cytario.prontoforms;

/**
 * An error with a message a person can read.
 */
public class PresentableError {

  private final String mMessage;

  public PresentableError(String message) {
    mMessage = message;
  }

  public String getMessage() {
    return mMessage;
  }
}
