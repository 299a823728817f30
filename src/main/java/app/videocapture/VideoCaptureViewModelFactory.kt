/*
 * Builds VideoCaptureViewModel from an injected controller and analytics; any other requested
 * class throws IllegalArgumentException.
 */
package app.videocapture

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import analytics.Analytics

class VideoCaptureViewModelFactory @Inject
constructor(private val analyticsApi: Analytics, private val controller: VideoCaptureController) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested supertype such as ViewModel also gets this model.
        if (modelClass.isAssignableFrom(VideoCaptureViewModel::class.java)) {
            return VideoCaptureViewModel(controller, analyticsApi) as T
        } else {
            throw IllegalArgumentException("cannot create view model of type " + modelClass)
        }
    }
}
