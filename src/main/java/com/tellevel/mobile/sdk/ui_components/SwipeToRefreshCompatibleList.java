/*
 * A ListView that shows or hides its own empty view by watching the adapter's item count with a
 * DataSetObserver. setEmptyView only stores the view, so ListView's built-in empty-view handling
 * is not used. The observer is registered in setAdapter and on attach, and unregistered on detach
 * or adapter replacement. The observerRegistered flag keeps it from being registered twice.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Custom ListView that manages the empty view's visibility itself.
 */
public class SwipeToRefreshCompatibleList extends ListView {

    public View emptyView;
    /**
     * Visibility changes only when this value flips, so the empty view must start hidden to match
     * the initial false.
     */
    public boolean emptyShown = false;
    public Adapter adapter;
    private boolean observerRegistered = false;

    public DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A null adapter counts as empty.
            boolean newEmptyValue = adapter == null || adapter.getCount() == 0;
            if (emptyView != null && newEmptyValue != emptyShown) {
                emptyView.setVisibility(newEmptyValue ? VISIBLE : GONE);
            }
            emptyShown = newEmptyValue;
        }
    };

    public SwipeToRefreshCompatibleList(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching after a detach registers the observer again and syncs the empty view at
        // once.
        if (adapter != null && !observerRegistered) {
            adapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;
            dataObserver.onChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null && observerRegistered) {
            // The observer is registered again when the view is reattached.
            adapter.unregisterDataSetObserver(dataObserver);
            observerRegistered = false;
        }
    }

    @Override
    public void setEmptyView(View emptyView) {
        // Does not call super, so ListView never toggles this view itself.
        this.emptyView = emptyView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter before the new adapter replaces it.
        if (this.adapter != null && observerRegistered) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            observerRegistered = false;
        }
        this.adapter = adapter;
        if (adapter != null) {
            // Registering here does not call onChanged, so the empty view syncs on the next data
            // change or attach.
            adapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;
        }
        super.setAdapter(adapter);
    }

}
