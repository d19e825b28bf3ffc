package edu.ku.spencer.spencertourapp.object;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.t;

/**
 * Creates one object page per id in the family, all sharing the same collection id and type.
 */
class ArtObjectPagerAdapter extends t {
    private long collectionId;
    private String collectionType;
    private long[] objectFamily;

    ArtObjectPagerAdapter(n fragmentManager){
        super(fragmentManager);
        // An empty array lets the page count be read before any family is set.
        objectFamily = new long[0];
    }

    @Override
    public i a(int position){
        i result;
        // A position out of range gives null instead of an index error.
        if(position < 0 || position >= b())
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
        // A null family keeps the previous array, but the change is still signalled to the pager.
        if(objects != null)
            objectFamily = objects;
        c();
    }

    @Override
    public int b() {
        return objectFamily.length;
    }

    @Override
    public CharSequence c(int position){
        String result;
        // Page titles count from one, e.g. position 0 of 5 reads "1 of 5".
        result = Integer.toString(position+1) + " of " + Integer.toString(b());

        return result;
    }
}
