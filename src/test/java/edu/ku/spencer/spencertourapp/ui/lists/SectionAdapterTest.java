/*
 * Checks that SectionAdapter puts headers between a collection adapter's rows and maps clicks back
 * to the right cursor row. A four-row MatrixCursor feeds a CollectionAdapter whose bindItem writes
 * column 1 into the title. The SectionAdapter wraps it with three sections, which gives seven
 * positions. The RecyclerView is measured and laid out tall enough that every position has a
 * holder. Each one is clicked, and the listener maps the sectioned position back to the cursor.
 */
package edu.ku.spencer.spencertourapp.ui.lists;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter.Section;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionObjectViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {
    @Test
    public void clickBehindHeadersMapsToItsRow() {
        final Context context = RuntimeEnvironment.getApplication();
        final MatrixCursor rows = new MatrixCursor(new String[] {"_id", "title"});
        for (String title : new String[] {"Rivers and Roads", "River Bend", "Blue Bowl", "Highlights Tour"}) {
            // Each _id is the row count before the add, so the ids run 0 to 3.
            rows.addRow(new Object[] {rows.getCount(), title});
        }
        final CollectionAdapter adapter = new CollectionAdapter(context, rows) {
            @Override
            protected void bindItem(CollectionObjectViewHolder holder, Cursor cursor) {
                holder.title.setText(cursor.getString(1));
            }
        };
        final RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new GridLayoutManager(context, 1));
        final SectionAdapter sections = new SectionAdapter(context, recycler, adapter);
        // Sections start at cursor rows 0, 1 and 3. That gives headers at positions 0, 2 and 5,
        // and "object" spans cursor rows 1 and 2.
        sections.setSections(new Section[] {new Section(0, "exhibition"), new Section(1, "object"), new Section(3, "tour")});
        recycler.setAdapter(sections);
        final List<String> clicked = new ArrayList<>();
        adapter.setListener(position ->
            clicked.add(((Cursor) adapter.getItem(sections.sectionedPositionToPosition(position))).getString(1)));
        // 4000 px of height fits all seven rows; rows left off screen would have no holder and the
        // loop would throw.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);

        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < sections.getItemCount(); i++) {
            View item = recycler.findViewHolderForAdapterPosition(i).itemView;
            // Header views are plain TextViews, while item rows hold a title view.
            shown.add(item instanceof TextView ? ((TextView) item).getText().toString()
                    : ((TextView) item.findViewById(R.id.title)).getText().toString());
            item.performClick();
        }
        assertEquals("[Exhibitions, Rivers and Roads, Objects, River Bend, Blue Bowl, Tours, Highlights Tour]", shown.toString());
        // Only four titles are recorded from seven clicks, so clicks on headers never reach the
        // listener.
        assertEquals("[Rivers and Roads, River Bend, Blue Bowl, Highlights Tour]", clicked.toString());
    }
}
