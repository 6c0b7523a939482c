package com.cytario.prontoforms;

/**
 * An answer names a question that the form does not hold where the answer lies.
 */
public class QuestionNotFoundException extends Exception {

  public QuestionNotFoundException(String questionId) {
    super("Question not found: " + questionId);
  }
}
