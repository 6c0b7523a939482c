package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.PageItem;
import com.cytario.prontoforms.form.AnswerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a repeatable section: pages again, one of them current.
 */
public class RowWrapper extends AbstractWrapper {

  private final String mRowId;
  private final List<PageWrapper> mPages = new ArrayList<>();
  private PageWrapper mCurrentPage;
  private boolean mCanEdit;
  private boolean mIgnored;

  RowWrapper(RepeatSectionWrapper parent, String rowId, List<PageItem> pages,
             AnswerProvider.AnswerOrigin origin) {
    super(parent);
    mRowId = rowId;
    mCanEdit = parent.canEdit();
    for(PageItem page : pages) {
      mPages.add(new PageWrapper(this, page, origin));
    }
    mCurrentPage = mPages.get(0);
  }

  @Override
  public String getRowId() {
    return mRowId;
  }

  public List<PageWrapper> getPages() {
    return mPages;
  }

  public PageWrapper getCurrentPage() {
    return mCurrentPage;
  }

  public void setCurrentPage(PageWrapper page) {
    mCurrentPage = page;
  }

  public void markCurrentPageViewed() {
    mCurrentPage.setViewed(true);
  }

  @Override
  public boolean canEdit() {
    return mCanEdit;
  }

  public void setCanEdit(boolean canEdit) {
    mCanEdit = canEdit;
  }

  @Override
  public boolean isIgnored() {
    return mIgnored || super.isIgnored();
  }

  void setIgnored(boolean ignored) {
    mIgnored = ignored;
  }

  /**
   * Loads answers to the questions on the row's own pages.
   *
   * @throws QuestionNotFoundException When an answer names a question that the row lacks.
   */
  void loadAnswers(List<QuestionAnswer> answers) throws FormLoadException, QuestionNotFoundException {
    for(QuestionAnswer answer : answers) {
      PageWrapper.loadAnswer(mPages, answer);
    }
  }

  /**
   * Validates every question of the row. On failure the form listener is told the first page in
   * error.
   *
   * @return True when the row is valid.
   */
  public boolean validateAndNotify() {
    PageWrapper firstPage = null;
    for(PageWrapper page : mPages) {
      if(!page.validate() && firstPage == null) {
        firstPage = page;
      }
    }
    if(firstPage == null) {
      return true;
    }
    FormListener listener = getFormListener();
    if(listener != null) {
      listener.onFormValidationError(firstPage);
    }
    return false;
  }

  @Override
  public String toString() {
    return String.format("[RowWrapper: %s]", mRowId);
  }
}
