package media.player;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.ixlevik.R;

/**
 * This is a utility Runnable that extends the hit area of a view above and below
 * by the seek bar padding and installs it as a touch delegate on another view.
 */
public class TouchAreaExpander implements Runnable {
    public final MediaPlaybackController controller;
    public final View touchTargetView;
    public final View delegateView;

    public TouchAreaExpander(MediaPlaybackController controller, View touchTargetView, View delegateView) {
        this.controller = controller;
        this.touchTargetView = touchTargetView;
        this.delegateView = delegateView;
    }

    @Override
    public void run() {
        Rect bounds = new Rect();
        // getHitRect is in the parent's coordinates, so delegateView should be that parent; run
        // after layout, when the bounds are set.
        touchTargetView.getHitRect(bounds);
        bounds.top -= controller.appContext.getResources().getDimensionPixelOffset(R.dimen.media_player_seek_bar_padding);
        // Only the height grows; e.g. padding 16 turns top 100 and bottom 140 into 84 and 156.
        bounds.bottom += controller.appContext.getResources().getDimensionPixelOffset(R.dimen.media_player_seek_bar_padding);
        delegateView.setTouchDelegate(new TouchDelegate(bounds, touchTargetView));
    }
}
