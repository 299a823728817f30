/*
 * Holds the camera screen's state as LiveData pairs, each a mutable source exposed through a
 * read-only view, and derives most of that state from stateMachine. Setting stateMachine lets
 * captureModeOnStart lock the camera facing on a stop, then updates the outcome and starts or
 * cancels the timer posted on the main-thread handler. finishCapture turns capturedFiles into a
 * CaptureResult and hands its intent to resultSink, while subclasses supply the recording,
 * countdown and camera-closing steps.
 */
package app.camera

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.tellevel.android.mobile_camera.CameraAvailability
import com.tellevel.android.mobile_camera.CameraFacing
import java.io.File

/**
 * Mutates and mediates all logical decisions about the camera: whether the user is
 * detecting or recording, or starting and stopping; stuff like that.
 *
 * @property resultSink A sink to write the resulting intent (if any) from the camera interaction
 * @property resources A resource manager for strings
 */
@Suppress("unused_parameter", "unused")
abstract class CameraViewModel(
  val resultSink: CameraFragmentHandler,
  val resources: Resources
) : ViewModel() {
  val timerTask = ActionRunnable(this)
  val timeoutTask = RunnableTask(this)
  /**
   * Bound to the main looper, so the timer task runs on the main thread, where LiveData values may
   * be set directly.
   */
  var handler = Handler(Looper.getMainLooper())
  /**
   * The facing availability from before the last stop, restored on Idle; it stays null until a
   * Stopped state has been set.
   */
  private var savedMode: CameraAvailability? = null
  /**
   * Tracks whether timerTask has been posted, so a Recording state can cancel an earlier post
   * before posting again.
   */
  private var timerRunning = false
  val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("CameraViewModel")
  private val defaultResult = CaptureResult(Activity.RESULT_CANCELED, null)
  /**
   * Its size becomes the outcome code on Idle, and its paths become the result extra in
   * finishCapture.
   */
  val capturedFiles = mutableListOf<File>()
  val countSource = MutableLiveData<Int>()
  val countData: LiveData<Int> = countSource
  val modeSource = MutableLiveData(CameraFacing.DETECTING)
  val modeData: LiveData<CameraFacing> = modeSource
  val stateSource = MutableLiveData<CameraOutcome>(CameraOutcome.Empty)
  @Suppress("unused")
  val stateData: LiveData<CameraOutcome> = stateSource
  val pausedSource = MutableLiveData<Boolean>()
  @Suppress("unused")
  val pausedData: LiveData<Boolean> = pausedSource
  val enabledSource = MutableLiveData(false)
  val enabledData: LiveData<Boolean> = enabledSource
  val resultSource = MutableLiveData<CaptureResult>()
  @Suppress("unused")
  val resultData: LiveData<CaptureResult> = resultSource
  val facingSource = MutableLiveData(CameraAvailability.UNKNOWN)
  val facingData: LiveData<CameraAvailability> = facingSource
  val messageSource = MutableLiveData<String?>(null)
  @Suppress("unused")
  val messageData: LiveData<String?> = messageSource
  val durationSource = MutableLiveData<Int>()
  val durationData: LiveData<Int> = durationSource
  val readySource = MutableLiveData(true)
  @Suppress("unused")
  val readyData: LiveData<Boolean> = readySource

  /**
   * The recording state; every change drives the timer, the outcome
   * and the camera availability
   */
  val stateMachine = object : MutableLiveData<RecordingState>(RecordingState.Idle) {
    // LiveData's postValue also ends in setValue on the main thread, so these side effects run for
    // both. captureModeOnStart runs before the when, so the facing is saved before Stopped reports
    // Unavailable.
    override fun setValue(value: RecordingState) {
      super.setValue(value)
      captureModeOnStart(value)

      when (value) {
        is RecordingState.Stopped,
        RecordingState.Paused -> {
          stateSource.value = CameraOutcome.Unavailable
          if (value is RecordingState.Paused) {
            timerRunning = false
            handler.removeCallbacks(timerTask)
          }
        }
        is RecordingState.Recording -> {
          // Without this cancel, a second Recording while the timer is live would leave two posts
          // queued.
          if (timerRunning) {
            logger.warn("timer should not be running")
            timerRunning = false
            handler.removeCallbacks(timerTask)
          }

          timerRunning = true
          // With zero delay, the first tick runs on a later main-loop pass, not inside this
          // setter.
          handler.postDelayed(timerTask, 0L)
        }
        is RecordingState.Idle -> {
          timerRunning = false
          handler.removeCallbacks(timerTask)
          // For example, three captured files give Code(3), and none gives Empty.
          stateSource.value = if (capturedFiles.isEmpty()) CameraOutcome.Empty else CameraOutcome.Code(capturedFiles.size)
          savedMode?.let(facingSource::setValue)
        }
      }
    }
  }

  /**
   * True only while Recording or Paused, the two states that are neither Idle nor Stopped.
   */
  val mergedReady: LiveData<Boolean> = stateMachine.map { state ->
    state !is RecordingState.Idle && state !is RecordingState.Stopped
  }

  /**
   * Indicate capture starting
   */
  abstract fun startRecording()

  /**
   * Stop the capture
   */
  abstract fun stopRecording()

  /**
   * Handle a countdown tick
   *
   * @param remaining The countdown value
   */
  abstract fun onCountdownTick(remaining: Int)

  /**
   * Close the camera
   *
   * @param capturing Whether we're closing the camera after a capture
   */
  abstract fun closeCamera(capturing: Boolean)

  /**
   * While Recording or Stopped, the camera is closed and no result is published; in any other
   * state the result is built from capturedFiles.
   */
  fun finishCapture() {
    when (stateMachine.value) {
      is RecordingState.Recording,
      RecordingState.Stopped -> closeCamera(false)
      else -> {
        resultSource.value = if (capturedFiles.isEmpty()) defaultResult else {
          val intent = Intent().also {
            // The paths are copied into a new array now, so later changes to capturedFiles do not
            // reach the intent.
            val newFiles = capturedFiles.map(File::getAbsolutePath).toTypedArray()
            it.putExtra("videos_captured_list", newFiles)
            // resultSink receives the intent before resultSource is set.
            resultSink.handleIntent(it)
          }

          CaptureResult(Activity.RESULT_OK, intent)
        }
      }
    }
  }

  /**
   * Acts only on Stopped: it saves the current availability, then narrows it to FRONT_ONLY when
   * the mode is FRONT and to REAR_ONLY for any other mode, DETECTING included.
   */
  fun captureModeOnStart(it: RecordingState?) {
    if (it is RecordingState.Stopped) {
      savedMode = facingSource.value.also {
        facingSource.value = when {
          modeData.value == CameraFacing.FRONT -> CameraAvailability.FRONT_ONLY
          else -> CameraAvailability.REAR_ONLY
        }
      }
    }
  }

  internal companion object {
    const val initialIndex = 0
  }
}
