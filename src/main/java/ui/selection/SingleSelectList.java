package ui.selection;

import android.os.Bundle;

import bundle.BundleHelper;

import java.util.Collections;
import java.util.List;

/**
 * Tracks the chosen display position and the chosen value separately. selectedIndex is not updated
 * when the items or the filter change; isPositionSelected checks it against the value.
 */
public class SingleSelectList<T> extends SelectableListAdapter<T> {

    /**
     * -1 means nothing chosen. saveState then writes no index, so a restore keeps -1.
     */
    public int selectedIndex = -1;
    public T value;
    public Class<T> valueClass;

    public SingleSelectList(Class<T> valueClass, Bundle data, SelectableListAdapter.Binder<T> binder, int resId) {
       super(binder, resId);
       this.valueClass = valueClass;
       // A list stored under "values" becomes the items at construction.
       if(data != null && data.containsKey("values")) {
           BundleHelper helper = BundleHelper.of(data, valueClass);
           List<T> items = helper.getList("values");
           setItems(items);
       }
    }

    @Override
    public List<T> getSelectedItems() {
        // Holds zero or one element. Both list forms are immutable.
        return value != null
                ? Collections.singletonList(value)
                : (List<T>)Collections.emptyList();
    }

    /**
     * The chosen position counts only while the chosen value still sits there, so a new filter or
     * new items never mark another row.
     */
    @Override
    public boolean isPositionSelected(int i) {
        return i == selectedIndex && isObjectSelected(getItem(i));
    }

    @Override
    public boolean isObjectSelected(T value) {
        if (value == null)
            return false;
        return value.equals(this.value);
    }

    @Override
    public void toggleSelection(int position) {
        // Choosing a row again keeps it chosen. This never clears the selection.
        select(position);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState == null) return;
        // Each field is restored only if its key is present. Otherwise the current value stays.
        if(savedInstanceState.containsKey("current_value"))
            this.value = (T)savedInstanceState.get("current_value");
        if(savedInstanceState.containsKey("index_chosen"))
            this.selectedIndex = savedInstanceState.getInt("index_chosen");
    }

    @Override
    public void saveState(Bundle outState) {
        BundleHelper h = BundleHelper.of(outState, valueClass);
        h.put("current_value", value);
        if(selectedIndex >= 0)
            outState.putInt("index_chosen", selectedIndex);
    }

    /**
     * Rejects positions outside the shown rows. The value is read through getItem, so it follows
     * sortOrder.
     */
    public void select(int position) {
        if(position < 0 || position >= getCount())
            throw new IllegalArgumentException("Invalid position " + position);
        selectedIndex = position;
        value = getItem(position);
        notifyDataSetChanged();
    }
}
