/*
 * Tests how a collapsible question in a sample draft record reports and stores its collapsed
 * state. It covers change events counted by a recording form listener, the hidden flag written for
 * each output format, and what loading an answer does to that flag. note() reaches the question
 * through its section path and row id, and writtenState() finds its answer in the model written
 * for a given format.
 */
package com.cytario.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.prontoforms.SampleRecord;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;

import org.junit.Test;

public class CollapsibleQuestionWrapperTest {

  private final DataRecordWrapper mRecord;
  /**
   * Counts the page-list changes the record reports.
   */
  private final DataRecordWrapperTest.RecordingListener mListener = new DataRecordWrapperTest.RecordingListener();

  public CollapsibleQuestionWrapperTest() throws Exception {
    mRecord = new DataRecordWrapper(SampleRecord.create(DataRecordFormat.DRAFT, true, true, true));
    mRecord.setFormListener(mListener);
  }

  private CollapsibleQuestionWrapper note(String rowId) {
    // The second question on the row's first page is expected to be collapsible; the cast fails if
    // it is not.
    return (CollapsibleQuestionWrapper) mRecord.findSectionWrapper(SampleRecord.partPath(rowId))
        .getRow(rowId).getPages().get(0).getQuestions().get(1);
  }

  private QuestionAnswer.ViewState writtenState(DataRecordFormat format) {
    for(QuestionAnswer answer : mRecord.toDataRecordModel(format).getAnswers()) {
      if(answer.getQuestionId().equals("note") && "row-1".equals(answer.getRowId())) {
        return answer.getViewState();
      }
    }
    // The test fails if the written model has no such answer.
    throw new AssertionError();
  }

  @Test
  public void collapsingSendsOneEventPerChange() {
    CollapsibleQuestionWrapper note = note("row-1");
    note.setCollapsed(true);
    // Setting the same state twice sends one event, so two calls with true count as 1.
    note.setCollapsed(true);
    assertEquals(1, mListener.mPageListChanges);
    note.setCollapsed(false);
    assertEquals(2, mListener.mPageListChanges);
    // Collapsing counts as view state, not a user change, so the record stays unchanged.
    assertFalse(mRecord.hasUserChanges());

    CollapsibleQuestionWrapper removed = note("row-2");
    // After its row is removed, the question still changes state but sends no event, so the count
    // stays at 2.
    mRecord.findSectionWrapper(SampleRecord.partPath("row-2")).removeRow("row-2");
    removed.setCollapsed(true);
    assertTrue(removed.isCollapsed());
    assertEquals(2, mListener.mPageListChanges);
  }

  @Test
  public void collapsedStateIsWrittenHiddenOnlyForUploadAndIncomplete() throws Exception {
    note("row-1").setCollapsed(true);
    assertTrue(writtenState(DataRecordFormat.UPLOAD).getHidden());
    assertTrue(writtenState(DataRecordFormat.INCOMPLETE).getHidden());
    // Draft and open copies carry no view state at all, so the collapsed state is not written to
    // them.
    assertNull(writtenState(DataRecordFormat.DRAFT));
    assertNull(writtenState(DataRecordFormat.OPEN));

    QuestionAnswer answer = new QuestionAnswer("note", "row-1", "Seals worn");
    answer.setViewState(new QuestionAnswer.ViewState());
    answer.getViewState().setHidden(true);
    // Loading an answer marked hidden clears that flag on the answer and takes over its value.
    note("row-1").loadAnswer(answer);
    assertFalse(answer.getViewState().getHidden());
    assertEquals("Seals worn", note("row-1").getValue());
  }
}
