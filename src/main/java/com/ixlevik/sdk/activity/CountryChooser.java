/*
 * Lists countries by ISO code for single selection, each row showing a flag and the name with its
 * dial code. onCreate loads the country data, gives the adapter the codes in load order and
 * scrolls to any item the adapter already reports as selected. The row binder looks each code up
 * in the loaded list and resolves flag drawables by name, caching their ids in a static map.
 */
package com.ixlevik.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixlevik.R;

import dagger.android.AndroidInjection;

import base.BaseListActivity;

import analytics.Analytics;

import ui.selection.SelectableListAdapter;
import ui.selection.SingleSelectList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import country.Country;
import country.CountryData;

/**
 * Activity for choosing a country from a list
 */
public class CountryChooser extends BaseListActivity<String> {

    @Inject
    public Analytics analytics;
    /**
     * Shared by all instances and never cleared, so each flag drawable name is looked up once per
     * process.
     */
    public static Map<String, Integer> flagResourceCache = new HashMap<>();
    public CountryData.CountryList countries;

    @Override
    @SuppressWarnings("unchecked")
    public SelectableListAdapter<String> createAdapter(Bundle bundle)
    {
        SelectableListAdapter.Binder binder = new SelectableListAdapter.Binder() {
            public void bind(Object item, SelectableListAdapter.ViewHolder vh) {
                String iso2 = (String) item;

                if (vh.textView != null) {
                    Country country = countries.get(countries.indexOfIso(iso2));
                    String name = toText(iso2);
                    vh.textView.setText(name);

                    ImageView flag = vh.itemView.findViewById(R.id.CountryFlag);

                    // Locale.ROOT keeps the lowercased code the same under every device locale;
                    // for example, code "GB" gives the key "country_gb".
                    String key = "country_" + country.isoCode.toLowerCase(Locale.ROOT);

                    if (!CountryChooser.flagResourceCache.containsKey(key)) {
                        // getIdentifier returns 0 when no drawable has that name, and 0 is cached
                        // too, so a failed lookup is not repeated.
                        int res = getResources().getIdentifier(key, "drawable", getPackageName());
                        flagResourceCache.put(key, res);
                    }
                    flag.setImageResource(CountryChooser.flagResourceCache.get(key));
                }
            }

            @SuppressWarnings({"SingleStatementInBlock", "SingleStatementInBlock"})
            public String toText(Object item) {
                Country country = countries.get(countries.indexOfIso((String) item));
                return String.format("%s (+%d)", country.name.replaceAll("\\(.*\\)", ""), country.dialCode);
            }
        };

        return new SingleSelectList<>(String.class, bundle, binder, R.layout.basic_list_item_country);
    }

    @Override
    public void onCreate(Bundle bundle) {
        AndroidInjection.inject(this);
        super.onCreate(bundle);
        navBar.setTitle(getString(R.string.choose_country));
        analytics.trackScreen("Country Chooser");
        countries = CountryData.load(this);

        List<String> iso2List = new ArrayList<>();
        for (Country cc: countries) {
            iso2List.add(cc.isoCode);
        }

        SelectableListAdapter<String> items = adapter;
        items.setItems(iso2List);

        // set the selection as needed
        List<String> selectedItem = items.getSelectedItems();
        // When the adapter already reports a selection, the list scrolls to it; if that code is
        // not in the list, indexOf gives -1.
        if (!selectedItem.isEmpty()) {
            String selection = selectedItem.get(0);
            listView.setSelection(items.items.indexOf(selection));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int pos, long rowId) {
        super.onItemClick(av, view, pos, rowId);
    }
}
