/*
 * Sets ImageViewActivity's viewPager field to the R.id.pager view when ButterKnife.bind runs and
 * clears it on unbind. findRequiredView throws if the layout has no such view.
 */
package edu.ku.spencer.spencertourapp.object.image;

import android.view.View;

import butterknife.ButterKnife;

import edu.ku.spencer.spencertourapp.R;

// Generated code from Butter Knife. Do not modify!
public class ImageViewActivity$$ViewBinder<T extends ImageViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
