/*
 * Keeps a list and a separate empty view in step. An observer on the current adapter rechecks the
 * item count after changes, inserts and removes, and shows one view or the other. setAdapter and
 * setEmptyView both recheck as well, so they can be called in either order.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the empty view instead of the list while the adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    /**
     * Range changes and moves leave the count as it is, so only these three callbacks recheck.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves to the new adapter, so the old adapter stops toggling this view.
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        checkEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        // Until an empty view is set, the list's own visibility is left alone.
        if (emptyView == null) return;
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // GONE rather than INVISIBLE lets the list give up its space to the empty view.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
