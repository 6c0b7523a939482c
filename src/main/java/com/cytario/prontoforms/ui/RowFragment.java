/*
 * Renders the current page of a RowWrapper into a vertical container. The page is rebuilt when the
 * row arrives, when the page list changes and when the page is switched. The row and the view can
 * come in either order, so showPage does nothing until both exist. The page buttons reach the
 * hosting activity, which has to be an OnChangePageListener and a RepeatSectionActivity, and
 * changePage asks that activity to save the page just left. Typing in a field writes the text
 * straight into its question wrapper.
 */
package com.cytario.prontoforms.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cytario.forms.CollapsibleQuestionWrapper;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.ui.form.OnChangePageListener;
import com.cytario.prontoforms.ui.form.RepeatSectionActivity;

import java.util.List;

/**
 * Shows the current page of a repeat row: a label and a field for each question, and buttons to
 * the previous and next page.
 */
public class RowFragment extends Fragment
{
    /**
     * Null until onRowLoaded. setCurrentPage and page moves assume it has been set.
     */
    private RowWrapper mRow;
    /**
     * Set only by setCurrentPage; moves made with the buttons pass false.
     */
    private boolean mShowErrors;
    private LinearLayout mQuestionsView;
    private Button mPreviousButton;
    private Button mNextButton;

    public static RowFragment newInstance()
    {
        return new RowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_row, container, false);
        mQuestionsView = view.findViewById(R.id.questions);
        mPreviousButton = view.findViewById(R.id.button_previous_page);
        mNextButton = view.findViewById(R.id.button_next_page);

        // The page buttons go through the activity, which hands them back to onPreviousPage and
        // onNextPage.
        mPreviousButton.setOnClickListener(v -> ((OnChangePageListener) requireActivity()).onPreviousPage());
        mNextButton.setOnClickListener(v -> ((OnChangePageListener) requireActivity()).onNextPage());

        // Covers a row that was delivered before the view existed; if none was, showPage returns
        // early.
        showPage();
        return view;
    }

    public void onRowLoaded(RowWrapper row)
    {
        mRow = row;
        showPage();
    }

    public void onPageListChanged()
    {
        showPage();
    }

    /**
     * @param showErrors True to mark the page's questions that are in error.
     */
    public void setCurrentPage(PageWrapper page, boolean showErrors)
    {
        // The page is marked viewed on every selection, including moves made with the buttons.
        mRow.setCurrentPage(page);
        mRow.markCurrentPageViewed();
        mShowErrors = showErrors;
        showPage();
    }

    public void onPreviousPage()
    {
        changePage(-1);
    }

    public void onNextPage()
    {
        changePage(1);
    }

    /**
     * Moves by the offset; the activity saves the form and stamps the page left.
     */
    private void changePage(int offset)
    {
        List<PageWrapper> pages = mRow.getPages();
        // If the current page is no longer in the list, indexOf gives -1, so next (+1) lands on
        // index 0, the first page, while previous gives -2 and does nothing.
        int index = pages.indexOf(mRow.getCurrentPage()) + offset;
        // Moves out of range, such as previous from index 0 (giving -1), change nothing and
        // trigger no save.
        if (index >= 0 && index < pages.size())
        {
            // The page being left is held here so the save can name it after the row's current
            // page has changed.
            PageWrapper previousPage = mRow.getCurrentPage();
            setCurrentPage(pages.get(index), false);
            ((RepeatSectionActivity) requireActivity()).saveForm(previousPage);
        }
    }

    private void showPage()
    {
        if (mRow == null || mQuestionsView == null)
        {
            return;
        }
        List<PageWrapper> pages = mRow.getPages();
        int index = pages.indexOf(mRow.getCurrentPage());
        // With 3 pages and index 2, previous is enabled and next is disabled (2 < 2 is false). A
        // single page disables both buttons.
        mPreviousButton.setEnabled(index > 0);
        mNextButton.setEnabled(index < pages.size() - 1);

        // Every rebuild starts from an empty container and creates fresh views for all of the
        // page's questions.
        mQuestionsView.removeAllViews();
        for (QuestionWrapper question : mRow.getCurrentPage().getQuestions())
        {
            addQuestion(question);
        }
    }

    private void addQuestion(QuestionWrapper question)
    {
        TextView label = new TextView(requireContext());
        label.setText(question.getQuestionText());
        mQuestionsView.addView(label);

        if (question instanceof CollapsibleQuestionWrapper)
        {
            // The label collapses and expands the question.
            CollapsibleQuestionWrapper collapsible = (CollapsibleQuestionWrapper) question;
            // The tap only flips the state; this method does not redraw the page.
            label.setOnClickListener(v -> collapsible.setCollapsed(!collapsible.isCollapsed()));
            if (collapsible.isCollapsed())
            {
                // A collapsed question shows just its label.
                return;
            }
        }

        // Geo-stamp answers are shown as read-only text instead of an editable field.
        if (question.getQuestion().getKind() == QuestionItem.Kind.GEO_STAMP)
        {
            TextView stamp = new TextView(requireContext());
            stamp.setText(question.getValue());
            mQuestionsView.addView(stamp);
            return;
        }

        EditText field = new EditText(requireContext());
        field.setText(question.getValue());
        field.setEnabled(question.canEdit());
        // Errors are flagged only when the caller asked for them and the question reports
        // hasError.
        if (mShowErrors && question.hasError())
        {
            field.setError(getString(R.string.question_required));
        }
        // The watcher is added after setText, so filling in the initial value does not write back
        // to the question.
        field.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit writes the whole current text into the wrapper.
                question.setValue(s.toString());
            }
        });
        mQuestionsView.addView(field);
    }
}
