/*
 * Checks the launcher screen's two pager pages on a fresh start of the app through
 * StartApp.launch: page 0 is the capture menu and page 1 is the evidence list. The helper page
 * looks a page's fragment up through the tag that the activity's pager adapter keeps for each
 * position. showList switches the pager to the list and waits until it has finished loading, so
 * tests never read the list while it is still loading. One test inserts photo rows through the
 * content resolver before launching, so the list reads them on its first load.
 */
package com.ixlevik.activity;

import static com.ixlevik.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.EvidenceListFragment;
import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.model.provider.EvidenceContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: CaptureApplication, then the manifest's launcher screen with its two pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static Fragment page(HomeActivity home, int position) {
        // Pager fragments are found by the tag held in pagerAdapter.tags at that position, so
        // position 0 gives the capture menu and 1 the evidence list.
        return home.getSupportFragmentManager().findFragmentByTag(home.pagerAdapter.tags.get(position));
    }

    static EvidenceListFragment showList(HomeActivity home) throws InterruptedException {
        // Passing false jumps straight to the page with no smooth-scroll animation to wait for.
        home.pager.setCurrentItem(1, false);
        EvidenceListFragment list = (EvidenceListFragment) page(home, 1);
        // Callers read the adapter next, so the wait needs both a built adapter and a finished
        // load.
        waitFor(() -> list.evidenceAdapter != null && !list.loading);
        return list;
    }

    @Test
    public void startShowsTheCaptureMenuPerTheConfigAndAnEmptyList() throws Exception {
        HomeActivity home = (HomeActivity) StartApp.launch();

        CaptureMenuFragment menu = (CaptureMenuFragment) page(home, 0);
        assertEquals(View.VISIBLE, menu.binding.photoButton.getVisibility());
        assertEquals(View.VISIBLE, menu.binding.videoButton.getVisibility());
        assertEquals(View.VISIBLE, menu.binding.audioButton.getVisibility());
        assertEquals(View.VISIBLE, menu.binding.importButton.getVisibility());
        // The default capture config has the citizen invite off.
        assertEquals(View.GONE, menu.binding.pesButton.getVisibility());

        EvidenceListFragment list = showList(home);
        // With an empty provider the list shows its placeholder instead of rows.
        waitFor(() -> list.views.placeholderContainer.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.ev_list_empty_text), list.views.placeholderView.getText().toString());
    }

    /** The nav bars' right buttons as the user taps them: shown, with a height. */
    static void tapRightButton(Fragment page) {
        View button = page.getView().findViewById(R.id.nav_bar_indicator);
        // performClick fires even on a hidden or zero-height view, so this assertion keeps the
        // test to what a user could actually tap.
        assertTrue(button.isShown() && button.getHeight() > 0);
        button.performClick();
    }

    @Test
    public void theListArrowTurnsToTheListWhoseRightButtonOpensTheDrawer() throws Exception {
        HomeActivity home = (HomeActivity) StartApp.launch();
        tapRightButton(page(home, 0));
        waitFor(() -> home.pager.getCurrentItem() == 1);

        tapRightButton(page(home, 1));
        // the drawer slides in frame by frame, as the window is drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            home.getWindow().getDecorView().draw(frame);
            return home.drawerLayout.isDrawerOpen(home.drawerList);
        });
    }

    @Test
    public void theListShowsTheRowsThatAreInTheProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each name gets a real empty file first, and createNewFile returning true proves the file
        // did not already exist.
        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            File photo = new File(context.getFilesDir(), name);
            assertTrue(photo.createNewFile());
            ContentValues values = new ContentValues();
            values.put("media_location", photo.getAbsolutePath());
            values.put("type", "photo");
            context.getContentResolver().insert(EvidenceContract.PHOTO_URI, values);
        }

        // The app is launched only after both inserts, so the list's first load already sees the
        // two rows.
        EvidenceListFragment list = showList((HomeActivity) StartApp.launch());
        waitFor(() -> list.evidenceAdapter.getCount() == 2);
        // Once rows exist, the empty-list placeholder is hidden.
        assertEquals(View.GONE, list.views.placeholderContainer.getVisibility());
    }
}
