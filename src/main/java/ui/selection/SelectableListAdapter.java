/*
 * Base adapter for a filterable list of checkbox rows; subclasses track selection and save state.
 * The full list sits in items and the shown rows in filteredItems. filter and setItems rebuild
 * filteredItems and notify the view, and getItem maps a display position into filteredItems,
 * reversed when sortOrder is 2. getView binds each row through the binder and sets its checkbox
 * from the subclass's selection checks.
 */
package ui.selection;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.evidence.ui.CheckedChangeListener;

import app.util.AppUtils;

import com.ixlevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class SelectableListAdapter<T> extends BaseAdapter {
    /**
     * Held by the reference passed to setItems, which replaces null with an empty list.
     */
    public List<T> items = Collections.emptyList();
    public List<T> filteredItems = new ArrayList<T>();
    /**
     * Lower-cased text of the last filter; setItems briefly sets it to null to force a re-filter.
     */
    public String filterText = "";
    public boolean keepCheckboxVisible;
    public final Binder<T> binder;
    public int layoutResId;

    public static final int DEFAULT_MODE = 0;
    /**
     * A value of 2 shows filteredItems in reverse order; the constructor starts it at 1.
     */
    public int sortOrder;

    public interface Binder<T> {
        void bind(T item, ViewHolder holder);
        String toText(T item);
    }

    public static class ViewHolder {
        public TextView textView;
        public View itemView;
        public CheckBox checkBox;
    }

    public static class DefaultBinder<T> implements Binder<T> {
        @Override
        public final void bind(T item, ViewHolder holder) {
            String str = item.toString();
            holder.textView.setText(str);
        }

        @Override
        public String toText(T item) {
            return item.toString();
        }
    }

    public final CompoundButton.OnCheckedChangeListener checkListener = new CheckedChangeListener(this);


    public SelectableListAdapter(Binder<T> binder, int layoutResId) {
        this.binder = binder == null ? new DefaultBinder<T>() : binder;
        this.layoutResId = layoutResId;
        this.sortOrder = 1;
    }

    @SuppressLint("DefaultLocale")
    public boolean filter(String text) {
        text = text != null ? text : "";
        text = text.toLowerCase();
        // Repeating the current filter skips the rebuild and only redraws.
        if (!text.equals(filterText)) {
            synchronized(this) {
                filterText = text;
                boolean result = true;
                if (!AppUtils.isEmpty(filterText)) {
                    ArrayList<T> collection = new ArrayList<T>(items);
                    List<String> tokens = Arrays.asList(text.split("\\s+"));
                    // matches at the start of the text come before matches elsewhere
                    ArrayList<Integer> preferred = new ArrayList<Integer>();
                    ArrayList<Integer> other = new ArrayList<Integer>();
                    for(String token : tokens) {
                        // Each index is placed at most once, so an item that matches several
                        // tokens keeps the rank from the first token it matched. An item stays if
                        // any token matches.
                        for(int i = 0; i < collection.size(); ++i) {
                            if(preferred.contains(i) || other.contains(i))
                                continue;
                            T item = items.get(i);
                            String str = binder.toText(item).toLowerCase();
                            // With the filter ap, grape only contains it and apple starts with it,
                            // so the rows become apple, then grape.
                            if(str.startsWith(token))
                                preferred.add(i);
                            else if(str.contains(token))
                                other.add(i);
                        }
                    }
                    filteredItems.clear();
                    for(Integer i : preferred) {
                        filteredItems.add(items.get(i));
                    }
                    for(Integer i : other) {
                        filteredItems.add(items.get(i));
                    }
                    notifyDataSetChanged();
                } else {
                    // An empty filter restores the full list only when the shown rows differ from
                    // it. Equal lists in the same order are taken as already unfiltered.
                    if (!filteredItems.equals(items)) {
                        filteredItems.clear();
                        filteredItems.addAll(items);
                        notifyDataSetChanged();
                        result = true;
                    } else
                        result = false;
                }
                // False only when an empty filter found the rows already unfiltered, so no redraw
                // was sent.
                return result;
            }
        } else {
            notifyDataSetChanged();
            return true;
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public T getItem(int position) {
        // With 5 shown rows and sortOrder 2, position 0 reads index 4 and position 4 reads index
        // 0.
        int pos = sortOrder == 2 ? filteredItems.size() - position - 1 : position;
        return filteredItems.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    abstract public List<T> getSelectedItems();

    abstract public boolean isPositionSelected(int i);

    abstract public boolean isObjectSelected(T value);

    abstract public void toggleSelection(int position);

    abstract public void restoreState(Bundle savedInstanceState);

    abstract public void saveState(Bundle outState);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A new row is inflated once, with its holder stored in the tag; recycled rows reuse that
        // holder. The checkbox listener is attached only at inflation.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)view.findViewById(R.id.BasicListText);
            holder.checkBox = (CheckBox)view.findViewById(R.id.BasicListCheckbox);
            holder.itemView = view;
            if (holder.checkBox != null)
                holder.checkBox.setOnCheckedChangeListener(checkListener);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        T item = getItem(position);
        binder.bind(item, holder);
        // A row counts as checked if either its position or its value is selected, as the subclass
        // decides.
        boolean vis = isPositionSelected(position) || isObjectSelected(item);

        CheckBox checkBox  = holder.checkBox;
        if (checkBox != null) {
            // The position is written on every bind because a recycled checkbox moves between
            // rows; setChecked also fires the attached listener when the state changes.
            checkBox.setTag(position);
            checkBox.setChecked(vis);
            // Checked boxes are shown. Unchecked ones become invisible but keep their space,
            // unless keepCheckboxVisible is set, in which case their visibility stays as it was.
            if (vis)
                checkBox.setVisibility(View.VISIBLE);
            else if (!keepCheckboxVisible)
                checkBox.setVisibility(View.INVISIBLE);
        }

        view.setEnabled(true);

        return view;
    }

    public synchronized void setItems(List<T> items) {
        this.items = (items == null
            ? Collections.emptyList()
            : items);
        // The shown rows are reset to the whole list before the filter is applied again.
        filteredItems.clear();
        filteredItems.addAll(this.items);
        String text = filterText;
        // Clearing filterText makes filter see a change and rebuild. With an empty filter it
        // returns false, because the rows already equal items, so the redraw is sent here.
        filterText = null;
        if (!filter(text))
            notifyDataSetChanged();
    }
}
