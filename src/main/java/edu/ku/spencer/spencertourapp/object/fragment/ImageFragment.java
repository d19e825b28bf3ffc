/*
 * Shows the main picture of an art object and opens a full-size viewer when it is tapped. A detail
 * query arrives through setDetailQuery, which picks the image whose name sorts first, ignoring
 * case. That image is loaded with Picasso into a target that writes into the bound image view. The
 * view must be bound in onCreateView before a load completes, because the target callbacks use the
 * image field.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.object.query.ArtObjectDetailQuery;
import edu.ku.spencer.spencertourapp.object.image.ImageViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageFragment extends Fragment {
  @Bind(R.id.objectMainImage)
  ImageView image;

  /**
   * Kept in a field because Picasso holds targets only weakly; a local target could be collected
   * before the bitmap arrives.
   */
  private Target target = new Target() {
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      image.setImageBitmap(bitmap);
      image.setVisibility( View.VISIBLE );
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
      // A failed download hides the view rather than leaving the placeholder showing.
      image.setVisibility( View.GONE );
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
      image.setImageDrawable(placeHolderDrawable);
    }
  };

  ArtObjectDetailQuery detailQuery = new ArtObjectDetailQuery();

  private void loadImage() {
    // load the picture
    ArrayList<ArtObjectMedia> images = detailQuery.getImages();
    // With no images, nothing is requested and the view keeps its current state.
    if ( images.size() > 0 ) {
      // Sorting by name makes the choice stable: for names "b.jpg" and "A.jpg", "A.jpg" is the one
      // shown.
      Collections.sort( images, new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
          return compareMedia((ArtObjectMedia) o1, (ArtObjectMedia) o2);
        }

        public int compareMedia(ArtObjectMedia m1, ArtObjectMedia m2) {
          return m1.getName().compareToIgnoreCase(m2.getName());
        }
      });

      Picasso.with(getContext()).load( RemoteApi.assetUrl(images.get(0)) ).placeholder( R.color.Black_50 ).into( target );
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.artobject_fragment_image, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Turns off Picasso's debug indicators, which mark where each loaded bitmap came from.
    Picasso.with(getContext()).setIndicatorsEnabled( false );
  }

  /**
   * Replaces the query and starts the image load at once, so it should be called after the view
   * has been bound.
   */
  public void setDetailQuery(ArtObjectDetailQuery detailQuery) {
    this.detailQuery = detailQuery;
    loadImage();
  }

  @OnClick(R.id.objectMainImage)
  public void imageClicked() {
    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
    // Passes the title and id under these extra keys, and the viewer must read them by the same
    // names.
    intent.putExtra("OBJECT_NAME", detailQuery.getTitle());
    intent.putExtra("OBJECT_ID", detailQuery.getObjectId());
    startActivity(intent);
  }
}
