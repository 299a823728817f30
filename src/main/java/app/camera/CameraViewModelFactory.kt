/*
 * Builds a [CameraViewModel2] for any requested class it is assignable to, such as
 * [CameraViewModel] asked for by activityViewModels, and throws IllegalArgumentException for
 * anything else.
 */
package app.camera

import android.content.res.Resources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Creates the [CameraViewModel2] used by [CameraViewFragment]. */
class CameraViewModelFactory(
    val cameraFragmentHandler: CameraFragmentHandler,
    val resources: Resources,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CameraViewModel2::class.java))
            return CameraViewModel2(cameraFragmentHandler, resources) as T
        throw IllegalArgumentException("unknown ViewModel class")
    }
}
