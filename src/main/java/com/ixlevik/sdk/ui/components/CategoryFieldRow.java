/*
 * A form row for picking categories. A click on the row's horizontal container opens a
 * category-list screen under request code 5000, passing the current items and the multi-select
 * flag. The hosting activity must pass the result to handleActivityResult, which replaces the
 * inline list and notifies its listener when the items changed. applyAttributes builds the
 * category display and records the description's normal and error colors, which setRequired and
 * setShowRequiredError then switch between. allowChanges controls both whether a click opens the
 * picker and whether items can be removed from the inline list.
 */
package com.ixlevik.sdk.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.activity.BaseActivity;
import app.ui.ItemListListener;
import app.ui.UiUtils;
import app.ui2.RequiredTextHelper;
import app.util.AppUtils;

import com.tellevel.mobile.sdk.ui_components.InlineItemListDisplay;
import com.ixlevik.R;
import com.ixlevik.sdk.activity.CategoryListActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryFieldRow extends ChooserFieldRow implements View.OnClickListener {

    public int defaultTextColor;
    public int errorColor;
    public boolean required = false;
    public boolean selectMultiple = true;
    public boolean allowChanges = true;
    public InlineItemListDisplay categoryList;

    public Intent categoryListIntent = null;

    public CategoryFieldRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyAttributes(TypedArray attrs) {
        super.applyAttributes(attrs);

        // The click listener goes on a container from the inherited layout; the category display
        // is inflated into this row only afterwards.
        findViewById(R.id.horizontal_container).setOnClickListener(this);
        setSaveEnabled(true);
        LayoutInflater.from(getContext()).inflate(R.layout._field_row_category_display, this, true);
        // categoryList stays null until this runs, so getCategories, setCategories and
        // setCategoriesChangedListener must only be called after applyAttributes.
        categoryList = findViewById(R.id.category_list);
        // The starting text color is captured before any error coloring, so
        // setShowRequiredError(false) can restore it.
        defaultTextColor = getDescription().getCurrentTextColor();
        errorColor = UiUtils.resolveAttr(getContext(), R.attr.colorError, R.color.color_error);

        setAccessoryIndicatorIcon(R.drawable.ic_plus);
        // This overwrites any value set through setAllowCategoryChanges before attributes were
        // applied.
        allowChanges = true;
        categoryList.setAllowRemoval(true);
    }

    /**
     * Returns true only for request code 5000 with RESULT_OK and non-null data; a cancelled pick
     * or any other code returns false and leaves the list as it was.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5000:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    ArrayList<String> newList;

                    // Check for current list
                    newList = new ArrayList<>();
                    // A multi-value "current_values" extra is preferred. Otherwise a single
                    // "current_value" is wrapped, so a result carrying "x" becomes ["x"]. With
                    // neither extra, the list becomes empty.
                    if (data.hasExtra("current_values"))
                        newList = data.getStringArrayListExtra("current_values");
                    else if (data.hasExtra("current_value"))
                        newList.add(data.getStringExtra("current_value"));

                    // Update the displayed list and notify the listener if it changed
                    if (categoryList.updateItems(newList))
                        categoryList.notifyListener();
                    return true;
                }
        }
        return false;
    }

    public List<String> getCategories() {
        return categoryList.getItems();
    }

    @Override
    public int getBaseLayout() {
        return R.layout._field_row_partitioned;
    }

    @Override
    public int getContentLayout() {
        return R.layout._field_row_chooser;
    }

    // ==== Event Handlers ===========================================================================

    @Override
    public void onClick(View v) {
        // The row's context must be a BaseActivity; any other context makes this cast throw a
        // ClassCastException.
        BaseActivity a = (BaseActivity) getContext();

        if (a != null) {
            if (allowChanges) {
                // The intent is created once and reused, and a caller-supplied intent from
                // setCategoryListIntent is used the same way. Its extras are rewritten on every
                // click so they reflect the current selection.
                if (categoryListIntent == null)
                    categoryListIntent = new Intent(getContext(), CategoryListActivity.class);

                categoryListIntent.putExtra("select_multiple",
                        selectMultiple);
                categoryListIntent.putExtra("current_values",
                        AppUtils.asArrayList(categoryList.getItems()));

                // The result arrives in the activity's onActivityResult, which must forward it to
                // handleActivityResult with the same code.
                a.startActivityForResult(categoryListIntent, 5000);
            }
        }
    }

    // ==== Property Accessors =======================================================================

    public void setAllowCategoryChanges(boolean allow) {
        allowChanges = allow;
        // The null check allows this to be called before applyAttributes has created the list.
        if (categoryList != null)
            categoryList.setAllowRemoval(allow);
    }

    public void setAllowMultiple(boolean allow) {
        selectMultiple = allow;
    }

    public void setCategories(List<String> categories) {
        // A null argument clears the display instead of being passed on.
        categoryList.setItems(categories != null ? categories : new ArrayList<String>());
    }

    public void setCategoriesChangedListener(ItemListListener listener) {
        categoryList.setListener(listener);
    }

    public void setCategoryListIntent(Intent intent) {
        categoryListIntent = intent;
    }

    @Override
    public void setRequired(boolean req) {
        // The method acts only when the flag changes, and required starts false. Turning it on
        // marks the label and shows the required indicator; turning it off clears only the
        // description.
        if (req != required) {
            this.required = req;

            if (this.required) {
                RequiredTextHelper.setTextWithRequiredMarker(labelView, getLabel(),
                        this.required);
                setDescription(R.string.field_required_indicator);
            } else {
                setDescription("");
            }
        }
    }

    public void setShowRequiredError(boolean showError) {
        if (showError)
            getDescription().setTextColor(errorColor);
        else
            getDescription().setTextColor(defaultTextColor);
    }
}
