package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.size.Size;

import java.io.File;

/**
 * The device's side of cameraview, for tests: Robolectric has no camera hardware for cameraview's engine, so a test
 * hands the device's events and results to the view through the library's own engine callback
 * (CameraView.CameraCallbacks), which dispatches them to the app's CameraListener as the engine does.
 */
public final class DeviceCamera {
    private DeviceCamera() {}

    /** A back and a front camera, with a torch. */
    public static void opened(CameraView view) {
        view.mCameraCallbacks.dispatchOnCameraOpened(new CameraOptions() {
            {
                supportedFacing.add(Facing.BACK);
                supportedFacing.add(Facing.FRONT);
                supportedFlash.add(Flash.OFF);
                supportedFlash.add(Flash.TORCH);
            }
        });
    }

    public static void recordingStarted(CameraView view) {
        view.mCameraCallbacks.dispatchOnVideoRecordingStart();
    }

    /** The recorder ended (reason: VideoResult.REASON_*) and wrote the clip to file. */
    public static void videoTaken(CameraView view, File file, int width, int height, int reason) {
        view.mCameraCallbacks.dispatchOnVideoRecordingEnd();
        VideoResult.Stub stub = new VideoResult.Stub();
        stub.file = file;
        stub.size = new Size(width, height);
        stub.facing = view.getFacing();
        stub.endReason = reason;
        stub.maxSize = view.getVideoMaxSize();
        view.mCameraCallbacks.dispatchOnVideoTaken(stub);
    }
}
