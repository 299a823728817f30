/*
 * Wraps the full-screen player layout: inflate builds the view tree with no parent and hands it to
 * bind, which finds the player view by id and pairs it with the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.ixlevik.R
import com.ixlevik.sdk.ui.EvidencePlaybackView

/**
 * The views of layout `fullscreen_video_playback`: the full-screen player of VideoViewActivity.
 */
class FullscreenVideoPlaybackBinding(
    @JvmField val root: FrameLayout,
    @JvmField val videoPlayerView: EvidencePlaybackView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FullscreenVideoPlaybackBinding =
            bind(inflater.inflate(R.layout.fullscreen_video_playback, null, false))

        @JvmStatic
        fun bind(view: View): FullscreenVideoPlaybackBinding {
            // A layout without this id fails here, with the id's resource name in the message,
            // instead of on first use.
            val videoPlayerView = ViewBindings.findChildViewById<EvidencePlaybackView>(view, R.id.video_player_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.video_player_view))
                )
            // The cast requires a FrameLayout root; any other root throws ClassCastException.
            return FullscreenVideoPlaybackBinding(view as FrameLayout, videoPlayerView)
        }
    }
}
