/*
 * Activity base that builds each CameraFragment from the handler a subclass supplies, and reports
 * CameraFragment as the fragment class.
 */
package app.camera

abstract class CameraFragmentProvider : BaseCameraActivity<CameraFragment>() {

    override fun createFragment(): CameraFragment {
        return CameraFragment(handler)
    }

    override fun getFragmentClass(): Class<out CameraFragment> {
        return CameraFragment::class.java
    }

    abstract val handler: CameraFragmentHandler
}
