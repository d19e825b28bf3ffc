/*
 * Connects a survey row holder to its views for the ButterKnife library: bind looks up the
 * divider, question text, toggle and text field by id and assigns them to the holder's fields, and
 * unbind clears those same four fields.
 */
package edu.ku.spencer.spencertourapp.survey;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import edu.ku.spencer.spencertourapp.R;

public class SurveyAdapter$SurveyViewHolder$$ViewBinder<T extends SurveyAdapter.SurveyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails for a missing id, naming the field in its message; castView then
    // converts the found view to the field's declared widget type.
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.question, "field 'question'");
    target.question = finder.castView(view, R.id.question, "field 'question'");
    view = finder.findRequiredView(source, R.id.toggle, "field 'toggle'");
    target.toggle = finder.castView(view, R.id.toggle, "field 'toggle'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override
  public void unbind(T target) {
    target.divider = null;
    target.question = null;
    target.toggle = null;
    target.text = null;
  }
}
