/*
 * Shows one art object: it loads an ArtObjectDetailQuery by the OBJECT_ID argument, hands it to
 * the embedded image fragment, and builds a tabbed pager. The Info tab is always present. The
 * Audio, Video, PDF, Web and Related tabs are added in that order, and each only when the object
 * has matching media or links. Inside a tour, the media lists are first narrowed to entries whose
 * tour marker contains the tour's title. When the page becomes visible it reports a screen view to
 * the analytics tracker, and loadArtObject is called there as well as in onCreateView so the query
 * exists whichever comes first.
 */
package edu.ku.spencer.spencertourapp.object;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.Tour;
import edu.ku.spencer.spencertourapp.object.query.ArtObjectDetailQuery;
import edu.ku.spencer.spencertourapp.object.fragment.AudioFragment;
import edu.ku.spencer.spencertourapp.object.fragment.ImageFragment;
import edu.ku.spencer.spencertourapp.object.fragment.MediaFragment;
import edu.ku.spencer.spencertourapp.object.fragment.PdfFragment;
import edu.ku.spencer.spencertourapp.object.fragment.TextFragment;
import edu.ku.spencer.spencertourapp.object.fragment.VideoFragment;
import edu.ku.spencer.spencertourapp.object.fragment.WebLinkFragment;

import java.util.ArrayList;
import java.util.List;

public class ArtObjectFragment extends Fragment {
    /**
     * Assigned in onCreate. setUserVisibleHint can run before onCreate, which is why it checks
     * this field for null.
     */
    protected Tracker tracker;

    private ArtObjectDetailQuery artObjectQuery;
    private TabLayout tabLayout;

    /**
     * Holds three parallel lists that addTab keeps the same length, so one index gives a tab's
     * fragment, title and icon.
     */
    private class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final List<Integer> iconIds = new ArrayList<>();

        TabAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position){
            return fragments.get(position);
        }

        void addTab (Fragment fragment, String title, int iconId){
            fragments.add(fragment);
            titles.add(title);
            iconIds.add(iconId);
        }

        @Override
        public int getCount(){
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position){
            return titles.get(position);
        }

        // Sets the title and icon of each tab
        void setupTabs(){
            // Must run after TabLayout.setupWithViewPager has created the tabs from this adapter.
            // A tab missing at an index is only logged.
            for(int i=0; i<fragments.size(); i++){
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if(tab != null){
                    tab.setText(titles.get(i));
                    tab.setIcon(iconIds.get(i));
                }
                else
                    Log.d("TAB", "TAB NULL");
            }
        }
    }

    /**
     * Stores the ids and the collection type in the arguments, which loadArtObject and
     * onCreateView read back.
     */
    public static ArtObjectFragment newInstance(long objectId, long collectionId, String collectionType){
        ArtObjectFragment newFragment;
        Bundle args;

        newFragment = new ArtObjectFragment();

        args = new Bundle();
        args.putLong("OBJECT_ID", objectId);
        args.putLong("COLLECTION_ID", collectionId);
        args.putString("COLLECTION_TYPE", collectionType);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * A missing or negative OBJECT_ID finishes the host activity and returns false, so
     * onCreateView returns the bare layout. Otherwise the query is built and loaded once, and
     * later calls reuse it.
     */
    private boolean loadArtObject(){
        boolean result;
        long objectId;

        objectId = getArguments().getLong("OBJECT_ID", -1);
        if(objectId < 0){
            getActivity().finish();
            result = false;
        }
        else{
            if(artObjectQuery == null){
                artObjectQuery = new ArtObjectDetailQuery();
                artObjectQuery.loadById(objectId);
            }
            result = true;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView;
        rootView = inflater.inflate(R.layout.artobject_fragment, container, false);

        if(loadArtObject()){
            ViewPager artViewPager;
            artViewPager = (ViewPager)rootView.findViewById(R.id.pager);
            tabLayout = (TabLayout)rootView.findViewById(R.id.pager_tabs);

            final long objectId;
            objectId = getArguments().getLong("OBJECT_ID",-1);
            final long collectionId;
            collectionId = getArguments().getLong("COLLECTION_ID", -1);
            final String collectionType;
            collectionType = getArguments().getString("COLLECTION_TYPE","");

            ((ImageFragment)getChildFragmentManager().findFragmentById(R.id.image)).setDetailQuery(artObjectQuery);

            TabAdapter adapter;
            adapter = new TabAdapter(getChildFragmentManager());
            // Info is always the first tab, so the pager is never empty.
            adapter.addTab(TextFragment.newInstance(objectId, collectionId, collectionType), "Info", R.drawable.text);

            // Within a tour only the media marked with the tour are shown
            String tourName;
            // Only a "tour" collection (in any case) looks up its tour row by collectionId to get
            // the title. For other types tourName stays null, and filterByName then returns each
            // list unfiltered.
            if (collectionType.equalsIgnoreCase("tour")) {
                Tour tour = new Tour();

                Cursor tourCursor = getContext().getContentResolver().query(
                        tour.getUri(),
                        tour.getProjection(),
                        "tourId = ?",
                        new String[]{Long.toString(collectionId)},
                        tour.getSortOrder()
                );
                // A null cursor leaves tourName null, which means no filtering.
                if (tourCursor != null) {
                    tour.readCursor(tourCursor);
                    tourName = tour.getTitle();
                    tourCursor.close();
                }
                else
                    tourName = null;
            }
            else
                tourName = null;

            // Example: in a tour titled "Highlights", an mp3 whose marker is "Spring highlights"
            // still gives an Audio tab, while one with the marker "Other" does not. The Related
            // tab depends on links, which are not filtered by tour.
            if (artObjectQuery.filterByName(artObjectQuery.getAudio(), tourName).size() > 0)
                adapter.addTab(AudioFragment.newInstance(objectId, collectionId, collectionType), "Audio", R.drawable.audio);
            if (artObjectQuery.filterByName(artObjectQuery.getVideos(), tourName).size() > 0)
                adapter.addTab(VideoFragment.newInstance(objectId, collectionId, collectionType), "Video", R.drawable.video);
            if (artObjectQuery.filterByName(artObjectQuery.getPdfs(), tourName).size() > 0)
                adapter.addTab(PdfFragment.newInstance(objectId, collectionId, collectionType), "PDF", R.drawable.pdf);
            if (artObjectQuery.filterByName(artObjectQuery.getVirtualObjects(), tourName).size() > 0)
                adapter.addTab(WebLinkFragment.newInstance(objectId, collectionId, collectionType), "Web", R.drawable.link);
            if (artObjectQuery.getLinkList().size() > 0)
                adapter.addTab(MediaFragment.newInstance(objectId, collectionId, collectionType), "Related", R.drawable.related);

            // The order matters: the adapter is attached before setupWithViewPager creates the
            // tabs, and setupTabs then fills in their text and icons.
            artViewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(artViewPager);
            adapter.setupTabs();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        tracker = ((App)getActivity().getApplication()).getTracker();
    }

    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);
        // loadArtObject is called so the query exists even if this hint arrives before
        // onCreateView. The screen name takes the form "<accession number> -- <title>".
        if(visible && tracker != null){
            loadArtObject();
            tracker.setScreenName(artObjectQuery.getAccessionNumber() + " -- " + artObjectQuery.getTitle());
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
