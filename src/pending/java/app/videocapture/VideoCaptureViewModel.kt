package app.videocapture

import androidx.lifecycle.ViewModel
import app.analytics.Analytics

/**
 * Exposes the controller to the screen; kept across configuration changes like any ViewModel.
 */
class VideoCaptureViewModel(
    val controller: VideoCaptureController,
    private val analyticsApi: Analytics
) : ViewModel() {

}
