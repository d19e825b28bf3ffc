/*
 * Collection screen for search. It supplies a SearchFragment as its content, reports "Search" as
 * both name and type, and uses collection id -1.
 */
package edu.ku.spencer.spencertourapp.search;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionActivity;

public class SearchActivity extends CollectionActivity {

    @Override
    protected Fragment createFragment() {
        return SearchFragment.newInstance();
    }

    @Override
    protected String getCollectionName() {
        return "Search";
    }

    @Override
    protected String getCollectionType() {
        return "Search";
    }

    @Override
    protected long getCollectionId() {
        // -1 is used here because search results belong to no collection id.
        return -1;
    }
}
