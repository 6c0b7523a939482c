/*
 * Adds a collapsed flag to a question wrapper. A change to the flag is reported to listeners as an
 * attribute-changed question event. The flag is also written as a hidden view state on answers
 * built for upload or incomplete records. When an answer is loaded, its stored hidden flag is
 * cleared before the parent class loads it.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.QuestionEvent;

public class CollapsibleQuestionWrapper extends QuestionWrapper {

  private boolean mCollapsed;

  public CollapsibleQuestionWrapper(AbstractWrapper parent,
                                    QuestionItem question, int order,
                                    AnswerProvider.AnswerOrigin origin) {
    super(parent, question, order, origin);
  }

  public boolean isCollapsed() {
    return mCollapsed;
  }

  public void setCollapsed(boolean collapse) {
    // Only a real change does anything; setting the same value again sends no event.
    if(mCollapsed != collapse) {
      mCollapsed = collapse;

      // Should the wrapper be ignored, return immediately
      if(isIgnored()) {
        // The new collapsed value is kept even for an ignored wrapper; only the notification is
        // skipped.
        return;
      }

      // The event carries the parent's data-record-loading state so listeners can tell a load-time
      // change from a user change.
      notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
              .setAttributeChanged(true)
              // Report that the collapsed state changed
              .setCollapsedChanged(true)
              .build(), null);
    }
  }

  @Override
  QuestionAnswer createDataRecordAnswer(DataRecordMetadata.DataRecordFormat format) {
    QuestionAnswer answer = super.createDataRecordAnswer(format);
    // For DRAFT, DISPATCHED and OPEN records, the view state is left exactly as the parent class
    // built it.
    if((format == DataRecordMetadata.DataRecordFormat.UPLOAD ||
            format == DataRecordMetadata.DataRecordFormat.INCOMPLETE) && isCollapsed()) {
      QuestionAnswer.ViewState state = answer.getViewState();
      // The parent may return an answer without a view state, so one is created before the hidden
      // flag is set.
      if(state == null) {
        state = new QuestionAnswer.ViewState();
        answer.setViewState(state);
      }

      state.setHidden(true);
    }

    return answer;
  }

  @Override
  public void loadAnswer(QuestionAnswer answer) throws FormLoadException {
    // This changes the caller's answer object in place; it does not set mCollapsed.
    if(answer.getViewState() != null && answer.getViewState().getHidden()) {
      // Clear the hidden flag before loading the answer
      answer.getViewState().setHidden(false);
    }

    super.loadAnswer(answer);
  }

  @Override
  public String toString() {
    return String.format("[CollapsibleQuestionWrapper: %s, order: %s]", getQuestionText(), mOrder);
  }
}
