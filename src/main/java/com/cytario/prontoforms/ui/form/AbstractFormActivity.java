/*
 * Base for form screens. It holds the loaded DataRecordWrapper, plus an AutoSaveManager and a
 * keyboard helper created in onCreate. Loader results come in through onLoadFinished and are
 * dropped in onLoaderReset. Form listeners are registered on resume and after a load, and
 * unregistered on pause and on reset, through hooks that do nothing here. On pause, unsaved user
 * changes are written to the open copy. The class can also fill geo-stamp questions with the
 * freshest last-known location.
 */
package com.cytario.prontoforms.ui.form;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;

import java.util.List;
import java.util.Locale;

/**
 * A screen that edits a loaded data record and keeps the user's changes in its open copy.
 */
public abstract class AbstractFormActivity extends AppCompatActivity
{
    /**
     * Null until a load finishes, and null again after a loader reset; onPause checks for this.
     */
    protected DataRecordWrapper mDataRecordWrapper;
    protected AutoSaveManager mAutoSaveManager;
    protected ProntoKeyboardViewModel mProntoKeyboardViewModel;

    public abstract String getDataRecordId();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAutoSaveManager = new AutoSaveManager(this);
        mProntoKeyboardViewModel = new ProntoKeyboardViewModel(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs whether or not a record has loaded yet, so a subclass's hook may see a null
        // wrapper.
        registerFormListeners();
    }

    @Override
    protected void onPause()
    {
        // A save in progress, or the finish that follows it, already holds the changes.
        if (mDataRecordWrapper != null && mDataRecordWrapper.hasUserChanges() && !mDataRecordWrapper.isSavingInProgress())
        {
            // Kept in a local so the posted callback clears the flag on the wrapper that was
            // actually saved, even if the field is replaced or set to null before the callback
            // runs on the main thread.
            final DataRecordWrapper wrapper = mDataRecordWrapper;
            mAutoSaveManager.saveForm(this, () -> wrapper.setHasUserChanges(false));
        }
        // Listeners come off after the save has started and before super.onPause.
        unregisterFormListeners();
        super.onPause();
    }

    public void onLoadFinished(Loader<DataRecordWrapper> loader, DataRecordWrapper wrapper)
    {
        mDataRecordWrapper = wrapper;
        // Registers here as well because the record can arrive while the screen is already
        // resumed.
        registerFormListeners();
    }

    public void onLoaderReset(Loader<DataRecordWrapper> loader)
    {
        // Listeners are removed while the field still holds the old wrapper, so the hook can still
        // reach it.
        unregisterFormListeners();
        mDataRecordWrapper = null;
    }

    protected void registerFormListeners()
    {
    }

    protected void unregisterFormListeners()
    {
    }

    /**
     * Stamps the questions with the device's last known location, where the app may read it.
     */
    protected void updateGeoStamps(List<QuestionWrapper> questions)
    {
        // With an empty list, or without fine-location permission, the questions are left
        // untouched.
        if (questions.isEmpty() || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location last = null;
        // Only enabled providers are asked, and the fix with the latest time wins. For example, a
        // fix 5 s old beats one 60 s old.
        for (String provider : manager.getProviders(true))
        {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
            {
                last = location;
            }
        }
        // If no provider has a fix, nothing is written.
        if (last != null)
        {
            // Locale.US keeps the decimal separator a dot whatever the device locale, giving
            // latitude,longitude with six decimals each, for example 45.123456,-73.654321.
            String stamp = String.format(Locale.US, "%.6f,%.6f", last.getLatitude(), last.getLongitude());
            for (QuestionWrapper question : questions)
            {
                question.setValue(stamp);
            }
        }
    }
}
