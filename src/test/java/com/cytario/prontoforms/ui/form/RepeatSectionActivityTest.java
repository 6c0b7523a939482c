/*
 * Drives RepeatSectionActivity through Robolectric against a sample record stored on disk. Each
 * test stores a draft, opens one part row by an edit or add intent, then uses the menu, page
 * buttons, back press and dialogs. It checks the "n of m" title, field contents, menu states and
 * what DataRecordStore reads back. The helpers share mId, mController and mActivity, so store must
 * run before edit or open. The open copy file shows whether pausing saved the record.
 */
package com.cytario.prontoforms.ui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.SampleRecord;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.form.DataRecordStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RepeatSectionActivityTest {

  private final Context mContext = RuntimeEnvironment.getApplication();
  private String mId;
  private ActivityController<RepeatSectionActivity> mController;
  private RepeatSectionActivity mActivity;

  /**
   * Only the delete permission varies between tests; the stored record's id is kept for later
   * reads.
   */
  private void store(boolean canDelete) throws Exception {
    DataRecordModel record = SampleRecord.create(DataRecordFormat.DRAFT, true, true, canDelete);
    mId = record.getMetadata().getId();
    DataRecordStore.write(mContext, record, false);
  }

  /**
   * setup runs the activity to resumed; the loop then waits up to 500 passes of 10 ms, about five
   * seconds, idling the main looper each pass so load results arrive.
   */
  private void open(Intent intent) throws Exception {
    mController = Robolectric.buildActivity(RepeatSectionActivity.class, intent).setup();
    mActivity = mController.get();
    for(int i = 0; i < 500 && LoaderManager.getInstance(mActivity).hasRunningLoaders(); i++) {
      Thread.sleep(10);
      idle();
    }
    idle();
  }

  private void edit(String rowId) throws Exception {
    open(RepeatSectionActivity.makeEditIntent(mContext, mId, 0, SampleRecord.partPath(rowId)));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String title() {
    return mActivity.getTitle().toString();
  }

  private Menu menu() {
    // Idles first so pending menu updates are applied before the items are read.
    idle();
    return ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu();
  }

  private void click(int itemId) {
    shadowOf(mActivity).clickMenuItem(itemId);
    idle();
  }

  /**
   * The dialog shown last is the one acted on, so call this right after the action that opens it.
   */
  private static void clickDialogButton(int which) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    idle();
  }

  /** Labels and fields of the page shown, in turn. */
  private LinearLayout questions() {
    return mActivity.findViewById(R.id.questions);
  }

  /**
   * Index 1 is the first field, right after its label at index 0.
   */
  private EditText field(int index) {
    return (EditText) questions().getChildAt(index);
  }

  /**
   * Where the open copy of the current record lives; its existence shows whether a pause saved.
   */
  private File openCopy() {
    return new File(mContext.getFilesDir(), "datarecords/" + mId + ".open");
  }

  /**
   * read returns the open copy when there is one. "absent" tells a missing answer apart from an
   * empty one, and calling equals on rowId keeps top-level answers with a null row id from
   * throwing.
   */
  private String stored(String questionId, String rowId) throws Exception {
    for(QuestionAnswer answer : DataRecordStore.read(mContext, mId).getAnswers()) {
      if(answer.getQuestionId().equals(questionId) && rowId.equals(answer.getRowId())) {
        return answer.getValue();
      }
    }
    return "absent";
  }

  @Test
  public void editIntentOpensStoredRowAndAddIntentANewOne() throws Exception {
    store(false);
    // The 4 passed here shows up as snapshot version 5 once the record is loaded.
    open(RepeatSectionActivity.makeEditIntent(mContext, mId, 4, SampleRecord.partPath("row-2")));
    // Row-2 is the second of the two sample rows.
    assertEquals("2 of 2", title());
    assertEquals(5, mActivity.mDataRecordWrapper.getDataRecordMetadata().getSnapshotVersion());
    assertEquals("Part name", ((TextView) questions().getChildAt(0)).getText().toString());
    assertEquals("Valve", field(1).getText().toString());
    Menu menu = menu();
    assertTrue(menu.findItem(R.id.action_previous).isVisible());
    assertTrue(menu.findItem(R.id.action_previous).isEnabled());
    // Next is disabled on the last row, and delete is disabled because this record was stored
    // without the delete permission.
    assertFalse(menu.findItem(R.id.action_next).isEnabled());
    assertTrue(menu.findItem(R.id.action_add).isVisible());
    assertFalse(menu.findItem(R.id.action_delete).isEnabled());

    // The add intent opens a new empty third row. Its delete action is enabled even though the
    // section does not allow deleting.
    open(RepeatSectionActivity.makeAddIntent(mContext, mId, 0, SampleRecord.partPath("row-3")));
    assertEquals("3 of 3", title());
    assertEquals("", field(1).getText().toString());
    assertTrue(menu().findItem(R.id.action_delete).isEnabled());
  }

  @Test
  public void menuGoesToNextPreviousAndNewRowSavingChanges() throws Exception {
    store(true);
    edit("row-1");
    field(1).setText("Pump X");
    // Moving to the next row saves the edit, as the stored name shows.
    click(R.id.action_next);
    assertEquals("2 of 2", title());
    assertEquals("Valve", field(1).getText().toString());
    assertEquals("Pump X", stored("name", "row-1"));

    click(R.id.action_previous);
    assertEquals("1 of 2", title());
    // Adding appends a blank row and shows it as the new last row.
    click(R.id.action_add);
    assertEquals("3 of 3", title());
    assertEquals("", field(1).getText().toString());
  }

  @Test
  public void confirmedDeleteShowsRowAtSamePlaceAndDeletingOnlyRowFinishes() throws Exception {
    store(true);
    edit("row-1");
    click(R.id.action_delete);
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    // After the confirmed delete, row-2 moves into the deleted row's place as the only row.
    assertEquals("1 of 1", title());
    assertEquals("Valve", field(1).getText().toString());
    // With a single row there is no previous row, so the action is hidden.
    assertFalse(menu().findItem(R.id.action_previous).isVisible());
    assertEquals("absent", stored("name", "row-1"));

    // Deleting the last remaining row closes the screen.
    click(R.id.action_delete);
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(mActivity.isFinishing());
    assertEquals("absent", stored("name", "row-2"));
  }

  @Test
  public void homeReplacesRecordAndReturnsRowPathAndPauseAfterFinishSavesNothing() throws Exception {
    store(true);
    edit("row-1");
    field(1).setText("Pump 2");
    // The home click is not followed by idle, so the pause below happens while the activity is
    // already finishing.
    shadowOf(mActivity).clickMenuItem(android.R.id.home);
    mController.pause();
    // A finishing screen writes no open copy on pause.
    assertFalse(openCopy().exists());
    idle();

    assertTrue(mActivity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    // The result intent carries the path of the row that was being edited.
    assertEquals(SampleRecord.partPath("row-1").toString(),
        RepeatSectionActivity.getResultRowPath(shadowOf(mActivity).getResultIntent()).toString());
    assertEquals("Pump 2", stored("name", "row-1"));
  }

  @Test
  public void backSavesOrDiscardsChangesAndFinishesWithoutThem() throws Exception {
    store(true);
    edit("row-1");
    field(1).setText("Changed");
    // Pausing a screen that is not finishing writes the open copy.
    mController.pause().resume();
    assertTrue(openCopy().exists());
    field(1).setText("Changed again");
    mActivity.onBackPressed();
    idle();
    // The negative answer discards changes: the open copy goes and the draft's "Pump" is read
    // again.
    clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(openCopy().exists());
    assertEquals("Pump", stored("name", "row-1"));
    assertTrue(mActivity.isFinishing());

    edit("row-2");
    field(1).setText("Valve 2");
    mActivity.onBackPressed();
    idle();
    // The positive answer saves the change before finishing.
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(mActivity.isFinishing());
    assertEquals("Valve 2", stored("name", "row-2"));

    edit("row-2");
    // With no changes, back finishes at once and no dialog is shown.
    mActivity.onBackPressed();
    idle();
    assertTrue(mActivity.isFinishing());
  }

  @Test
  public void invalidRowCanBeFixedOrLeftAnyway() throws Exception {
    store(true);
    edit("row-1");
    // Clearing the required name makes the row invalid.
    field(1).setText("");
    click(R.id.action_next);
    // The positive choice stays on the row and shows the error on the field.
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals("1 of 2", title());
    assertNotNull(field(1).getError());

    click(R.id.action_next);
    // The negative choice leaves anyway and stores the empty name.
    clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("2 of 2", title());
    assertEquals("", stored("name", "row-1"));
  }

  @Test
  public void loadErrorClosesScreenAndSaveErrorShowsInPanel() throws Exception {
    open(RepeatSectionActivity.makeEditIntent(mContext, "missing", 0, SampleRecord.partPath("row-1")));
    // Dismissing the load error dialog finishes the screen.
    ShadowDialog.getLatestDialog().dismiss();
    idle();
    assertTrue(mActivity.isFinishing());

    store(true);
    edit("row-1");
    // Swapping the records folder for a plain file of the same name stops the next save from
    // writing there.
    File folder = openCopy().getParentFile();
    for(File file : folder.listFiles()) {
      file.delete();
    }
    folder.delete();
    new FileOutputStream(folder).close();
    // The failed save shows the error in the status panel and keeps the screen open.
    click(android.R.id.home);
    TextView panel = mActivity.findViewById(R.id.status_panel);
    assertTrue(panel.isShown());
    assertEquals(mActivity.getString(R.string.error_save), panel.getText().toString());
    assertFalse(mActivity.isFinishing());
    // Tapping the panel opens a dialog owned by this activity.
    panel.performClick();
    assertEquals(mActivity, ShadowDialog.getLatestDialog().getOwnerActivity());
    // A null error hides the panel.
    mActivity.onFormError(null);
    assertFalse(panel.isShown());
  }

  @Test
  public void pageButtonsChangePageSavingAndStampingLocation() throws Exception {
    // Grants fine location and feeds the GPS provider a fix at 45.5, -73.25.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(45.5);
    location.setLongitude(-73.25);
    location.setTime(1000L);
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(locationManager).simulateLocation(location);
    store(true);
    edit("row-1");

    // Turning to the place page saves an open copy.
    mActivity.findViewById(R.id.button_next_page).performClick();
    idle();
    assertEquals("Location", ((TextView) questions().getChildAt(0)).getText().toString());
    assertTrue(openCopy().exists());
    mActivity.findViewById(R.id.button_previous_page).performClick();
    idle();
    assertEquals("Part name", ((TextView) questions().getChildAt(0)).getText().toString());
    // The location question was stamped from the simulated fix with six decimals for each
    // coordinate.
    assertEquals("45.500000,-73.250000", mActivity.mDataRecordWrapper.findSectionWrapper(SampleRecord.partPath("row-1"))
        .getRow("row-1").getPages().get(1).getQuestions().get(0).getValue());

    // Child 2 is the label of the collapsible "note"; clicking it twice changes the child count to
    // three, then four.
    questions().getChildAt(2).performClick();
    assertEquals(3, questions().getChildCount());
    questions().getChildAt(2).performClick();
    assertEquals(4, questions().getChildCount());
  }
}
