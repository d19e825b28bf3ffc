/*
 * Pages through a list of art object ids, creating an ArtObjectFragment for each position. Every
 * page shares the same collection id and type, and page titles count positions as "n of total".
 */
package edu.ku.spencer.spencertourapp.object;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class ArtObjectPagerAdapter extends FragmentStatePagerAdapter {
    private long collectionId;
    private String collectionType;
    private long[] objectFamily;

    ArtObjectPagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
        // Starts empty, so getCount is 0 until setObjectFamily is called.
        objectFamily = new long[0];
    }

    @Override
    public Fragment getItem(int position){
        Fragment result;
        // A position outside 0..count-1 returns null instead of a fragment.
        if(position < 0 || position >= getCount())
            result = null;
        else{
            result = ArtObjectFragment.newInstance(objectFamily[position], collectionId, collectionType);
        }
        return result;
    }

    void setCollection(long collection, String type){
        collectionId = collection;
        collectionType = type;
    }

    void setObjectFamily(long[] objects){
        // A null array keeps the previous list, but the pager is told to refresh either way.
        if(objects != null)
            objectFamily = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objectFamily.length;
    }

    @Override
    public CharSequence getPageTitle(int position){
        String result;
        // Example: position 0 of 5 objects gives "1 of 5".
        result = Integer.toString(position+1) + " of " + Integer.toString(getCount());

        return result;
    }
}
