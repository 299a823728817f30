/*
 * Fragment that only passes its handler on to CameraViewFragment.
 */
package app.camera

class CameraFragment(
    cameraFragmentHandler: CameraFragmentHandler
) : CameraViewFragment(cameraFragmentHandler)
