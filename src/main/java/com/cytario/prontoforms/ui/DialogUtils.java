package com.cytario.prontoforms.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class DialogUtils
{
    private DialogUtils()
    {
    }

    /**
     * Shows the dialog even after the activity's state is saved, when DialogFragment.show throws.
     */
    public static void show(FragmentManager manager, DialogFragment dialog, String tag)
    {
        manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}
