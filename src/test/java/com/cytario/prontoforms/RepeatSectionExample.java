/*
 * Prints a text picture of the repeat-section screen for the sample's first part row. It stores a
 * draft, launches the activity with an edit intent, waits until no loader runs, then walks the
 * questions layout as label and field pairs and the toolbar menu with each item's state.
 */
package com.cytario.prontoforms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.form.DataRecordStore;
import com.cytario.prontoforms.ui.form.RepeatSectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, the host, stores a sample record, opens its first repeat row in the
 * repeat-section screen and prints what the screen shows. Run on its own:
 * mvn -B test -Dtest=RepeatSectionExample
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatSectionExample {

  @Test
  public void showFirstRow() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Adding, editing and deleting rows are all allowed, so every menu action can show.
    DataRecordModel record = SampleRecord.create(DataRecordFormat.DRAFT, true, true, true);
    DataRecordStore.write(context, record, false);

    RepeatSectionActivity activity = Robolectric.buildActivity(RepeatSectionActivity.class,
        RepeatSectionActivity.makeEditIntent(context, record.getMetadata().getId(), 0,
            SampleRecord.partPath("row-1"))).setup().get();
    // Loading runs off the main thread; each pass sleeps and then idles the main looper so
    // finished results get delivered. Unlike the activity test's helper, this loop has no cap.
    while(LoaderManager.getInstance(activity).hasRunningLoaders()) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A last idle runs anything posted once the final loader finished.
    shadowOf(Looper.getMainLooper()).idle();

    StringBuilder screen = new StringBuilder("Title: ").append(activity.getTitle()).append("\nPage:\n");
    ViewGroup questions = activity.findViewById(R.id.questions);
    // The layout alternates label and field, so child i is a label and child i + 1 the field it
    // names.
    for(int i = 0; i < questions.getChildCount(); i += 2) {
      screen.append("  ").append(((TextView) questions.getChildAt(i)).getText()).append(": ")
          .append(((TextView) questions.getChildAt(i + 1)).getText()).append('\n');
    }
    screen.append("Menu:\n");
    // Each item is listed with its visibility and enabled state, because the activity hides or
    // disables actions rather than removing them.
    Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    for(int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      screen.append("  ").append(item.getTitle()).append(item.isVisible() ? ": shown" : ": hidden")
          .append(item.isEnabled() ? ", enabled\n" : ", disabled\n");
    }
    System.out.print(screen);
  }
}
