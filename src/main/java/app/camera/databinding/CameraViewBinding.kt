package app.camera.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of `_mobile_camera_video_layout` that the camera fragment uses; [controls] binds its
 * `capture_controls` include.
 */
class CameraViewBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val cameraPlaceholderWrapper: FrameLayout,
    @JvmField val controls: CameraControlsBinding,
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val lessZoom: ImageView,
    @JvmField val moreZoom: ImageView,
    @JvmField val zoomControlWrapper: LinearLayout,
    @JvmField val zoomSlider: AppCompatSeekBar,
)
