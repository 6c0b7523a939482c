package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.PageItem;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.api.models.formdefinitions.SectionItem;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.QuestionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A repeatable section and its rows, in order.
 */
public class RepeatSectionWrapper extends AbstractWrapper {

  private final SectionItem mSection;
  private final List<RowWrapper> mRows = new ArrayList<>();

  RepeatSectionWrapper(AbstractWrapper parent, SectionItem section) {
    super(parent);
    mSection = section;
  }

  public String getSectionId() {
    return mSection.getId();
  }

  public List<RowWrapper> getRows() {
    return mRows;
  }

  /**
   * @return The row with the id, or null when the section holds none.
   */
  public RowWrapper getRow(String rowId) {
    int index = indexOf(rowId);
    return index < 0 ? null : mRows.get(index);
  }

  public RowWrapper getRow(int index) {
    return mRows.get(index);
  }

  /**
   * @return The row's position, or -1 when the section holds no row with the id.
   */
  public int indexOf(String rowId) {
    for(int i = 0; i < mRows.size(); i++) {
      if(mRows.get(i).getRowId().equals(rowId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Adds a row at the end.
   *
   * @param blank True for a new blank row, false for one read from the record.
   * @param userChange True when the user adds it, which counts as a change of the record.
   * @param answers The row's answers, or null.
   * @throws QuestionNotFoundException When an answer names a question that the row lacks.
   */
  public RowWrapper addNewRow(boolean blank, boolean userChange, String rowId,
                              List<QuestionAnswer> answers)
          throws FormLoadException, QuestionNotFoundException {
    RowWrapper row = new RowWrapper(this, rowId, mSection.getPages(), blank ?
        AnswerProvider.AnswerOrigin.NEW_ROW : AnswerProvider.AnswerOrigin.DATA_RECORD);
    if(answers != null) {
      row.loadAnswers(answers);
    }
    mRows.add(row);
    if(userChange) {
      notifyEvent(new QuestionEvent.Builder(null, isDataRecordLoading())
              .setValueChanged(true)
              .build(), null);
    }
    return row;
  }

  /**
   * @return The removed row, now ignored, or null when the section holds no row with the id.
   */
  public RowWrapper removeRow(String rowId) {
    RowWrapper row = getRow(rowId);
    if(row != null) {
      mRows.remove(row);
      row.setIgnored(true);
    }
    return row;
  }

  /**
   * @return True when the section's rows hold the question on one of their own pages.
   */
  boolean definesQuestion(String questionId) {
    for(PageItem page : mSection.getPages()) {
      for(QuestionItem question : page.getQuestions()) {
        if(question.getId().equals(questionId)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean canAdd() {
    return mSection.getCanAdd();
  }

  @Override
  public boolean canEdit() {
    return mSection.getCanEdit();
  }

  public boolean canDelete() {
    return mSection.getCanDelete();
  }

  @Override
  public String toString() {
    return String.format("[RepeatSectionWrapper: %s, rows: %s]", getSectionId(), mRows.size());
  }
}
