/*
 * Edits one row of a repeat section inside a data record form. The static factories build the
 * launching intent, which carries the record id, snapshot version, row path and an add or edit
 * action. onCreate restores the path and action, adds a RowFragment and starts a loader;
 * onLoadFinished finds the section, resolves or creates the current row and hands it to the
 * fragment. Menu, back and dialog callbacks validate the row, save through mAutoSaveManager, then
 * run executeCommand. That method either moves to another row through goToRow or finishes with the
 * current row path as the result. mRowPath, mAction and mSectionWrapper are shared state, and
 * commands and menu navigation need the section to be loaded first.
 */
package com.cytario.prontoforms.ui.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormListener;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.AbstractAsyncTaskLoader;
import com.cytario.prontoforms.ui.DataRecordFormLoader;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.ErrorDialogFragment;
import com.cytario.prontoforms.ui.ErrorView;
import com.cytario.prontoforms.ui.RowFragment;
import com.cytario.prontoforms.ui.ViewUtils;
import com.cytario.prontoforms.ui.form.views.RowDeleteWarningDialog;
import com.cytario.prontoforms.ui.form.views.RowExitWarningDialog;

import org.slf4j.event.Level;

/**
 * Besides being the screen, it receives the loader result, form events and the replies of the
 * validation, exit, delete and error dialogs, which all feed back into onSave and executeCommand.
 */
