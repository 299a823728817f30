package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlevik.R;

import app.ui.NavBar;
import ui.selection.SelectableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lets the user pick one item (or several) from a list, with a nav bar that can turn
 * into a search field and pull-to-refresh. The selection comes in through the intent extras
 * ("current_value" / "current_values") and goes back the same way in the result.
 */
public abstract class BaseListActivity<T> extends AppCompatActivity
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        NavBar.NavBarClickListener {

    /** Request code the list screens are started with. */
    public static final int REQUEST_CODE = 5000;

    public ListView listView;
    public NavBar navBar;
    public SelectableListAdapter<T> adapter;
    public SwipeRefreshLayout refreshLayout;
    /** True between onResume and onPause; actions that arrive while inactive wait in pendingActions. */
    public boolean active;
    public final List<Runnable> pendingActions = new ArrayList<>();
    public final SearchHandler searchHandler = new SearchHandler();

    /** Receives the nav bar's search text and filters the list with it. */
    public class SearchHandler {
        public void onSearch(String text) {
            adapter.filter(text);
        }
    }

    public abstract SelectableListAdapter<T> createAdapter(Bundle bundle);

    public boolean isSingleSelect() {
        return true;
    }

    public boolean isMultiSelect() {
        return false;
    }

    /** Nothing to reload by default, so the spinner stops at once. */
    @Override
    public void onRefresh() {
        setRefreshing(false);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list_activity);

        navBar = new NavBar(this);
        navBar.setLeftIconRes(R.drawable.ic_back);
        navBar.clickListener = this;
        navBar.bind(findViewById(R.id.nav_bar));

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        Bundle extras = getIntent().getExtras();
        adapter = createAdapter(extras);
        // the caller's current selection first, then whatever was saved over it
        adapter.restoreState(extras);
        adapter.restoreState(savedInstanceState);

        listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        for (Runnable action : new ArrayList<>(pendingActions)) {
            action.run();
        }
        pendingActions.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.saveState(outState);
    }

    /**
     * A single choice ends the screen with that choice; in multi-select a tap toggles the row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= listView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        adapter.toggleSelection(position);
        if (isSingleSelect()) {
            finishWithSelection();
        }
    }

    /**
     * Leaving a multi-select list keeps what was checked; leaving a single-select list cancels.
     */
    @Override
    public void onBackPressed() {
        if (isMultiSelect()) {
            finishWithSelection();
        } else {
            super.onBackPressed();
        }
    }

    public void finishWithSelection() {
        Bundle result = new Bundle();
        adapter.saveState(result);
        Intent data = new Intent();
        data.putExtras(result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onNavItemPress(View view, int side) {
        if (side == NavBar.LEFT_ITEM) {
            onBackPressed();
        }
    }

    @Override
    public void onNavItemClick(View view, int side) {
        if (side == NavBar.LEFT_ITEM) {
            onBackPressed();
        }
    }
}
