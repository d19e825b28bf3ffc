/*
 * Binds a SurveyFragment to its layout: it stores the progress overlay view and makes clicks on
 * the submit view call submitSurvey through a debouncing listener that drops rapid repeat clicks;
 * unbind clears only the overlay field.
 */
package edu.ku.spencer.spencertourapp.survey;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import edu.ku.spencer.spencertourapp.R;

public class SurveyFragment$$ViewBinder<T extends SurveyFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'progressOverlay'");
    target.progressOverlay = view;
    view = finder.findRequiredView(source, R.id.submit, "method 'submitSurvey'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitSurvey();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.progressOverlay = null;
  }
}
