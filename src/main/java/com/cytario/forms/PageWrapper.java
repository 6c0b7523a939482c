package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.PageItem;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.api.models.formdefinitions.SectionItem;
import com.cytario.prontoforms.form.AnswerProvider;

import java.util.ArrayList;
import java.util.List;

public class PageWrapper extends AbstractWrapper {

  private final PageItem mPage;
  private final List<QuestionWrapper> mQuestions = new ArrayList<>();
  private final List<RepeatSectionWrapper> mSections = new ArrayList<>();
  private boolean mViewed;

  PageWrapper(AbstractWrapper parent, PageItem page, AnswerProvider.AnswerOrigin origin) {
    super(parent);
    mPage = page;
    int order = 0;
    for(QuestionItem question : page.getQuestions()) {
      mQuestions.add(question.getKind() == QuestionItem.Kind.COLLAPSIBLE ?
          new CollapsibleQuestionWrapper(this, question, order++, origin) :
          new QuestionWrapper(this, question, order++, origin));
    }
    for(SectionItem section : page.getSections()) {
      mSections.add(new RepeatSectionWrapper(this, section));
    }
  }

  public String getPageId() {
    return mPage.getId();
  }

  public List<QuestionWrapper> getQuestions() {
    return mQuestions;
  }

  public List<RepeatSectionWrapper> getSections() {
    return mSections;
  }

  public List<QuestionWrapper> getGeoStampQuestions() {
    List<QuestionWrapper> questions = new ArrayList<>();
    for(QuestionWrapper question : mQuestions) {
      if(question.getQuestion().getKind() == QuestionItem.Kind.GEO_STAMP) {
        questions.add(question);
      }
    }
    return questions;
  }

  public boolean isViewed() {
    return mViewed;
  }

  public void setViewed(boolean viewed) {
    mViewed = viewed;
  }

  /**
   * Loads the answer into its question on one of the pages themselves.
   *
   * @throws QuestionNotFoundException When none of the pages holds the question.
   */
  static void loadAnswer(List<PageWrapper> pages, QuestionAnswer answer)
      throws FormLoadException, QuestionNotFoundException {
    for(PageWrapper page : pages) {
      for(QuestionWrapper question : page.mQuestions) {
        if(question.getQuestion().getId().equals(answer.getQuestionId())) {
          question.loadAnswer(answer);
          return;
        }
      }
    }
    throw new QuestionNotFoundException(answer.getQuestionId());
  }

  RepeatSectionWrapper getSection(String sectionId) {
    for(RepeatSectionWrapper section : mSections) {
      if(section.getSectionId().equals(sectionId)) {
        return section;
      }
    }
    return null;
  }

  /**
   * @return The pages of the rows of this page's sections, row by row.
   */
  private List<PageWrapper> getRowPages() {
    List<PageWrapper> pages = new ArrayList<>();
    for(RepeatSectionWrapper section : mSections) {
      for(RowWrapper row : section.getRows()) {
        pages.addAll(row.getPages());
      }
    }
    return pages;
  }

  /**
   * Adds this page's sections, then those inside their rows.
   */
  void collectSections(List<RepeatSectionWrapper> sections) {
    sections.addAll(mSections);
    for(PageWrapper page : getRowPages()) {
      page.collectSections(sections);
    }
  }

  /**
   * Validates the page's questions and the rows of its sections.
   *
   * @return True when all are valid.
   */
  boolean validate() {
    boolean valid = true;
    for(QuestionWrapper question : mQuestions) {
      valid &= question.validate();
    }
    for(PageWrapper page : getRowPages()) {
      valid &= page.validate();
    }
    return valid;
  }

  /**
   * Adds the answers of the page's questions, then of its sections' rows, each row before the
   * rows inside it.
   */
  void createAnswers(DataRecordMetadata.DataRecordFormat format, List<QuestionAnswer> answers) {
    for(QuestionWrapper question : mQuestions) {
      answers.add(question.createDataRecordAnswer(format));
    }
    for(PageWrapper page : getRowPages()) {
      page.createAnswers(format, answers);
    }
  }

  @Override
  public String toString() {
    return String.format("[PageWrapper: %s]", getPageId());
  }
}
