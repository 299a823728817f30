package app.camera

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.commit
import com.ixlevik.R

/**
 * Base activity that hosts a [BaseCameraFragment]
 */
abstract class BaseCameraActivity<T : BaseCameraFragment> : AppCompatActivity(R.layout._mobile_camera_activity) {
  /**
   * Inject the camera fragment
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    // Set before super.onCreate, which may recreate saved fragments through this factory.
    supportFragmentManager.fragmentFactory = object : FragmentFactory() {
      override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        return if (getFragmentClass().name == className) createFragment() else super.instantiate(classLoader, className)
      }
    }
    super.onCreate(savedInstanceState)

    // On recreation the fragment manager restores the existing fragment, so adding it again would
    // duplicate it.
    if (savedInstanceState == null) {
      supportFragmentManager.commit {
        setReorderingAllowed(true)
        // Added by class so the factory above builds it with createFragment.
        add(R.id._mobile_camera_fragment_container_view, getFragmentClass(), null)
      }
    }
  }

  /**
   * Called when a permission has been denied
   *
   * @param permission The `android.Manifest.permission` constant string
   */
  open fun onPermissionDenied(permission: String) {}

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    if (requestCode == 16) for (permission in permissions) {
      // The current permission state is checked, not grantResults.
      if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
        onPermissionDenied(permission)
      }
    }
  }

  /**
   * @return The fragment class to inject (for polymorphic extension)
   */
  abstract fun getFragmentClass(): Class<out T>

  /**
   * Instantiate the camera fragment (for polymorphic extension)
   */
  abstract fun createFragment(): T
}
