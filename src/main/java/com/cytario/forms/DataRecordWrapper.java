package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.PageItem;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.QuestionEvent;
import com.cytario.prontoforms.ui.form.FormPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A loaded data record: its pages with their questions and repeat rows, and the state of editing.
 */
public class DataRecordWrapper extends AbstractWrapper {

  private final DataRecordModel mModel;
  private final List<PageWrapper> mPages = new ArrayList<>();
  private FormListener mFormListener;
  private boolean mLoading;
  private boolean mHasUserChanges;
  private boolean mSavingInProgress;

  public DataRecordWrapper(DataRecordModel model) throws FormLoadException, QuestionNotFoundException {
    super(null);
    mModel = model;
    for(PageItem page : model.getPages()) {
      mPages.add(new PageWrapper(this, page, AnswerProvider.AnswerOrigin.DATA_RECORD));
    }
    mLoading = true;
    try {
      for(QuestionAnswer answer : model.getAnswers()) {
        loadAnswer(answer);
      }
    } finally {
      mLoading = false;
    }
  }

  /**
   * Answers come row by row, each row before the rows inside it: an answer of a row not met yet
   * starts it in the last section, in that order, whose rows hold the question.
   */
  private void loadAnswer(QuestionAnswer answer) throws FormLoadException, QuestionNotFoundException {
    if(answer.getRowId() == null) {
      PageWrapper.loadAnswer(mPages, answer);
      return;
    }
    List<RepeatSectionWrapper> sections = new ArrayList<>();
    for(PageWrapper page : mPages) {
      page.collectSections(sections);
    }
    for(RepeatSectionWrapper section : sections) {
      RowWrapper row = section.getRow(answer.getRowId());
      if(row != null) {
        row.loadAnswers(Collections.singletonList(answer));
        return;
      }
    }
    Collections.reverse(sections);
    for(RepeatSectionWrapper section : sections) {
      if(section.definesQuestion(answer.getQuestionId())) {
        section.addNewRow(false, false, answer.getRowId(), Collections.singletonList(answer));
        return;
      }
    }
    throw new QuestionNotFoundException(answer.getQuestionId());
  }

  public DataRecordMetadata getDataRecordMetadata() {
    return mModel.getMetadata();
  }

  public List<PageWrapper> getPages() {
    return mPages;
  }

  /**
   * Follows the path's entries: the page, its section and, for all but the last entry, the row
   * whose pages the next entry names.
   *
   * @return The section of the last entry, or null when the path leads nowhere.
   */
  public RepeatSectionWrapper findSectionWrapper(FormPath path) {
    List<PageWrapper> pages = mPages;
    RepeatSectionWrapper section = null;
    String rowId = null;
    for(FormPath.Entry entry : path.getEntries()) {
      if(section != null) {
        RowWrapper row = section.getRow(rowId);
        if(row == null) {
          return null;
        }
        pages = row.getPages();
      }
      section = null;
      for(PageWrapper page : pages) {
        if(page.getPageId().equals(entry.getPageId())) {
          section = page.getSection(entry.getSectionId());
        }
      }
      if(section == null) {
        return null;
      }
      rowId = entry.getRowId();
    }
    return section;
  }

  /**
   * @return The record with the answers as they stand, written for the given format.
   */
  public DataRecordModel toDataRecordModel(DataRecordMetadata.DataRecordFormat format) {
    List<QuestionAnswer> answers = new ArrayList<>();
    for(PageWrapper page : mPages) {
      page.createAnswers(format, answers);
    }
    return new DataRecordModel(getDataRecordMetadata(), mModel.getPages(), answers);
  }

  public void setFormListener(FormListener formListener) {
    mFormListener = formListener;
  }

  public boolean isListening() {
    return mFormListener != null;
  }

  @Override
  FormListener getFormListener() {
    return mFormListener;
  }

  public boolean hasUserChanges() {
    return mHasUserChanges;
  }

  public void setHasUserChanges(boolean hasUserChanges) {
    mHasUserChanges = hasUserChanges;
  }

  public boolean isSavingInProgress() {
    return mSavingInProgress;
  }

  public void setSavingInProgress(boolean savingInProgress) {
    mSavingInProgress = savingInProgress;
  }

  @Override
  public boolean isDataRecordLoading() {
    return mLoading;
  }

  @Override
  public boolean isIgnored() {
    return false;
  }

  @Override
  public boolean canEdit() {
    return true;
  }

  @Override
  public String getRowId() {
    return null;
  }

  /**
   * A user's edit marks the record changed; an attribute change reaches the listener as a
   * changed page list, a question's error as a changed error.
   */
  @Override
  public void notifyEvent(QuestionEvent event, AbstractWrapper from) {
    if(event.isValueChanged() && !event.isDataRecordLoading()) {
      mHasUserChanges = true;
    }
    if(mFormListener != null) {
      if(event.isAttributeChanged()) {
        mFormListener.onPageListChanged();
      }
      if(event.isErrorChanged()) {
        mFormListener.onErrorChanged();
      }
    }
  }

  @Override
  public String toString() {
    return String.format("[DataRecordWrapper: %s]", getDataRecordMetadata());
  }
}
