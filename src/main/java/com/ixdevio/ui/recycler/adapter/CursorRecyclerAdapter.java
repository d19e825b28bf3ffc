package com.ixdevio.ui.recycler.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

/**
 * RecyclerView adapter over the rows of a Cursor: row n binds with the cursor moved to n.
 * Filtering runs the FilterQueryProvider off the UI thread and changes to the cursor it returns.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    private Cursor cursor;
    private FilterQueryProvider filterQueryProvider;
    private Filter filter;

    /**
     * @param cursor the rows to show; may be null for none
     */
    public CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Binds the holder to the row the cursor is moved to.
     */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cursor is shared, so the abstract overload must read the row during this call,
        // before another bind moves it.
        cursor.moveToPosition(position);
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        // A null cursor counts as no rows.
        return cursor != null ? cursor.getCount() : 0;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Returns the cursor moved to the position, or null when there is no such row.
     */
    public Object getItem(int position) {
        return getCursorAt(position);
    }

    /**
     * Returns the cursor moved to the position, or null when there is no such row.
     */
    public Object getCursorAt(int position) {
        // Returns the shared cursor itself, so the row it points at changes with the next move.
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    /**
     * Shows the new cursor's rows and closes the old cursor.
     */
    public void changeCursor(Cursor cursor) {
        // changeCursor closes the old cursor; swapCursor leaves that to the caller.
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Shows the new cursor's rows and returns the old cursor unclosed (null if it is the same).
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the cursor already shown does nothing and returns null, so changeCursor
        // never closes the cursor it is showing.
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        // A null new cursor shows no rows.
        notifyDataSetChanged();
        return old;
    }

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        this.filterQueryProvider = filterQueryProvider;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs off the UI thread; without a provider the current cursor is returned
                    // and publishResults leaves it in place.
                    Cursor result = filterQueryProvider != null
                            ? filterQueryProvider.runQuery(constraint) : getCursor();
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result != null ? result.getCount() : 0;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null result, or the cursor already shown, changes nothing; otherwise the
                    // old cursor is closed.
                    if (results.values != null && results.values != getCursor()) {
                        changeCursor((Cursor) results.values);
                    }
                }
            };
        }
        return filter;
    }
}
