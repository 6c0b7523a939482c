/*
 * Checked failure, with a message, of loading a data record into wrappers.
 */
package com.cytario.forms;

public class FormLoadException extends Exception {

  public FormLoadException(String message) {
    super(message);
  }
}
