package app.camera

import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash

/**
 * The camera settings last in use (flash, facing, zoom), copied from the CameraView when the
 * camera opens and when the zoom slider moves.
 */
class CameraSettings {
    var flash: Flash = Flash.OFF
    var facing: Facing = Facing.BACK
    var zoom: Float = 0f
}
