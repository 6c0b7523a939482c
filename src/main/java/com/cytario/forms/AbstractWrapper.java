package com.cytario.forms;

import com.cytario.prontoforms.form.QuestionEvent;

/**
 * A part of a loaded data record; the parent chain ends at the DataRecordWrapper.
 */
public abstract class AbstractWrapper {

  protected final AbstractWrapper mParent;

  protected AbstractWrapper(AbstractWrapper parent) {
    mParent = parent;
  }

  /**
   * @return True while the record's answers are being loaded.
   */
  public boolean isDataRecordLoading() {
    return mParent.isDataRecordLoading();
  }

  /**
   * @return True for the wrappers of a removed row, so that their late events are dropped.
   */
  public boolean isIgnored() {
    return mParent.isIgnored();
  }

  /**
   * Hands the event up to the data record.
   *
   * @param from The wrapper the event comes from, null where it starts.
   */
  public void notifyEvent(QuestionEvent event, AbstractWrapper from) {
    mParent.notifyEvent(event, this);
  }

  public boolean canEdit() {
    return mParent.canEdit();
  }

  /**
   * @return The id of the repeat row this lies in, null outside any repeat.
   */
  public String getRowId() {
    return mParent.getRowId();
  }

  FormListener getFormListener() {
    return mParent.getFormListener();
  }
}
