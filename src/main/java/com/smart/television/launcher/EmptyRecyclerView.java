/*
 * Shows a list that swaps visibility with a separate empty-state view according to its adapter's
 * item count. setAdapter moves one shared observer from the old adapter to the new one, and
 * adapter callbacks, setAdapter and setEmptyView all recompute visibility; until an empty view is
 * set, visibility is never touched.
 */
package com.smart.television.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * One observer is shared across adapters. Only onChanged and onItemRangeInserted refresh the
     * empty state. Other change callbacks leave the visibility as it is.
     */
    final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Exactly one of the two views ends up VISIBLE: a null adapter or zero items shows the empty
     * view and hides the list, while 3 items does the reverse.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            emptyView.setVisibility(
                    getAdapter() != null && getAdapter().getItemCount() != 0 ? View.GONE : View.VISIBLE);
            setVisibility(getAdapter() != null && getAdapter().getItemCount() != 0 ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Read before super.setAdapter replaces it, so the observer can be detached from the
        // adapter it was registered on.
        Adapter oldAdapter = getAdapter();
        super.setAdapter(adapter);

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
