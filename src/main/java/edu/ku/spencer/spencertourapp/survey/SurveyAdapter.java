/*
 * Shows survey questions from a database cursor as rows and keeps the user's answers in an
 * in-memory map. Binding a row reads a SurveyQuestion and shows a toggle for type "boolean" or a
 * text field otherwise, prefilled from the map. Each holder's toggle listener and text watcher
 * write into that map under the question id they were last given, so binding retargets them before
 * setting widget state.
 */
package edu.ku.spencer.spencertourapp.survey;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.SurveyQuestion;

import java.util.HashMap;

/**
 * CursorAdapter for populating a {@link android.support.v7.widget.RecyclerView} with
 * data from an SQLite cursor.
 */
public class SurveyAdapter extends com.ixdevio.ui.recycler.adapter.CursorRecyclerAdapter {
    /**
     * Maps question row id to answer: "true"/"false" for toggles, the typed text for text fields;
     * the last write for an id wins.
     */
    public HashMap<Long, String> answers;

    public SurveyAdapter(Cursor c) {
        super(c);
        answers = new HashMap<>();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindViewHolder((SurveyViewHolder)viewHolder, cursor);
    }

    public void bindViewHolder(SurveyViewHolder viewHolder, Cursor cursor) {
        // There is nothing to bind when the cursor is not positioned on a row.
        if (cursor.isAfterLast() || cursor.isBeforeFirst()) { return; }

        // Show the divider if it isn't the first item
        viewHolder.divider.setVisibility(cursor.getPosition() < 1 ? View.GONE : View.VISIBLE);

        // Model the cursor as a SurveyQuestion
        SurveyQuestion surveyQuestion = new SurveyQuestion();
        surveyQuestion.readCursor(cursor);

        // Set the question ID, so that other views know what this viewHolder is displaying
        viewHolder.questionId = surveyQuestion.getRowId();

        // Set the question
        viewHolder.question.setText(surveyQuestion.getQuestion());

        // Determine the type, and then swap as-necessary
        String questionType = surveyQuestion.getType();
        // The match ignores case; any other type, such as "text", falls through to the text field.
        if (questionType.equalsIgnoreCase("boolean")) {
            viewHolder.text.setVisibility(View.GONE);
            viewHolder.toggle.setVisibility(View.VISIBLE);

            // Configure the toggle
            viewHolder.toggleListener.setQuestionId(viewHolder.questionId);
            // A missing answer shows as unchecked, and the listener then stores "false" for this
            // question.
            viewHolder.toggle.setChecked(
                    answers.containsKey(viewHolder.questionId) &&
                            answers.get(viewHolder.questionId).equalsIgnoreCase("true"));
            // Calling the listener directly records the shown state even when setChecked fired no
            // callback because the state was unchanged.
            viewHolder.toggleListener.onCheckedChanged(viewHolder.toggle, viewHolder.toggle.isChecked());
        } else {
            viewHolder.toggle.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.VISIBLE);

            // Configure the text field
            viewHolder.textWatcher.setQuestionId(viewHolder.questionId);
            // The watcher was retargeted first because setText triggers onTextChanged; otherwise
            // the previous question's entry would be overwritten with this question's text. A
            // missing answer gives null, which clears the field.
            viewHolder.text.setText(answers.get(viewHolder.questionId));
        }
    }
    /**
     * Each holder gets its own listener pair, whose question id stays 0 until the first bind sets
     * it.
     */
    public SurveyViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.survey_row_item, parent, false);
        return new SurveyViewHolder(view,
                new AnswerToggleListener(), new AnswerTextWatcher());
    }

    /**
     * Holds the row's views, the id of the question last bound into it (-1 before any bind) and
     * the two answer listeners wired to its widgets.
     */
    class SurveyViewHolder extends com.ixdevio.ui.holder.base.BaseViewHolder {
        @Bind(R.id.divider) public View divider;
        @Bind(R.id.question) public TextView question;
        @Bind(R.id.toggle) public Switch toggle;
        @Bind(R.id.text) public EditText text;

        public long questionId = -1;

        public AnswerToggleListener toggleListener;
        public AnswerTextWatcher textWatcher;

        public SurveyViewHolder(
                View itemView,
                AnswerToggleListener toggleListener,
                AnswerTextWatcher textWatcher) {
            super(itemView, null);
            // This fills the @Bind fields and must run before toggle and text are given their
            // listeners below.
            ButterKnife.bind(this, itemView);

            // Configure the toggle
            this.toggleListener = toggleListener;
            toggle.setOnCheckedChangeListener(this.toggleListener);

            // Configure the text watcher
            this.textWatcher = textWatcher;
            text.addTextChangedListener(this.textWatcher);
        }
    }

    /**
     * Writes toggle state into the adapter's answers as the strings "true"/"false", matching the
     * case-insensitive check in bindViewHolder.
     */
    private class AnswerToggleListener implements CompoundButton.OnCheckedChangeListener {
        private long questionId;
        public void setQuestionId(long questionId) { this.questionId = questionId; }
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            answers.put(questionId, isChecked ? "true" : "false");
        }
    }
    private class AnswerTextWatcher implements TextWatcher {
        private long questionId;

        public void setQuestionId(long questionId) { this.questionId = questionId; }
        @Override public void afterTextChanged(Editable editable) { }
        @Override public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }
        /**
         * This runs on each edit and stores the field's whole current text, so after every
         * keystroke the map holds the full contents.
         */
        @Override public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            answers.put(questionId, sequence.toString());
        }
    }
}
