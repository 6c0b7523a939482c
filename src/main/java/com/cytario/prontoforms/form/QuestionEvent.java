package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

/**
 * What changed on a question; it bubbles up the wrappers to the data record.
 */
public class QuestionEvent {

  private final QuestionWrapper mWrapper;
  private final boolean mDataRecordLoading;
  private boolean mAttributeChanged;
  private boolean mCollapsedChanged;
  private boolean mValueChanged;
  private boolean mErrorChanged;

  private QuestionEvent(Builder builder) {
    mWrapper = builder.mWrapper;
    mDataRecordLoading = builder.mDataRecordLoading;
    mAttributeChanged = builder.mAttributeChanged;
    mCollapsedChanged = builder.mCollapsedChanged;
    mValueChanged = builder.mValueChanged;
    mErrorChanged = builder.mErrorChanged;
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

    private final QuestionWrapper mWrapper;
    private final boolean mDataRecordLoading;
    private boolean mAttributeChanged;
    private boolean mCollapsedChanged;
    private boolean mValueChanged;
    private boolean mErrorChanged;

    public Builder(QuestionWrapper wrapper, boolean dataRecordLoading) {
      mWrapper = wrapper;
      mDataRecordLoading = dataRecordLoading;
    }

    public Builder setAttributeChanged(boolean attributeChanged) {
      mAttributeChanged = attributeChanged;
      return this;
    }

    public Builder setCollapsedChanged(boolean collapsedChanged) {
      mCollapsedChanged = collapsedChanged;
      return this;
    }

    public Builder setValueChanged(boolean valueChanged) {
      mValueChanged = valueChanged;
      return this;
    }

    public Builder setErrorChanged(boolean errorChanged) {
      mErrorChanged = errorChanged;
      return this;
    }

    public QuestionEvent build() {
      return new QuestionEvent(this);
    }
  }
}
