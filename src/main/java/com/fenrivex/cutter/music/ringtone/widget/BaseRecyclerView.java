/*
 * Keeps an optional empty view in step with the adapter's row count. The observer below and
 * setAdapter both end in updateEmptyView, which shows the view when there is no adapter or no rows
 * and hides it otherwise.
 */
package com.fenrivex.cutter.music.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that shows its empty view, with the given text, while its adapter has no rows.
 */
public class BaseRecyclerView extends RecyclerView {
    private View emptyView;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is cast to TextView, so passing any other kind of view throws ClassCastException;
     * the visibility is set at once so it is right even before an adapter is set.
     */
    public void setEmptyView(Context context, View emptyView, String text) {
        this.emptyView = emptyView;
        ((TextView) emptyView).setText(text);
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the old adapter first, or that adapter's later changes would keep
        // toggling the empty view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
