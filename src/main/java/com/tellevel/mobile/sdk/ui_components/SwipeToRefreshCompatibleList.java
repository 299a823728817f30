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

    /**
     * setEmptyView is not passed to ListView, so this class alone toggles the empty view. Its
     * visibility changes only on data change notifications.
     */
    public View emptyView;
    public boolean emptyShown = false;
    public Adapter adapter;

    public DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A null adapter counts as empty.
            boolean newEmptyValue = adapter == null || adapter.getCount() == 0;
            if (emptyView != null && newEmptyValue != emptyShown) {
                emptyView.setVisibility(newEmptyValue ? VISIBLE : GONE);
            }
            // emptyShown starts false, so a non-empty first change leaves the empty view as it
            // was.
            emptyShown = newEmptyValue;
        }
    };

    public SwipeToRefreshCompatibleList(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            // The observer is not registered again if the view is reattached.
            adapter.unregisterDataSetObserver(dataObserver);
        }
    }

    @Override
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
    }

}
