/*
 * Flags of what changed on one question, filled through the Builder; DataRecordWrapper.notifyEvent
 * reads the value flag, unless loading, to mark user changes and turns the attribute and error
 * flags into listener calls.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

/**
 * What changed on a question; it bubbles up the wrappers to the data record.
 */
public class QuestionEvent {

  /**
   * Null when RepeatSectionWrapper.addNewRow reports a row that the user added.
   */
  private final QuestionWrapper mWrapper;
  /**
   * Taken from the source's loading state when built, which tells events raised during answer
   * loading apart from user edits.
   */
  private final boolean mDataRecordLoading;
  private boolean mAttributeChanged;
  private boolean mCollapsedChanged;
  private boolean mValueChanged;
  private boolean mErrorChanged;

  private QuestionEvent(QuestionWrapper wrapper, boolean dataRecordLoading) {
    mWrapper = wrapper;
    mDataRecordLoading = dataRecordLoading;
  }

  public boolean isDataRecordLoading() {
    return mDataRecordLoading;
  }

  public boolean isAttributeChanged() {
    return mAttributeChanged;
  }

  public boolean isValueChanged() {
    return mValueChanged;
  }

  public boolean isErrorChanged() {
    return mErrorChanged;
  }

  public static class Builder {

    private final QuestionEvent mEvent;

    public Builder(QuestionWrapper wrapper, boolean dataRecordLoading) {
      mEvent = new QuestionEvent(wrapper, dataRecordLoading);
    }

    public Builder setAttributeChanged(boolean attributeChanged) {
      mEvent.mAttributeChanged = attributeChanged;
      return this;
    }

    public Builder setCollapsedChanged(boolean collapsedChanged) {
      mEvent.mCollapsedChanged = collapsedChanged;
      return this;
    }

    public Builder setValueChanged(boolean valueChanged) {
      mEvent.mValueChanged = valueChanged;
      return this;
    }

    public Builder setErrorChanged(boolean errorChanged) {
      mEvent.mErrorChanged = errorChanged;
      return this;
    }

    public QuestionEvent build() {
      // Hands out the very instance the setters filled, so later setter calls still change it.
      return mEvent;
    }
  }
}
