package com.ixdevio.ui.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder that keeps a listener for its subclasses; the listener may be null.
 */
public class BaseViewHolder<L> extends RecyclerView.ViewHolder {

    // Private, so that the name does not hide a field called listener in a subclass's outer class.
    private final L listener;

    /**
     * The listener is fixed for the holder's life; subclasses read it through getListener.
     */
    public BaseViewHolder(View itemView, L listener) {
        super(itemView);
        this.listener = listener;
    }

    protected L getListener() {
        return listener;
    }
}
