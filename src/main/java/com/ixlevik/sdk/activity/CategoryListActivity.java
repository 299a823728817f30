/*
 * Shows a selectable list of categories for an agency, in single- or multi-select mode chosen by
 * an intent extra. onCreate resolves the agency domain; with none it starts the agency chooser for
 * a result, and onActivityResult either fetches the mobile config for the chosen agency or shows
 * an error and dispatches a DispatchRunnable. Categories arrive through the view model, observed
 * with a CallbackAdapter. An optional header shows the config's generation date and a refresh
 * button whose onRefresh posts a delayed task that onPause clears.
 */
package com.ixlevik.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginMethod;
import com.tellevel.mobile.auth.model.Agency;
import com.ixlevik.DispatchRunnable;
import com.ixlevik.R;

import dagger.android.AndroidInjection;

import base.BaseListActivity;

import app.bootstrap.BaseApplication;
import app.camera.ActionRunnable;
import app.camera.CallbackAdapter;
import app.camera.FlashObserver;
import app.camera.RunnableTask;
import app.ui.NavBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import analytics.Analytics;
import ui.selection.MultiSelectList;
import ui.selection.SelectableListAdapter;
import ui.selection.SingleSelectList;
import viewmodel.CategoryViewModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * A CategoryListActivity contains a list of categories.
 * It may be set to pick a single category, or to select multiple categories.
 */
public class CategoryListActivity extends BaseListActivity<String> {

    public final Logger log = LoggerFactory.getLogger("CategoryListActivity");
    public static final int DEFAULT_VALUE = 0;
    public Handler handler;

    public BaseApplication app;
    @Inject
    public Analytics analytics;
    @Inject
    public LoginLauncher loginManager;
    public SharedPreferences preferences;
    public String agencyDomain;
    public boolean selectMultiple;
    public boolean showLastUpdateDate;
    public ViewGroup refreshHeader;
    public CategoryViewModel viewModel;
    public final Runnable refreshTask = new ActionRunnable(this);

    public CategoryListActivity() { }

    @Override
    public SelectableListAdapter<String> createAdapter(Bundle bundle) {
        if (selectMultiple) {
            return new MultiSelectList<>(String.class, bundle);
        }

        return new SingleSelectList<String>(String.class, bundle, null, R.layout.basic_list_item) {
            // add the option for no category
            @Override
            public void setItems(List<String> items) {
                // A null list is treated as empty, so the list still shows the no-category option
                // on its own.
                if(items == null) {
                    items = Collections.emptyList();
                }

                // Copying first leaves the caller's list unchanged and avoids adding to
                // Collections.emptyList(), which is immutable; for example ["A", "B"] becomes
                // [no-category label, "A", "B"].
                List<String> items2 = new ArrayList<>(items);
                items2.add(0, CategoryListActivity.this.getResources().getString(R.string.category_list_no_category));
                super.setItems(items2);
            }
        };

    }

    @Override
    public boolean isSingleSelect() {
        return !selectMultiple;
    }

    @Override
    public boolean isMultiSelect() {
        return selectMultiple;
    }


