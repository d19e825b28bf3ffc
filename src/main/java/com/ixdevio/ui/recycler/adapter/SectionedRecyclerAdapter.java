package com.ixdevio.ui.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps a base adapter and puts a header row before each section. Positions given to and by the
 * RecyclerView count the headers; sectionedPositionToPosition maps them back to base rows. On a
 * GridLayoutManager the headers take the whole row.
 */
public abstract class SectionedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base view types are shifted up by one (base 0 becomes 1) so they never equal this one, and
     * shifted back when creating holders.
     */
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final RecyclerView.Adapter baseAdapter;
    private Section[] sections = new Section[0];

    public SectionedRecyclerAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.baseAdapter = baseAdapter;

        // Only onChanged is forwarded, so the base adapter's changes show only through
        // notifyDataSetChanged.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });

        // The span lookup is set only when the grid is attached to the RecyclerView before this
        // constructor runs.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header takes every span, e.g. 3 of 3; a base row takes one.
                    return sectionAt(position) != null ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent);

    protected abstract void onBindSectionViewHolder(RecyclerView.ViewHolder holder, String title, int position);

    protected Context getContext() {
        return context;
    }

    /**
     * Sets the sections, in ascending order of their first base row.
     */
    public void setSections(Section[] sections) {
        // The array is stored as given; sectionedPositionToPosition stops at the first header past
        // the position and relies on this order.
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * Maps a position that counts the headers to the base adapter's row, or RecyclerView.NO_POSITION
     * for a header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        // Example: sections starting at base rows 0 and 3 put headers at 0 and 4; position 2 maps
        // to row 1, 4 to NO_POSITION and 5 to row 3.
        int headers = 0;
        for (int i = 0; i < sections.length; i++) {
            // Header i follows the i headers before it, so it sits at firstPosition + i.
            int headerPosition = sections[i].firstPosition + i;
            if (headerPosition == sectionedPosition) {
                return RecyclerView.NO_POSITION;
            }
            if (headerPosition > sectionedPosition) {
                break;
            }
            headers++;
        }
        return sectionedPosition - headers;
    }

    /**
     * The section whose header is at the position, or null for a base row.
     */
    private Section sectionAt(int position) {
        // Linear in the number of sections, and run for every span, type and bind lookup.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].firstPosition + i == position) {
                return sections[i];
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null
                ? SECTION_TYPE : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == SECTION_TYPE
                ? onCreateSectionViewHolder(parent) : baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            onBindSectionViewHolder(holder, section.title, position);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // Every section adds one header row.
        return baseAdapter.getItemCount() + sections.length;
    }

    /**
     * A section: its title and the base adapter row it starts at.
     */
    public static class Section {
        final int firstPosition;
        final String title;

        public Section(int firstPosition, String title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }
}
