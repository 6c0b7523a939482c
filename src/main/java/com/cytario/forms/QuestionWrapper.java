/*
 * Holds one question's value and error flag. setValue and validate report changes as
 * QuestionEvents up the parent chain to the data record, while loadAnswer sets the value silently
 * and createDataRecordAnswer writes it back with the enclosing row id.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.QuestionEvent;

import java.util.Objects;

public class QuestionWrapper extends AbstractWrapper {

  protected final QuestionItem mQuestion;
  protected final int mOrder;

  private String mValue;
  private boolean mError;

  public QuestionWrapper(AbstractWrapper parent, QuestionItem question, int order,
                         AnswerProvider.AnswerOrigin origin) {
    super(parent);
    mQuestion = question;
    mOrder = order;
  }

  public QuestionItem getQuestion() {
    return mQuestion;
  }

  public String getQuestionText() {
    return mQuestion.getText();
  }

  public String getValue() {
    return mValue;
  }

  /**
   * A user's edit: the record counts as changed, and an error that the value mends is cleared.
   */
  public void setValue(String value) {
    // The same value, null included, sends no event and triggers no recheck.
    if(Objects.equals(mValue, value)) {
      return;
    }
    mValue = value;
    // A question in a removed row still stores the value but reports nothing.
    if(!isIgnored()) {
      notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
              .setValueChanged(true)
              .build(), null);
    }
    // Only an existing error is rechecked, so typing never raises a new one.
    if(mError) {
      validate();
    }
  }

  public boolean hasError() {
    return mError;
  }

  /**
   * A required question without a value is in error.
   *
   * @return True when the question is valid.
   */
  public boolean validate() {
    // Example: a required question holding null or "" is in error; every other case is valid.
    boolean error = mQuestion.getRequired() && LangUtils.isEmpty(mValue);
    // Events fire only when the flag flips.
    if(error != mError) {
      mError = error;
      if(!isIgnored()) {
        notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
                .setErrorChanged(true)
                .build(), null);
      }
    }
    return !error;
  }

  QuestionAnswer createDataRecordAnswer(DataRecordMetadata.DataRecordFormat format) {
    return new QuestionAnswer(mQuestion.getId(), getRowId(), mValue);
  }

  public void loadAnswer(QuestionAnswer answer) throws FormLoadException {
    if(!mQuestion.getId().equals(answer.getQuestionId())) {
      throw new FormLoadException(String.format("Answer to %s given to question %s",
              answer.getQuestionId(), mQuestion.getId()));
    }
    // No event or validation happens here, so loading neither marks the record changed nor shows
    // errors.
    mValue = answer.getValue();
  }

  @Override
  public String toString() {
    return String.format("[QuestionWrapper: %s, order: %s]", getQuestionText(), mOrder);
  }
}
