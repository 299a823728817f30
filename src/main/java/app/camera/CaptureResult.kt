package app.camera

import android.content.Intent

/**
 * A result from a camera capture interaction
 *
 * @property resultCode The [Activity] result code (ie [Activity.RESULT_OK])
 * @property data The [Intent] result
 */
data class CaptureResult(
  val resultCode: Int,
  val data: Intent?
)
