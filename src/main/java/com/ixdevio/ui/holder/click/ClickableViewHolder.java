package com.ixdevio.ui.holder.click;

import android.view.View;

import com.ixdevio.ui.holder.base.BaseViewHolder;

/**
 * ViewHolder that reports clicks and long clicks on its item view to its listener, with the
 * holder's adapter position.
 */
public class ClickableViewHolder extends BaseViewHolder<ClickableViewHolder.ClickListener> {

    public ClickableViewHolder(View itemView, ClickListener listener) {
        super(itemView, listener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be RecyclerView.NO_POSITION (-1) while the holder is being
                // removed or before a pending layout; it is passed on as is.
                getListener().onClick(v, getAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getListener().onLongClick(v, getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Implement either onItemClick/onItemLongClick or their short names onClick/onLongClick; the
     * short names default to the long ones.
     */
    public interface ClickListener {
        default void onItemClick(View view, int position) {
        }

        default void onItemLongClick(View view, int position) {
        }

        /**
         * Overriding onClick bypasses onItemClick entirely; the same holds for onLongClick.
         */
        default void onClick(View view, int position) {
            onItemClick(view, position);
        }

        default void onLongClick(View view, int position) {
            onItemLongClick(view, position);
        }
    }

    /**
     * The same listener under its other name.
     */
    public interface OnItemClickListener extends ClickListener {
    }
}
