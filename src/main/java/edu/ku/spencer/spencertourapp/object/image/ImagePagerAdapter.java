/*
 * Pages through an array of image URLs, one zoomable PhotoView per page. The pager calls
 * instantiateItem to inflate a page and start Picasso loading its URL, and destroyItem to drop it.
 * setUrls swaps the whole array and notifies the pager, which then recounts pages from getCount.
 */
package edu.ku.spencer.spencertourapp.object.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import edu.ku.spencer.spencertourapp.R;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {

    private Context   context;
    private String[] photoUrls;

    public ImagePagerAdapter(Context context, String[] photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with attachToRoot false and added by hand below, so the returned layout is both
        // the attached view and the page key.
        View layout = inflater.inflate(R.layout.fullscreen_photo_view, container, false);
        PhotoView imageView = ButterKnife.findById(layout, R.id.image);

        Picasso.with(context)
                .load(photoUrls[position])
                .placeholder(R.color.Black_50)
                .into(imageView);

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the fullscreen_photo_view root to be a RelativeLayout, as does
        // isViewFromObject.
        container.removeView((RelativeLayout) object);
    }

    public void setUrls(String[] urls) {
        this.photoUrls = urls;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return photoUrls.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With three URLs, position 0 gives "1 of 3".
        return Integer.toString(position + 1) + " of " + Integer.toString(getCount());
    }
}
