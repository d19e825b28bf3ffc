/*
 * Wires the image fragment's main image view: bind looks it up, stores it in the fragment and
 * routes its clicks to imageClicked, and unbind clears the stored reference.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import edu.ku.spencer.spencertourapp.R;

public class ImageFragment$$ViewBinder<T extends ImageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, so the fragment's layout must contain
    // it.
    view = finder.findRequiredView(source, R.id.objectMainImage, "field 'image' and method 'imageClicked'");
    target.image = finder.castView(view, R.id.objectMainImage, "field 'image'");
    // The debouncing listener drops clicks that arrive in quick succession, so one tap opens one
    // viewer.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.imageClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field is cleared; the listener stays on the view and still points at the fragment.
    target.image = null;
  }
}
