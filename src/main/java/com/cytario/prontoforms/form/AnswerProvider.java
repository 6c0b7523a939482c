package com.cytario.prontoforms.form;

public interface AnswerProvider {

  /**
   * Where a question's answer came from.
   */
  enum AnswerOrigin {
    DATA_RECORD, NEW_ROW
  }
}
