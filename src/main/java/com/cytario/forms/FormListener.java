package com.cytario.forms;

import com.cytario.prontoforms.PresentableError;

/**
 * Told by the data record of what its questions and its saving do.
 */
public interface FormListener {

  void onPageListChanged();

  /**
   * @param error The error to show, or null once it is cleared.
   */
  void onFormError(PresentableError error);

  void onFormValidationError(PageWrapper firstPage);

  void onErrorChanged();
}
