package com.cytario.prontoforms.ui.form;

/**
 * Takes the page buttons of a row to the screen that shows it.
 */
public interface OnChangePageListener
{
    void onPreviousPage();

    void onNextPage();
}
