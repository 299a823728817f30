/*
 * List adapter that lets several rows be checked at once. It keeps the chosen values in a list
 * matched by equals rather than by position, so a choice follows its value through filtering and
 * reordering. toggleSelection adds or removes the value at a display position and redraws.
 * saveState and restoreState carry the chosen values through a Bundle under a single key.
 */
package ui.selection;

import android.os.Bundle;

import bundle.BundleHelper;

import com.ixlevik.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectList<T> extends SelectableListAdapter<T> {

    public final List<T> selected = new ArrayList<>();
    public final Class<T> itemClass;

    public MultiSelectList(Class<T> itemClass, Bundle data) {
       super(null, R.layout.basic_list_item);
       this.itemClass = itemClass;
       // Unchecked rows keep their checkbox visible instead of having it hidden.
       keepCheckboxVisible = true;
    }

    @Override
    public List<T> getSelectedItems() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<T>(selected);
    }

    @Override
    public boolean isPositionSelected(int i) {
        return isObjectSelected(getItem(i));
    }

    @Override
    public boolean isObjectSelected(T value) {
        if (value == null)
            return false;
        return selected.contains(value);
    }

    @Override
    public void toggleSelection(int position) {
        if (!isObjectSelected(getItem(position))) {
            if (position < 0 || position >= getCount())
                throw new IllegalArgumentException("Invalid position " + position);
            T value = getItem(position);
            // The value is checked against the full item list, not only the rows currently shown.
            if (!items.contains(value))
                throw new IllegalArgumentException("Value not found in list " + value);
            if (!selected.contains(value)) {
                selected.add(value);
                notifyDataSetChanged();
            }
        } else {
            if (position < 0 || position >= getCount())
                throw new IllegalArgumentException("Invalid position " + position);
            // Removal goes by equals, so only the first equal entry is dropped.
            selected.remove(getItem(position));
            notifyDataSetChanged();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Without the key the current selection is left untouched rather than cleared.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_values")) {
            selected.clear();
            BundleHelper h = BundleHelper.of(savedInstanceState, itemClass);
            List<T> selectedVals = h.getList("current_values");
            selected.addAll(selectedVals);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        BundleHelper h = BundleHelper.of(outState, itemClass);
        h.putList("current_values", selected);
    }
}
