/*
 * Supplies the header rows for a SectionedRecyclerAdapter that wraps another adapter. Each header
 * is inflated from the section divider layout and shows its section title in display form.
 */
package edu.ku.spencer.spencertourapp.ui.lists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter;

import edu.ku.spencer.spencertourapp.R;

public class SectionAdapter extends SectionedRecyclerAdapter {

  public SectionAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
    super(context, recyclerView, adapter);
  }

  @Override
  protected RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent) {
    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.section_divider, parent, false);
    return new SectionViewHolder(itemView);
  }

  @Override
  protected void onBindSectionViewHolder(RecyclerView.ViewHolder holder, String title, int position) {
    // Convert title to a nicer format, based on object type
    switch (title.toLowerCase()) {
      case "exhibition":
        title = "Exhibitions";
        break;
      case "tour":
        title = "Tours";
        break;
      case "object":
        title = "Objects";
        break;
      default:
        // Any other title is capitalised, so "painting" or "PAINTING" gives "Painting". The title
        // must be non-empty, because substring(0, 1) needs one character.
        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
    }
    ( (SectionViewHolder) holder ).titleView.setText(title);
  }

  public static class SectionViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public SectionViewHolder(View itemView) {
      super(itemView);

      // Find title
      titleView = (TextView) itemView.findViewById(R.id.section_text);
    }

  }

}
