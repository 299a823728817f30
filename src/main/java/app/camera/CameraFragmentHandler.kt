package app.camera

import android.content.Intent
import com.tellevel.android.mobile_camera.CaptureMode
import java.io.File

/**
 * Camera backend handed to a [CameraFragment]: handles the provided [Intent],
 * creates output files and starts recording.
 */
interface CameraFragmentHandler {
    /**
     * The max duration to record video
     */
    val maxDurationMillis: Long

    /**
     * Handles the provided [intent]
     *
     * @param intent    The intent to handle
     */
    fun handleIntent(intent: Intent?)

    /**
     * Creates an output file for storing the media picture/video
     *
     * @param captureMode    The capture mode of the media
     * @return               File object for storing the picture/video
     */
    fun createOutputFile(captureMode: CaptureMode): File

    /**
     * The list of supported resolutions
     *
     * @return  A [List] of supported [Resolution]s
     */
    fun getSupportedResolutions(): List<Resolution>

    /**
     * Starts recording the video
     *
     * @param captureMode    The capture mode of the media
     * @param outputFile     The output file to which the media picture/video must be saved to
     * @param resolution     The video recording resolution
     */
    fun startRecording(captureMode: CaptureMode, outputFile: File, resolution: Resolution)
}