    @Override
    public void onRefresh() {
        setRefreshing(true);
        // Trigger a download of the latest mobile config
        app.mobileConfigManager().fetchConfig(true);
        handler.postDelayed(new RunnableTask(this), 1000);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        log.debug("::onActivityResult called with requestCode " + requestCode
                + " and resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                // if a choose agency intent worked,
                // get the agency domain we used,
                // and update the mobile config files
                Agency agency = loginManager.getAgency();
                agencyDomain = (agency != null)? agency.getDomain(): null;
                app.mobileConfigManager().fetchConfig(false);
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.alert_category_unavailable_until_choose_agency),Toast.LENGTH_LONG).show();
                DispatchRunnable runnable = new DispatchRunnable(this);
                if(active) {
                    runnable.run();
                } else {
                    pendingActions.add(runnable);
                }
            }
        } else {
            log.debug("onActivity result not caught");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        AndroidInjection.inject(this);
        app = (BaseApplication) getApplication();
        // Both extras are read before super.onCreate, so selectMultiple already holds its value if
        // the base class builds the adapter or asks for the select mode during its own onCreate.
        selectMultiple = getIntent().getBooleanExtra("select_multiple", false);
        showLastUpdateDate = getIntent().getBooleanExtra("show_last_update_date", false);
        super.onCreate(bundle);
        handler = new Handler();
        preferences = getPreferences(Context.MODE_PRIVATE);
        analytics.trackScreen("Category Chooser");
        agencyDomain = getIntent().getStringExtra("AGENCY_DOMAIN");

        //Get an instance of the category ViewModel
        viewModel = new ViewModelProvider(this).get(CategoryViewModel.class);
        // A saved-state bundle replaces the intent extra; bundle.getString yields null when
        // onSaveInstanceState stored no domain, and the logged-in agency below then fills the gap.
        if(bundle!=null) {
            agencyDomain = bundle.getString("AGENCY_DOMAIN");
        }

        Agency loggedIn = loginManager.getAgency();
        if(agencyDomain == null && loggedIn != null) {
                agencyDomain = loggedIn.getDomain();
        }

        // Example: a value containing a space fails Patterns.DOMAIN_NAME and is cleared, which
        // sends the user to the agency chooser below.
        if (agencyDomain != null && !Patterns.DOMAIN_NAME.matcher(agencyDomain).matches()) {
            // Agency domain is not a valid domain name, so clear it.
            agencyDomain = null;
        }

        // Observe any changes in the categories list
        viewModel.categories.observe(this, new CallbackAdapter(this));

        // With no agency, the chooser is started with request code 1, which onActivityResult
        // handles; the check time is also saved here.
        if(agencyDomain == null) {
            preferences.getLong("category_check_time", DEFAULT_VALUE);
            String message = getString(R.string.alert_must_choose_agency_to_get_category_list);
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
            startActivityForResult(loginManager.createAgencyIntent(LoginMethod.AGENCY_ONLY,false),1);

            System.currentTimeMillis();
            saveCheckTime();
        } else {
            // The check time is saved only when cached categories already exist; the adapter
            // receives the current value even if it is null or empty.
            if (viewModel.categories.getValue() != null &&
                    viewModel.categories.getValue().size() > 0)
            {
                System.currentTimeMillis();
                saveCheckTime();
            }
            adapter.setItems(viewModel.categories.getValue());
        }

        // Header with the last refresh date and a refresh button, only when requested

        if(showLastUpdateDate) {
            // Inflating with listView as parent but attachToRoot false gives the header
            // list-suitable layout params without attaching it; addHeaderView then places it above
            // the rows.
            refreshHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.category_refresh_date, listView, false);
            refreshHeader.findViewById(R.id.RefreshButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRefresh();
                }
            });
            updateRefreshDate();
            listView.addHeaderView(refreshHeader);
        }

        FlashObserver listener = new FlashObserver(this);
        NavBar bar = navBar;
        bar.searchListener = listener;
        // The search listener is always set, but search mode is turned on only when the nav bar
        // has a search field.
        if (bar.searchField != null) {
            bar.setSearchMode(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback, including a delayed refresh task posted by
        // onRefresh, so it cannot run while the activity is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(agencyDomain != null) {
            savedInstanceState.putString("AGENCY_DOMAIN", agencyDomain);
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds under category_check_time in this
     * activity's private preferences.
     */
    public void saveCheckTime() {
        preferences.edit().putLong("category_check_time",System.currentTimeMillis()).apply();
    }




    public final void updateRefreshDate() {
        // refreshHeader exists only when showLastUpdateDate is true, so this guard also keeps the
        // lookup below from reaching a null header.
        if(showLastUpdateDate) {
            // getDateGenerated is passed to Date, so it is read as milliseconds since the epoch;
            // the result is formatted with US month names and a 24-hour clock.
            long lastModificationTimeSinceEpoch = app.mobileConfigManager().getConfig().getDateGenerated();
            Date date = new Date(lastModificationTimeSinceEpoch);

            DateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US);
            String formatted = getString(R.string.refresh_category_date,dateFormatter.format(date));
            TextView refreshDate = refreshHeader.findViewById(R.id.LastRefreshDate);
            refreshDate.setText(formatted);
        }
    }
}
