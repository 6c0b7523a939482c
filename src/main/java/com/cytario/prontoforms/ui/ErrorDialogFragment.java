/*
 * Builds a one-button error alert whose text is formatted from the exception's message when the
 * fragment is created, then kept in the fragment's arguments so it survives re-creation. When the
 * dialog goes away, the hosting activity is notified if it implements OnCloseListener.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Shows an error; the activity is told when the dialog closes.
 */
public class ErrorDialogFragment extends DialogFragment
{
    private static final String ARG_MESSAGE = "message";

    public interface OnCloseListener
    {
        void onErrorDialogClosed();
    }

    public static ErrorDialogFragment newInstance(Context context, Exception exception)
    {
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        Bundle args = new Bundle();
        // Only the formatted string is stored in the bundle. The exception itself is not kept, so
        // the text has to be built here rather than in onCreateDialog.
        args.putString(ARG_MESSAGE, context.getString(R.string.error_message, exception.getMessage()));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.error_title)
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // This runs on cancel as well as on OK, so a host that implements the interface hears
        // about every close. A host that doesn't implement it gets no callback.
        if (getActivity() instanceof OnCloseListener)
        {
            ((OnCloseListener) getActivity()).onErrorDialogClosed();
        }
    }
}
