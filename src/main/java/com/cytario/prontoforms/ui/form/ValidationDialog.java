/*
 * A two-button alert that keeps a RepeatSectionActivity.Command in its arguments and reports the
 * user's choice to the hosting activity. Fix calls onFixValidation. Ignore calls
 * onIgnoreValidation with the stored command, so the activity can go on and run it.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

/**
 * Tells that the row has answers in error: fix them, or go on with the command anyway.
 */
public class ValidationDialog extends DialogFragment
{
    private static final String ARG_COMMAND = "command";

    public interface OnValidationConfirmationListener
    {
        void onFixValidation();

        void onIgnoreValidation(RepeatSectionActivity.Command command);
    }

    public static ValidationDialog newInstance(RepeatSectionActivity.Command command)
    {
        ValidationDialog dialog = new ValidationDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMMAND, command);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host must implement OnValidationConfirmationListener, or this cast throws when the
        // dialog is built.
        OnValidationConfirmationListener listener = (OnValidationConfirmationListener) requireActivity();
        // The command is stored as a Serializable, so it comes back from the arguments after the
        // fragment is re-created.
        RepeatSectionActivity.Command command = (RepeatSectionActivity.Command) requireArguments().getSerializable(ARG_COMMAND);
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.validation_message)
                .setPositiveButton(R.string.action_fix, (dialog, which) -> listener.onFixValidation())
                .setNegativeButton(R.string.action_ignore_validation, (dialog, which) -> listener.onIgnoreValidation(command))
                .create();
    }
}
