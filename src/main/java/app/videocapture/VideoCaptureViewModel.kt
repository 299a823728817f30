package app.videocapture

import androidx.lifecycle.ViewModel
import analytics.Analytics

/**
 * Exposes the controller to the screen; kept across configuration changes like any ViewModel.
 */
class VideoCaptureViewModel(
    val controller: VideoCaptureController,
    val analyticsApi: Analytics
) : ViewModel() {

    /** Puts back the capture ids saved before the activity was recreated. */
    fun restoreState(savedCaptureIds: LongArray) {
        controller.savedCaptureIds.addAll(savedCaptureIds.toList())
    }
}
