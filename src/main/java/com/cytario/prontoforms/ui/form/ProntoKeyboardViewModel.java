/*
 * Hides the soft keyboard for the activity it was created with, using the window of whichever view
 * currently has focus.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The keyboard that the row's fields open.
 */
public class ProntoKeyboardViewModel
{
    private final Activity mActivity;

    public ProntoKeyboardViewModel(Activity activity)
    {
        mActivity = activity;
    }

    public void closeProntoKeyboard()
    {
        View focus = mActivity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the call is skipped and the
        // keyboard stays as it is.
        if (focus != null)
        {
            InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
