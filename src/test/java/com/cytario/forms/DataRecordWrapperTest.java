/*
 * Tests the record wrapper against the on-disk store, with Robolectric's application context as
 * the storage root. Each test wraps a fresh draft from SampleRecord with add, edit and delete all
 * allowed. The tests cover four areas: writing through DataRecordStore and reading back through
 * DataRecordFormLoader, an open copy shadowing the draft, adding and removing repeat rows by id,
 * and validation reported to a FormListener.
 */
package com.cytario.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.SampleRecord;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.form.DataRecordStore;
import com.cytario.prontoforms.ui.DataRecordFormLoader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRecordWrapperTest {

  private final Context mContext = RuntimeEnvironment.getApplication();

  /**
   * Each call builds a new model, so no test sees another's edits.
   */
  private static DataRecordWrapper sample() throws Exception {
    return new DataRecordWrapper(SampleRecord.create(DataRecordFormat.DRAFT, true, true, true));
  }

  @Test
  public void storedRecordLoadsBackWithRowsFoundByPath() throws Exception {
    DataRecordWrapper written = sample();
    // A row path leads to the section holding that row, so the path of row-1 still reaches its
    // sibling row-2 through getRow.
    RepeatSectionWrapper parts = written.findSectionWrapper(SampleRecord.partPath("row-1"));
    // The first question of row-2's first page is "name", answered "Valve" in the sample.
    parts.getRow("row-2").getPages().get(0).getQuestions().get(0).setValue("Gate valve");
    // The false flag goes with the DRAFT format here; the next test pairs true with OPEN to write
    // the open copy.
    DataRecordStore.write(mContext, written.toDataRecordModel(DataRecordFormat.DRAFT), false);

    DataRecordFormLoader loader = new DataRecordFormLoader(mContext, written.getDataRecordMetadata().getId());
    // loadInBackground is called directly, so the load runs on the test thread and returns the
    // wrapper or null.
    DataRecordWrapper loaded = loader.loadInBackground();

    // "Plant 7" is the sample's top-level "site" answer, stored with a null row id.
    assertEquals("Plant 7", loaded.getPages().get(0).getQuestions().get(0).getValue());
    // A path to either row finds the same section, which still holds both rows after the round
    // trip.
    parts = loaded.findSectionWrapper(SampleRecord.partPath("row-2"));
    assertEquals(2, parts.getRows().size());
    // Index 1 is row-2, so the edit made before writing survived storage.
    assertEquals("Gate valve", parts.getRow(1).getPages().get(0).getQuestions().get(0).getValue());
    // The nested path runs through row-1, its place-page and the "checks" section; check-1 is
    // stored under that part.
    RepeatSectionWrapper checks = loaded.findSectionWrapper(
        SampleRecord.partPath("row-1").builder().page("place-page").section("checks").row("check-1").build());
    assertEquals("ok", checks.getRow("check-1").getPages().get(0).getQuestions().get(0).getValue());
    // Row-2 has no checks answers, so its section exists but has no rows.
    assertTrue(loaded.findSectionWrapper(SampleRecord.partPath("row-2").builder()
        .page("place-page").section("checks").row("x").build()).getRows().isEmpty());
    // Row-9 is not in the record, so the lookup yields null rather than an empty section.
    assertNull(loaded.findSectionWrapper(SampleRecord.partPath("row-9").builder()
        .page("place-page").section("checks").row("x").build()));
  }

  @Test
  public void openCopyIsReadFirstAndMissingRecordFailsToLoad() throws Exception {
    DataRecordWrapper record = sample();
    String id = record.getDataRecordMetadata().getId();
    DataRecordStore.write(mContext, record.toDataRecordModel(DataRecordFormat.DRAFT), false);
    // The draft on disk keeps "Plant 7"; only the open copy written next gets "Plant 8".
    record.getPages().get(0).getQuestions().get(0).setValue("Plant 8");
    DataRecordStore.write(mContext, record.toDataRecordModel(DataRecordFormat.OPEN), true);
    // While an open copy exists, read returns it in place of the draft.
    assertEquals("Plant 8", DataRecordStore.read(mContext, id).getAnswers().get(0).getValue());
    DataRecordStore.deleteOpen(mContext, id);
    // Deleting the open copy makes read fall back to the draft.
    assertEquals("Plant 7", DataRecordStore.read(mContext, id).getAnswers().get(0).getValue());

    // No record was stored under this id, so the loader returns null and keeps the failure for
    // getException.
    DataRecordFormLoader loader = new DataRecordFormLoader(mContext, "missing");
    assertNull(loader.loadInBackground());
    assertTrue(loader.getException() instanceof FormLoadException);
  }

  @Test
  public void rowsAreAddedRemovedAndIndexedById() throws Exception {
    DataRecordWrapper record = sample();
    RepeatSectionWrapper parts = record.findSectionWrapper(SampleRecord.partPath("row-1"));
    // The new row carries one answer, for the part-page question "name".
    RowWrapper added = parts.addNewRow(true, true, "row-3",
        List.of(new QuestionAnswer("name", "row-3", "Hose")));
    assertTrue(record.hasUserChanges());
    // Row-3 is appended after row-1 at index 0 and row-2 at index 1.
    assertEquals(2, parts.indexOf("row-3"));
    assertSame(added, parts.getRow("row-3"));
    assertEquals(-1, parts.indexOf("row-9"));
    assertNull(parts.getRow("row-9"));

    // removeRow hands back the removed wrapper; a second removal of the same id finds nothing and
    // returns null.
    assertSame(added, parts.removeRow("row-3"));
    assertNull(parts.removeRow("row-3"));
    assertEquals(2, parts.getRows().size());
    assertTrue(added.isIgnored());

    try {
      // "site" belongs to the main page, not the part pages, so the add throws and the catch
      // checks that no row was added.
      parts.addNewRow(false, false, "row-4", List.of(new QuestionAnswer("site", "row-4", "x")));
      fail();
    } catch(QuestionNotFoundException expected) {
      assertEquals(2, parts.getRows().size());
    }
  }

  @Test
  public void validationReportsFirstPageInError() throws Exception {
    DataRecordWrapper record = sample();
    RowWrapper row = record.findSectionWrapper(SampleRecord.partPath("row-1")).getRow("row-1");
    RecordingListener listener = new RecordingListener();
    // The listener must be set before validating, or the callbacks below would not be recorded.
    record.setFormListener(listener);
    // The row starts valid because the required "name" holds "Pump".
    assertTrue(row.validateAndNotify());

    QuestionWrapper name = row.getPages().get(0).getQuestions().get(0);
    name.setValue("");
    // Clearing the required name fails validation, reports the row's first page and counts one
    // error change.
    assertFalse(row.validateAndNotify());
    assertSame(row.getPages().get(0), listener.mFirstPage);
    assertEquals(1, listener.mErrorChanges);
    // Setting a value clears the question's error and fires a second error change.
    name.setValue("Pump");
    assertFalse(name.hasError());
    assertEquals(2, listener.mErrorChanges);
  }

  /**
   * Counts listener callbacks and keeps the last page reported as first in error, so tests can
   * assert on them.
   */
  static class RecordingListener implements FormListener {
    int mPageListChanges;
    int mErrorChanges;
    PageWrapper mFirstPage;

    @Override
    public void onPageListChanged() {
      mPageListChanges++;
    }

    @Override
    public void onFormError(PresentableError error) {
    }

    @Override
    public void onFormValidationError(PageWrapper firstPage) {
      mFirstPage = firstPage;
    }

    @Override
    public void onErrorChanged() {
      mErrorChanges++;
    }
  }
}
