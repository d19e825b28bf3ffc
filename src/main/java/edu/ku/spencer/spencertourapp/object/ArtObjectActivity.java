/*
 * Hosts a ViewPager of art object pages for one collection, taken from the launching intent's
 * extras. OBJECT_FAMILY lists the object ids, COLLECTION_ID and COLLECTION_TYPE are handed to
 * every page, and OBJECT_POSITION chooses the page shown first. COLLECTION_TITLE sets both the
 * title and the screen name. Without OBJECT_FAMILY the activity closes itself at once.
 */
package edu.ku.spencer.spencertourapp.object;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.ui.base.BaseTrackedActivity;

public class ArtObjectActivity extends BaseTrackedActivity {
    @Override
    protected int getLayoutId(){
        return R.layout.ui_widget_pager;
    }

    @Override
    protected int getToolbarId(){
        return R.id.toolbar;
    }

    @Override
    protected String getScreenName(){
        String name;
        // An empty or missing COLLECTION_TITLE falls back to the fixed name "Art Object View".
        name = getIntent().getExtras().getString("COLLECTION_TITLE","");
        if (name.length() > 0)
            return name;
        else
            return "Art Object View";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args;
        args = getIntent().getExtras();

        // With no id list there are no pages to build, so the activity is finished.
        if(args != null && args.containsKey("OBJECT_FAMILY")) {
            ArtObjectPagerAdapter artPagerAdapter;
            artPagerAdapter = new ArtObjectPagerAdapter(getSupportFragmentManager());
            // A missing id or type defaults to -1 and "", and every page receives these values.
            artPagerAdapter.setCollection(args.getLong("COLLECTION_ID",-1), args.getString("COLLECTION_TYPE",""));
            artPagerAdapter.setObjectFamily(args.getLongArray("OBJECT_FAMILY"));

            ViewPager artViewPager;
            artViewPager = (ViewPager)findViewById(R.id.pager);
            if(artViewPager != null){
                artViewPager.setAdapter(artPagerAdapter);
                // The start page defaults to 0 and is reached with a smooth scroll.
                artViewPager.setCurrentItem(args.getInt("OBJECT_POSITION",0), true);
            }

            String name;
            name = getIntent().getExtras().getString("COLLECTION_TITLE","");
            // The window title uses the collection title when there is one, and otherwise the app
            // name.
            if (name.length() > 0)
                this.setTitle(name);
            else
                this.setTitle(R.string.app_name);
        }
        else{
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        switch(item.getItemId()){
            // The toolbar's home button closes this activity.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
