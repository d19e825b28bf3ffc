/*
 * Wires a MapViewFragment's views after inflation: bind looks up the image and the progress
 * overlay by id in the given source and casts the image to its field type, and unbind clears both
 * references so the fragment keeps no stale views.
 */
package edu.ku.spencer.spencertourapp.map.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import edu.ku.spencer.spencertourapp.R;

public class MapViewFragment$$ViewBinder<T extends MapViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mapImage'");
    target.mapImage = finder.castView(view, R.id.image, "field 'mapImage'");
    view = finder.findRequiredView(source, R.id.progress_overlay, "field 'progressOverlay'");
    target.progressOverlay = view;
  }

  @Override public void unbind(T target) {
    target.mapImage = null;
    target.progressOverlay = null;
  }
}
