/*
 * A text panel that holds the current PresentableError and reacts to a tap in one of two ways,
 * chosen by setDismissable. When dismissable, which is the default, the tap only hides the panel.
 * Otherwise the tap builds an alert with the error's message, hands it to the optional listener
 * and shows it. setError must have run before a non-dismissable tap, because the details are read
 * from the stored error.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;

/**
 * A panel with the form's error. A tap hides it when it is dismissable, else shows its details.
 */
public class ErrorView extends TextView
{
    public interface OnDetailsClickListener
    {
        /**
         * Called with the details dialog before it shows.
         */
        void onDetailsClick(Dialog dialog);
    }

    /**
     * Null until setError is called, and read only on a non-dismissable tap.
     */
    private PresentableError mError;
    private boolean mDismissable = true;
    private OnDetailsClickListener mOnDetailsClickListener;

    public ErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The tap handler is attached in the constructor, so an inflated panel reacts to taps
        // straight away.
        setOnClickListener(view -> onClick());
    }

    public void setError(PresentableError error)
    {
        mError = error;
        setText(error.getMessage());
    }

    public void show()
    {
        setVisibility(VISIBLE);
    }

    public void hide()
    {
        setVisibility(GONE);
    }

    public void setDismissable(boolean dismissable)
    {
        mDismissable = dismissable;
    }

    public void setOnDetailsClickListener(OnDetailsClickListener listener)
    {
        mOnDetailsClickListener = listener;
    }

    private void onClick()
    {
        if (mDismissable)
        {
            hide();
            return;
        }
        // A new dialog is built on every tap, using the error stored at that moment.
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.error_title)
                .setMessage(mError.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The listener gets the dialog before show(), so it can still change the dialog before it
        // appears. With no listener, the dialog is simply shown.
        if (mOnDetailsClickListener != null)
        {
            mOnDetailsClickListener.onDetailsClick(dialog);
        }
        dialog.show();
    }
}
