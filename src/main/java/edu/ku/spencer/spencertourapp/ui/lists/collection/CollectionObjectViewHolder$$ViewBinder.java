/*
 * Fills a CollectionObjectViewHolder's three view fields from the row layout by id, and clears
 * them again. bind looks up title, artist and previewImage as required views and casts each to its
 * field's type. unbind sets all three fields back to null.
 */
package edu.ku.spencer.spencertourapp.ui.lists.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import edu.ku.spencer.spencertourapp.R;

public class CollectionObjectViewHolder$$ViewBinder<T extends CollectionObjectViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The field description is passed so the error for a missing id names the field that needed
    // it.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.artist, "field 'artist'");
    target.artist = finder.castView(view, R.id.artist, "field 'artist'");
    view = finder.findRequiredView(source, R.id.previewImage, "field 'previewImage'");
    target.previewImage = finder.castView(view, R.id.previewImage, "field 'previewImage'");
  }

  @Override  public void unbind(T target) {
    target.title = null;
    target.artist = null;
    target.previewImage = null;
  }
}
