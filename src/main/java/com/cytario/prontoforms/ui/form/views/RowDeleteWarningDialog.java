/*
 * A confirm dialog whose message is a string resource id passed to newInstance. Delete calls the
 * host's onDeleteConfirmed, and Cancel only closes the dialog.
 */
package com.cytario.prontoforms.ui.form.views;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Asks before a row is deleted.
 */
public class RowDeleteWarningDialog extends DialogFragment
{
    private static final String ARG_MESSAGE = "message";

    public interface Listener
    {
        void onDeleteConfirmed();
    }

    public static RowDeleteWarningDialog newInstance(int messageRes)
    {
        RowDeleteWarningDialog dialog = new RowDeleteWarningDialog();
        Bundle args = new Bundle();
        // Only the resource id is stored, so the text is looked up each time the dialog is built.
        args.putInt(ARG_MESSAGE, messageRes);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The cast runs up front, so a host without Listener fails when the dialog is built, not
        // when Delete is tapped.
        Listener listener = (Listener) requireActivity();
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(R.string.action_delete, (dialog, which) -> listener.onDeleteConfirmed())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
