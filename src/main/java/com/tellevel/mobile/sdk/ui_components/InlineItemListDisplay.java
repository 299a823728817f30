/*
 * Shows a list of strings as chip views that wrap across lines in a flexbox, with one chip per
 * distinct string, keyed by that string in itemViews. updateItems reconciles the chips with a new
 * list: it removes chips whose string is gone, appends chips for new strings, and leaves the rest
 * as they are. While removal is allowed, tapping a chip's remove icon drops that chip from both
 * the layout and the map, then calls notifyListener. The allowRemoval flag decides icon
 * visibility: setAllowRemoval updates the existing chips and updateItems applies it to new ones.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.CallbackAdapter;
import app.evidence.ui.EvidenceDetailFragment;
import app.ui.ItemListListener;

import com.ixlevik.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InlineItemListDisplay extends FlexboxLayout implements View.OnClickListener{

    /**
     * Keys are the item identity, so a string repeated in an input list gets one chip; getItems
     * copies these keys, so its order is HashMap order, not display order.
     */
    public final Map<String, View> itemViews = new HashMap<>();
    public ItemListListener listener;
    public boolean allowRemoval;

    public InlineItemListDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowDivider(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getResources().getDrawable(R.drawable._item_list_divider));
        // wrap items onto further lines
        setFlexWrap(1);

    }

    public List<String> getItems() {
        return new ArrayList<>(itemViews.keySet());
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while removal is off, even though the icon is also hidden then.
        if (!allowRemoval) {
            return;
        }
        // updateItems tags each remove icon with its item string, which is the map key for the
        // chip.
        String tag = (String)view.getTag();
        View listChild = itemViews.get(tag);
        if (listChild != null) {
            removeView(listChild);
            itemViews.remove(tag);
            notifyListener();
        }
    }

    public void setAllowRemoval(boolean allowRemoval) {
        // The chips are walked only when the flag actually changes.
        if (allowRemoval != this.allowRemoval) {
            this.allowRemoval = allowRemoval;
            for (View v : itemViews.values()) {
                v.findViewById(R.id.remove_item).setVisibility(this.allowRemoval ? VISIBLE : GONE);
            }
        }
    }

    public void setItems(List<String> items) {
        updateItems(items);
    }

    public void setListener(ItemListListener listener) {
        this.listener = listener;
    }

    /**
     *
     * @param items items to show
     * @return true if items updated
     */
    public final boolean updateItems(List<String> items) {

        boolean wasUpdated = true;

        // An empty list removes every child one at a time from index 0, then clears the map.
        if (items.isEmpty()) {
            while (getChildCount() > 0) {
                removeViewAt(0);
            }
            // Clearing only counts as an update if there was something to remove.
            wasUpdated = itemViews.size() > 0;
            itemViews.clear();
            return wasUpdated;
        }

        // From here the result is true only if a chip was removed or added; e.g. chips {a,b} with
        // new list [b,c] remove a and add c and return true, while [a,b] again returns false.
        wasUpdated = false;

        // Walk over our existing items.  Find ones that are no longer in our ListItems, get rid of them.
        // Otherwise leave them alone.
        Iterator<Map.Entry<String, View>> it = itemViews.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, View> entry = it.next();
            if (!items.contains(entry.getKey())) {
                removeView(entry.getValue());
                // Removing through the iterator keeps the walk over the map valid.
                it.remove();
                wasUpdated = true;
            }
        }

        for (String name : items) {

            // New chips are appended in list order after the kept ones, so display order can
            // differ from the list's order.
            if (!itemViews.containsKey(name)) {
                // Inflating with attachToRoot false uses this parent's layout params while the
                // later addView attaches the chip exactly once.
                ViewGroup item = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout._list_display_item_inline, this, false);
                TextView name_view = item.findViewById(R.id.item_text);
                ImageView remove_view = item.findViewById(R.id.remove_item);
                remove_view.setTag(name);
                remove_view.setOnClickListener(this);
                remove_view.setVisibility(this.allowRemoval ? VISIBLE : GONE);
                name_view.setText(name);
                addView(item);
                itemViews.put(name, item);
                wasUpdated = true;
            }
        }

        return wasUpdated;
    }

    /**
     * Called here only after a tap removes a chip; updateItems and setItems do not notify, and the
     * listener must be a CallbackAdapter whose target is an EvidenceDetailFragment, or the casts
     * throw.
     */
    public final void notifyListener() {
        ItemListListener listener = this.listener;
        if (listener != null) {
            // The listener wraps the fragment that reacts to item list changes.
            EvidenceDetailFragment fragment = (EvidenceDetailFragment) ((CallbackAdapter) listener).target;
            fragment.onItemListChanged();
        }
    }

}
