/*
 * Shows one image full screen. The image comes from the Uri in the launching intent's data, and
 * Glide loads it with a cross-fade into a PhotoView that the user can zoom. The toolbar gets a
 * back icon, and this activity receives its nav-bar presses. Pressing item 1 runs the normal back
 * handling. The toolbar and the nav bar are both tinted with the same half-transparent black.
 */
package com.ixlevik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.activity.ToolbarActivity;
import com.tellevel.mobile.sdk.ui_components.NavBarLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.ixlevik.R;
import com.github.chrisbanes.photoview.PhotoView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import app.ui.NavBar;

public class PhotoViewActivity extends ToolbarActivity implements
        NavBar.NavBarClickListener, OnPhotoTapListener
{
    public final Logger log = LoggerFactory.getLogger("PhotoViewActivity");

    public Toolbar toolbar = null;

    @Override
    public void onNavItemClick(View v, int id)
    {
    }

    @Override
    public void onNavItemPress(View v, int id)
    {
        // Only id 1 is handled; any other id is ignored.
        if (id == 1)
        {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The full-screen flag is set on the window before setContentView, so the layout is
        // inflated into a window with no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photo_viewer);

        // Clear the right-hand toolbar icon.
        toolbarHelper.rightIcon = null;
        // The indicator button may not exist, so its background is cleared only when it is
        // present.
        if (toolbarHelper.rightIndicatorButton != null) toolbarHelper.rightIndicatorButton.setBackground(null);
        toolbarHelper.setLeftIconRes(R.drawable.ic_back);
        // Registering this activity is what routes the back icon's presses to onNavItemPress.
        toolbarHelper.clickListener = this;

        // This local variable shadows the toolbar field. From here on, the bare name "toolbar"
        // means the nav bar, and this.toolbar means the action bar.
        NavBarLayout toolbar = (NavBarLayout) findViewById(R.id.nav_bar);
        this.toolbar = (Toolbar) findViewById(R.id.action_bar_toolbar);
        this.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black_transparent_50));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black_transparent_50));

        PhotoView view = (PhotoView) findViewById(R.id.iv_photo);
        view.setOnPhotoTapListener(this);

        // The load is tied to the view's context, so the request follows that context's lifecycle.
        // The Uri is read straight from the intent that started the activity.
        Glide.with(view.getContext())
            .load(getIntent().getData())
            .transition(DrawableTransitionOptions.withCrossFade(
                    new DrawableCrossFadeFactory.Builder().build()))
            .into(view);

    }
}