public class RepeatSectionActivity extends AbstractFormActivity implements
        LoaderManager.LoaderCallbacks<DataRecordWrapper>,
        FormListener,
        OnChangePageListener,
        ValidationDialog.OnValidationConfirmationListener,
        RowExitWarningDialog.Listener,
        RowDeleteWarningDialog.Listener,
        ErrorDialogFragment.OnCloseListener
{
    /**
     * The saved-state keys keep the row currently shown. goToRow changes mRowPath, so after
     * recreation the launching intent's path could point at a different row.
     */
    private static final String STATE_ROW_PATH = "state_row_path";
    private static final String STATE_ACTION = "state_action";

    /**
     * EXTRA_ROW_PATH is used both for the launching intent and for the result intent that FINISH
     * sets.
     */
    private static final String EXTRA_DATARECORD_ID = "prontoforms.intent.extra.DATARECORD_ID";
    private static final String EXTRA_ROW_PATH = "prontoforms.intent.extra.ROW_PATH";
    private static final String EXTRA_DR_SNAPSHOT_VERSION = "prontoforms.intent.extra.DR_SNAPSHOT_VERSION";

    /**
     * ACTION_ADD marks the row as new: it makes the row editable and deletable and counts as an
     * unsaved change.
     */
    private static final String ACTION_EDIT = "prontoforms.intent.action.EDIT";
    private static final String ACTION_ADD = "prontoforms.intent.action.ADD";

    /**
     * The loader id is unique for the process, so it cannot clash with another loader on this
     * activity's LoaderManager.
     */
    private static final int LOADER_FORM = LangUtils.getUniqueNumber();

    public static Intent makeAddIntent(Context context, String datarecordId, int snapshotVersion, FormPath path)
    {
        return makeIntent(context, ACTION_ADD, datarecordId, snapshotVersion, path);
    }

    public static Intent makeEditIntent(Context context, String datarecordId, int snapshotVersion, FormPath path)
    {
        return makeIntent(context, ACTION_EDIT, datarecordId, snapshotVersion, path);
    }

    private static Intent makeIntent(Context context, String action, String datarecordId, int snapshotVersion, FormPath path)
    {
        Intent intent = new Intent(context, RepeatSectionActivity.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_DATARECORD_ID, datarecordId);
        intent.putExtra(EXTRA_DR_SNAPSHOT_VERSION, snapshotVersion);
        intent.putExtra(EXTRA_ROW_PATH, path);

        return intent;
    }

    /**
     * Reads the path that FINISH put into the result, which is the row shown last; after row
     * navigation this can differ from the path the activity was opened with.
     */
    public static FormPath getResultRowPath(Intent intent)
    {
        return intent.getParcelableExtra(EXTRA_ROW_PATH);
    }

    /**
     * Says what to do once a row has passed or skipped validation. It travels through
     * ValidationDialog and onSave, and each value is handled by executeCommand.
     */
    public enum Command {
        FINISH,
        NEXT_ROW,
        PREVIOUS_ROW,
        UPDATE_ROW,
        NEW_ROW,
        DELETE_ROW
    }

    /**
     * Holds either ACTION_ADD or ACTION_EDIT; executeCommand switches it whenever another row is
     * shown.
     */
    private String mAction;
    /**
     * The row id in the last entry of this path identifies the current row; the parent entries
     * locate the repeat within the form.
     */
    private FormPath mRowPath;
    private ErrorView mErrorView;

    /**
     * Both stay null until the form has loaded; onPrepareOptionsMenu relies on that to hide its
     * actions.
     */
    private RepeatSectionWrapper mSectionWrapper;
    private RowWrapper mCurrentRowWrapper;

    //~ Activity

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_section);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Update home button
        Drawable doneDrawable = ViewUtils.getTintedDrawable(RepeatSectionActivity.this, R.drawable.ic_done_black_24dp, R.color.white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(doneDrawable);

        setTitle(null);

        // On first launch the path and action come from the intent; after recreation they come
        // from the saved state, which reflects any row navigation.
        if (savedInstanceState == null)
        {
            mRowPath = getIntent().getParcelableExtra(EXTRA_ROW_PATH);
            mAction = getIntent().getAction();
        }
        else
        {
            mRowPath = savedInstanceState.getParcelable(STATE_ROW_PATH);
            mAction = savedInstanceState.getString(STATE_ACTION);
        }

        LogUtils.log(RepeatSectionActivity.class,
                Level.TRACE,
                String.format("Open repeat with row path '%s' with action '%s'", mRowPath != null ? mRowPath.toString() : "N/A", mAction));

        mErrorView = findViewById(R.id.status_panel);
        mErrorView.setOnDetailsClickListener((dialog) ->
        {
            dialog.setOwnerActivity(RepeatSectionActivity.this);
        });
        mErrorView.setDismissable(false);

        // Only added on first creation, because the fragment manager restores the fragment after
        // recreation. commitNow lets getFragment find it as soon as the load finishes.
        if (savedInstanceState == null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container_fragment, RowFragment.newInstance());

            transaction.commitNow();
        }

        // initLoader reuses an existing loader across recreation, so onLoadFinished may be called
        // again with the already loaded wrapper.
        LoaderManager.getInstance(this).initLoader(LOADER_FORM, null, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_ROW_PATH, mRowPath);
        outState.putString(STATE_ACTION, mAction);
    }

    @Override
    public String getDataRecordId()
    {
        return getIntent().getExtras().getString(EXTRA_DATARECORD_ID);
    }

    @Override
    public Loader<DataRecordWrapper> onCreateLoader(int i, Bundle bundle)
    {
        String datarecordId = getIntent().getExtras().getString(EXTRA_DATARECORD_ID);

        return new DataRecordFormLoader(this, datarecordId);
    }

    @Override
    public void onLoadFinished(Loader<DataRecordWrapper> loader, DataRecordWrapper wrapper)
    {
        super.onLoadFinished(loader, wrapper);

        // A null wrapper means the loader failed. The dialog is posted instead of being shown at
        // once, so its fragment transaction runs after this loader callback returns.
        if (wrapper == null)
        {
            // Indicate an error occurred
            final Exception exception = ((AbstractAsyncTaskLoader) loader).getException();

            new Handler(Looper.getMainLooper()).post(() ->
            {
                ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(RepeatSectionActivity.this, exception);
                dialog.show(getSupportFragmentManager(), "formLoadErrorDialog");
            });
        }
        else
        {
            LogUtils.log(RepeatSectionActivity.class, Level.DEBUG, "Form loaded: " + wrapper);

            // Mark that we've reloaded from datarecord
            int snapshotVersion = getIntent().getIntExtra(EXTRA_DR_SNAPSHOT_VERSION, 0);
            wrapper.getDataRecordMetadata().setSnapshotVersion(snapshotVersion + 1);

            // Get the section
            mSectionWrapper = wrapper.findSectionWrapper(mRowPath);

            // A failure to resolve the row shows a dialog, and closing it finishes the activity
            // through onErrorDialogClosed.
            try
            {
                LogUtils.log(RepeatSectionActivity.class, Level.INFO, "Update the current row after form load");

                // Initialize the current row
                updateCurrentRow();

                // Notify the fragment that the row has loaded, so its pages can be shown
                RowFragment fragment = getFragment();
                fragment.onRowLoaded(mCurrentRowWrapper);
            }
            catch (FormLoadException | QuestionNotFoundException e)
            {
                new Handler(Looper.getMainLooper()).post(() ->
                      {
                          ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(RepeatSectionActivity.this, e);
                          DialogUtils.show(getSupportFragmentManager(), dialog, "repeatRowLoadErrorDialog");
                      });
            }
        }
    }

    /**
     * Looks up the row named by mRowPath. If the section has no row with that id, as after NEW_ROW
     * or an add intent, it creates one with that id and marks its current page viewed. The title
     * is the 1-based position over the row count; index 2 of 5 rows reads as 3 of 5. Invalidating
     * the menu recomputes delete and navigation for the new row.
     */
    private void updateCurrentRow() throws QuestionNotFoundException, FormLoadException
    {
        String rowId = mRowPath.getLastEntry().getRowId();
        LogUtils.log(RepeatSectionWrapper.class, Level.DEBUG, "Setting current row with id: " + rowId);

        mCurrentRowWrapper = mSectionWrapper.getRow(rowId);
        if (mCurrentRowWrapper == null)
        {
            mCurrentRowWrapper = mSectionWrapper.addNewRow(true, true, rowId, null);
            mCurrentRowWrapper.markCurrentPageViewed();
        }
        mCurrentRowWrapper.setCanEdit(isEditable());

        // Update the title
        int position = mSectionWrapper.indexOf(mCurrentRowWrapper.getRowId()) + 1;
        int count = mSectionWrapper.getRows().size();

        setTitle(getString(R.string.repeat_position, position, count));
        supportInvalidateOptionsMenu();
    }

    /**
     * A new row stays editable even when the section itself does not allow editing.
     */
    private boolean isEditable()
    {
        return mSectionWrapper.canEdit() || ACTION_ADD.equals(mAction);
    }

    /**
     * Clears the title and refreshes the menu so it no longer reflects the released data.
     */
    @Override
    public void onLoaderReset(Loader<DataRecordWrapper> loader)
    {
        super.onLoaderReset(loader);

        setTitle(null);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.repeat_section, menu);

        int whiteColor = ContextCompat.getColor(RepeatSectionActivity.this, R.color.white);
        ViewUtils.tintMenuIcon(menu.findItem(R.id.action_previous), whiteColor);
        ViewUtils.tintMenuIcon(menu.findItem(R.id.action_next), whiteColor);

        return true;
    }

    /**
     * Before the form and section load, the add, delete and done actions are hidden. After that,
     * delete is enabled if the section allows deletion or the row is new, and done is shown only
     * for editable rows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
        MenuItem addMenuItem = menu.findItem(R.id.action_add);

        if (mDataRecordWrapper == null || mSectionWrapper == null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            addMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);

            return true;
        }

        deleteMenuItem.setEnabled(mSectionWrapper.canDelete() || ACTION_ADD.equals(mAction));
        addMenuItem.setVisible(mSectionWrapper.canAdd());

        getSupportActionBar().setDisplayHomeAsUpEnabled(isEditable());

        invalidateRowNavigation(menu);

        return true;
    }

    /**
     * Uses the 0-based index of the current row. With 3 rows, index 0 disables previous and index
     * 2 disables next. With a single row, both arrows are hidden.
     */
    private void invalidateRowNavigation(Menu menu)
    {
        String rowId = mRowPath.getLastEntry().getRowId();
        int position = mSectionWrapper.indexOf(rowId);
        int count = mSectionWrapper.getRows().size();

        MenuItem previousItem = menu.findItem(R.id.action_previous);
        MenuItem nextItem = menu.findItem(R.id.action_next);

        // Visibility
        previousItem.setVisible(count > 1);
        nextItem.setVisible(count > 1);

        // Enabled state
        ViewUtils.setMenuItemEnabled(previousItem, position > 0);
        ViewUtils.setMenuItemEnabled(nextItem, position < count - 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
            {
                // If validation fails, the dialog carries FINISH so onIgnoreValidation can still
                // complete it.
                if (validate(Command.FINISH))
                {
                    onSave(Command.FINISH);
                }
            }
            break;

            case R.id.action_delete:
            {
                promptDelete();
            }
            break;

            case R.id.action_add:
            {
                onRowNavigationClick(Command.NEW_ROW);
            }
            break;

            case R.id.action_previous:
            {
                onRowNavigationClick(Command.PREVIOUS_ROW);
            }
            break;

            case R.id.action_next:
            {
                onRowNavigationClick(Command.NEXT_ROW);
            }
            break;

            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Rebuilds the path from the parent plus the current page and section, replacing only the row
     * id. If resolving the row fails, the old fragment stays. Otherwise a fresh fragment replaces
     * it, and commitNow makes it attached before onRowLoaded is called.
     */
    private void goToRow(String rowId)
    {
        // Navigate to a target row
        FormPath basePath = mRowPath.getParent();
        FormPath.Builder pathBuilder = basePath == null ? new FormPath.Builder() : basePath.builder();
        FormPath.Entry entry = mRowPath.getLastEntry();

        // Update the row path
        mRowPath = pathBuilder
                .page(entry.getPageId())
                .section(entry.getSectionId())
                .row(rowId)
                .build();

        try {
            LogUtils.log(RepeatSectionActivity.class, Level.DEBUG, "Go to row with id: " + rowId);

            // Initialize the current row
            updateCurrentRow();
        } catch (FormLoadException | QuestionNotFoundException e) {
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(RepeatSectionActivity.this, e);
            DialogUtils.show(getSupportFragmentManager(), dialog, "repeatRowLoadErrorDialog");

            return;
        }


        // Update the fragment
        final RowFragment fragment = RowFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_fragment, fragment);
        transaction.commitNow();

        fragment.onRowLoaded(mCurrentRowWrapper);
    }

    /**
     * The answer comes back through onExitSaveRow or onExitDiscardRow.
     */
    private void promptSave()
    {
        RowExitWarningDialog dialog = RowExitWarningDialog.newInstance();
        dialog.show(getSupportFragmentManager(), RowExitWarningDialog.class.getSimpleName());
    }

    /**
     * Deletion only happens after onDeleteConfirmed; the custom keyboard is closed so it does not
     * cover the dialog.
     */
    private void promptDelete()
    {
        RowDeleteWarningDialog dialog = RowDeleteWarningDialog.newInstance(R.string.repeat_row_delete_warning_message);
        dialog.show(getSupportFragmentManager(), RowDeleteWarningDialog.class.getSimpleName());

        mProntoKeyboardViewModel.closeProntoKeyboard();
    }

    /**
     * Returns true when the current row is valid. Otherwise it shows a dialog holding the command
     * and returns false, so callers stop; the dialog then answers through onFixValidation or
     * onIgnoreValidation.
     */
    private boolean validate(Command command)
    {
        if (mCurrentRowWrapper.validateAndNotify())
        {
            return true;
        }

        ValidationDialog dialog = ValidationDialog.newInstance(command);
        dialog.show(getSupportFragmentManager(), ValidationDialog.class.getSimpleName());

        return false;
    }

    //~ Listener interfaces

    @Override
    public void onFixValidation()
    {
        // Do nothing, dialog just closes
    }

    /**
     * Continues exactly as if validation had passed: save first when there are changes, otherwise
     * run the command directly.
     */
    @Override
    public void onIgnoreValidation(Command command)
    {
        if (hasUserChanges())
        {
            onSave(command);
        }
        else
        {
            executeCommand(command);
        }
    }

    @Override
    public void onErrorChanged() {

    }

    /**
     * Saving from the exit prompt still validates, so an invalid row shows the validation dialog
     * instead of closing.
     */
    @Override
    public void onExitSaveRow()
    {
        if (validate(Command.FINISH))
        {
            onSave(Command.FINISH);
        }
    }

    /**
     * Throws away the open draft and finishes once the deletion callback runs.
     */
    @Override
    public void onExitDiscardRow()
    {
        deleteOpenDraft();
    }

    @Override
    public void onDeleteConfirmed()
    {
        executeCommand(Command.DELETE_ROW);
    }

    /**
     * A valid row is saved before the command only when it has changes; the keyboard is closed
     * whether or not validation passed.
     */
    private void onRowNavigationClick(Command command)
    {
        if (validate(command))
        {
            if (hasUserChanges())
            {
                onSave(command);
            }
            else
            {
                executeCommand(command);
            }
        }

        mProntoKeyboardViewModel.closeProntoKeyboard();
    }

    //~ Form listener

    @Override
    protected void registerFormListeners()
    {
        super.registerFormListeners();

        // The isListening checks keep this activity from being set as listener twice or cleared
        // when it is not listening.
        if (mDataRecordWrapper != null && !mDataRecordWrapper.isListening())
        {
            mDataRecordWrapper.setFormListener(this);
        }
    }

    @Override
    protected void unregisterFormListeners()
    {
        super.unregisterFormListeners();

        if (mDataRecordWrapper != null && mDataRecordWrapper.isListening())
        {
            mDataRecordWrapper.setFormListener(null);
        }
    }

    /**
     * The change flag is cleared only when the save callback runs, while geo stamps are updated at
     * once from the page just left; previousPage must not be null.
     */
    public void saveForm(final PageWrapper previousPage)
    {
        LogUtils.log(RepeatSectionActivity.class, Level.INFO, "Save form after repeat page selection");

        mAutoSaveManager.saveForm(RepeatSectionActivity.this,
                () ->
                {
                    if (mDataRecordWrapper != null)
                    {
                        mDataRecordWrapper.setHasUserChanges(false);
                    }
                });

        updateGeoStamps(previousPage.getGeoStampQuestions());
    }

    @Override
    public void onPageListChanged()
    {
        RowFragment fragment = getFragment();
        if (fragment != null)
        {
            fragment.onPageListChanged();
        }
    }

    @Override
    public void onFormError(PresentableError error)
    {
        // A null error hides the status panel; any other error replaces its content and shows it.
        if (error == null)
        {
            mErrorView.hide();
        }
        else
        {
            mErrorView.setError(error);
            mErrorView.show();
        }
    }

    // Propagate validation error to fragment
    @Override
    public void onFormValidationError(PageWrapper firstPage)
    {
        // Moves the fragment to the first page that failed validation.
        getFragment().setCurrentPage(firstPage, true);
    }

    @Override
    public void onPreviousPage()
    {
        getFragment().onPreviousPage();
    }

    @Override
    public void onNextPage()
    {
        getFragment().onNextPage();
    }


    @Override
    public void onBackPressed()
    {
        // Only editable rows with unsaved changes get the save-or-discard prompt; any other back
        // press discards the open draft and finishes.
        if (hasUserChanges() && isEditable())
        {
            promptSave();
        }
        else
        {
            deleteOpenDraft();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        UserSettings.getInstance()
                .updateActiveTimestamp();
    }

    //~ Implementation

    private boolean hasUserChanges()
    {
        // A new row always counts as changed, so leaving or navigating away from it goes through a
        // save.
        return mDataRecordWrapper != null && (mDataRecordWrapper.hasUserChanges() || ACTION_ADD.equals(mAction));
    }

    /**
     * Flags a save in progress, then replaces the data record to save it. The callback clears the
     * change flag, and resets the saving flag only for commands that keep the activity open, since
     * FINISH closes it. The command runs only after the save completes.
     */
    protected void onSave(final Command command)
    {
        if (mDataRecordWrapper == null)
        {
            // No DataRecord to save, nothing to do
            return;
        }

        LogUtils.log(RepeatSectionActivity.class, Level.INFO, "Save form after repeat row saving");
        mDataRecordWrapper.setSavingInProgress(true);

        // Replace the DataRecord to trigger its save
        mAutoSaveManager.replaceDataRecord(this, () ->
        {
            // Update states
            if (mDataRecordWrapper != null)
            {
                mDataRecordWrapper.setHasUserChanges(false);

                if (command != Command.FINISH)
                {
                    mDataRecordWrapper.setSavingInProgress(false);
                }
            }

            // Execute the given command
            executeCommand(command);
        });
    }

    private void deleteOpenDraft()
    {
        // Before the form has loaded there is nothing to delete, so the activity stays open.
        if (mDataRecordWrapper == null)
        {
            return;
        }

        mDataRecordWrapper.setSavingInProgress(true);

        mAutoSaveManager.deleteOpenDataRecord(mDataRecordWrapper.getDataRecordMetadata(), () ->
        {
            executeCommand(Command.FINISH);
        });
    }

    /**
     * position is the 0-based index of the current row, worked out before the switch. NEXT_ROW and
     * PREVIOUS_ROW step it by one, and the menu only enables them when that neighbour exists.
     */
    private void executeCommand(final Command command)
    {
        String rowId = null;
        int position = mSectionWrapper.indexOf(mRowPath.getLastEntry().getRowId());

        switch (command)
        {

            // The result carries the path of the row being shown so the caller can locate it.
            case FINISH:
            {
                mProntoKeyboardViewModel.closeProntoKeyboard();

                Intent intent = new Intent();
                intent.putExtra(EXTRA_ROW_PATH, mRowPath);

                setResult(RESULT_OK, intent);
                finish();
            }
            break;

            case NEXT_ROW:
            {
                mAction = ACTION_EDIT;
                rowId = mSectionWrapper.getRow(++position).getRowId();

                goToRow(rowId);
            }
            break;

            case PREVIOUS_ROW:
            {
                mAction = ACTION_EDIT;
                rowId = mSectionWrapper.getRow(--position).getRowId();

                goToRow(rowId);
            }
            break;

            // Reloads the row at the same index with a new fragment.
            case UPDATE_ROW:
            {
                mAction = ACTION_EDIT;
                rowId = mSectionWrapper.getRow(position).getRowId();

                goToRow(rowId);
            }
            break;

            // The new id is not in the section yet, so updateCurrentRow creates the row when
            // goToRow resolves it.
            case NEW_ROW:
            {
                mAction = ACTION_ADD;
                rowId = LangUtils.generateUniqueId();
                LogUtils.log(RepeatSectionActivity.class, Level.DEBUG, "User Action: Adding new row with id: " + rowId);

                goToRow(rowId);
            }
            break;

            // Removes the row, saves the form, replaces the data record, then picks the row to
            // show. Nothing happens if the removal returned no row.
            case DELETE_ROW:
            {
                rowId = mRowPath.getLastEntry().getRowId();
                position = mSectionWrapper.indexOf(rowId);

                LogUtils.log(RepeatSectionActivity.class, Level.DEBUG, "User Action: Delete row with id: " + rowId);

                RowWrapper deletedRow = mSectionWrapper.removeRow(rowId);
                LogUtils.log(RepeatSectionActivity.class, Level.INFO, deletedRow != null ? "Repeat row successfully deleted" : "Something went wrong when deleting repeat row");
                if (deletedRow == null)
                {
                    return;
                }

                // The index is copied into a final local so the nested callbacks can use it.
                final int newPosition = position;
                mAutoSaveManager.saveForm(RepeatSectionActivity.this, () ->
                {
                    mAutoSaveManager.replaceDataRecord(RepeatSectionActivity.this, () ->
                    {
                        if (mSectionWrapper.getRows().isEmpty())
                        {
                            // Deleting the last row of a repeat prompts an exit from the repeat without
                            // confirmation
                            executeCommand(Command.FINISH);
                        }
                        else
                        {
                            // Try to select the item at the same position it was (as the row could be
                            // in any position in the current repeat but 0 is not necessarily the only
                            // position);  If there is an item at the same position, use it, otherwise
                            // take the last item
                            if (newPosition == mSectionWrapper.getRows().size())
                            {
                                mAction = ACTION_EDIT;
                                String targetRowId = mSectionWrapper.getRow(newPosition - 1).getRowId();

                                goToRow(targetRowId);
                            }
                            else
                            {
                                mAction = ACTION_EDIT;
                                String targetRowId = mSectionWrapper.getRow(newPosition).getRowId();

                                goToRow(targetRowId);
                            }
                        }
                    });
                });
            }
            break;

        }
    }

    /**
     * Every error dialog on this screen comes from a failed load or row lookup, so closing one
     * ends the activity.
     */
    @Override
    public void onErrorDialogClosed()
    {
        finish();
    }

    /**
     * This can be null before the fragment is attached; onPageListChanged checks for that, while
     * the page callbacks assume it exists.
     */
    private RowFragment getFragment()
    {
        return (RowFragment) getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

}
