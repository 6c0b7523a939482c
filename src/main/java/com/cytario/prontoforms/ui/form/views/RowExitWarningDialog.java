/*
 * A two-choice prompt. Save calls the host's onExitSaveRow and Discard calls onExitDiscardRow.
 * There is no third button, but back closes the dialog with neither callback.
 */
package com.cytario.prontoforms.ui.form.views;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Asks whether to save or discard the row being left.
 */
public class RowExitWarningDialog extends DialogFragment
{
    public interface Listener
    {
        void onExitSaveRow();

        void onExitDiscardRow();
    }

    public static RowExitWarningDialog newInstance()
    {
        return new RowExitWarningDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host activity must implement Listener, or this cast fails when the dialog is built.
        Listener listener = (Listener) requireActivity();
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.repeat_row_exit_warning_message)
                .setPositiveButton(R.string.action_save, (dialog, which) -> listener.onExitSaveRow())
                .setNegativeButton(R.string.action_discard, (dialog, which) -> listener.onExitDiscardRow())
                .create();
    }
}
