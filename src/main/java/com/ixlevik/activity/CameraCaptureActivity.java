/*
 * Shows a live camera preview on a SurfaceView and turns each shutter press into a JPEG file plus
 * an evidence row, collecting the new ids until the user finishes or goes back. A preview needs
 * three things at once: an open camera, a surface that exists and no preview already running.
 * onResume, the permission result and surfaceCreated each call startPreview, so whichever comes
 * last starts it. onPause stops the preview and releases the camera, and the next onResume opens
 * it again. The flags previewing and takingPicture keep takePicture, flipCamera and onPictureTaken
 * from overlapping.
 */
package com.ixlevik.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import analytics.Analytics;

import app.capture.CaptureSource;
import app.capture.Evidence;
import app.capture.EvidenceRepository;
import app.evidence.EvidenceMetrics;
import app.ui.callbacks.CameraCaptureAnimatorListener;
import app.ui.callbacks.ResultDelegateActivity;

import com.google.common.primitives.Longs;
import com.ixlevik.EvidenceManager;
import com.ixlevik.LocationTracker;
import com.ixlevik.R;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.GpsMarker;
import com.ixlevik.sdk.model.ModelError;
import com.ixlevik.sdk.model.config.CaptureConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Takes photos with the device camera. Each photo becomes an evidence file and row; the ids of
 * the photos taken go back to the caller under "capture_ids" (RESULT_OK), or RESULT_CANCELED when
 * none was taken. Without the camera permission the screen ends.
 */
public class CameraCaptureActivity extends ResultDelegateActivity
        implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Request code passed to requestPermission. onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;

    public final Logger log = LoggerFactory.getLogger("CameraCaptureActivity");

    @Inject
    public EvidenceManager captureStorage;

    /**
     * Location updates are requested in onResume and stopped in onPause. getLocation is read only
     * while a photo is being saved.
     */
    @Inject
    public LocationTracker captureRecorder;

    /**
     * Only isAutoGpsTagging is read here; it decides whether a saved photo gets a location.
     */
    @Inject
    public ApplicationSettings settings;

    @Inject
    public Analytics analytics;

    @Inject
    public MobileConfigManager<CaptureConfig> configManager;

    /**
     * Inserts the evidence row for each saved photo and is handed to SaveItemTask.
     */
    @Inject
    public EvidenceRepository uploader;

    public View captureControls;
    public View flipCameraButton;
    public Button captureButton;
    public Button finishButton;
    public SurfaceView previewView;

    /**
     * Null whenever no camera is open: before openCamera, after releaseCamera, or when Camera.open
     * failed.
     */
    public Camera camera;
    /**
     * Index passed to Camera.open. flipCamera steps it through 0 to getNumberOfCameras() - 1 and
     * wraps back to 0.
     */
    public int cameraId = 0;
    /**
     * True between surfaceCreated and surfaceDestroyed. The preview cannot start without a surface
     * to draw on.
     */
    public boolean surfaceReady = false;
    /**
     * True only while the preview runs. takePicture requires it, and startPreview returns early
     * when it is set, so the preview is never started twice.
     */
    public boolean previewing = false;
    /**
     * Set from the shutter press until onPictureTaken or releaseCamera. It blocks a second capture
     * and a camera flip in between.
     */
    public boolean takingPicture = false;
    /**
     * Default used when the intent carries no capture_source. It is reported with each photo's
     * metrics.
     */
    public CaptureSource captureSource = CaptureSource.CAPTURE_MENU;
    /**
     * Ids of the rows saved in this session, in capture order.
     */
    public final List<Long> captureIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injected fields are set before super.onCreate runs, the order dagger.android
        // requires for activities.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_capture_activity);

        String source = getIntent().getStringExtra("capture_source");
        if (source != null) {
            // valueOf throws IllegalArgumentException for a string that is not the name of a
            // CaptureSource constant.
            captureSource = CaptureSource.valueOf(source);
        }

        previewView = findViewById(R.id.camera_preview);
        // This callback drives surfaceReady through surfaceCreated and surfaceDestroyed.
        previewView.getHolder().addCallback(this);
        captureControls = findViewById(R.id.capture_controls);
        flipCameraButton = findViewById(R.id.flip_camera_button);
        captureButton = findViewById(R.id.capture_btn);
        finishButton = findViewById(R.id.finish_btn);

        // Only offered when the device has a second camera.
        flipCameraButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        flipCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCamera();
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        analytics.trackScreen("Photo Capture");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates restart on every resume, so a fix may be ready when a photo is saved.
        captureRecorder.requestLocationUpdates();
        // With the permission, the camera opens at once, though startPreview may still wait for
        // surfaceCreated. Without it, the system dialog appears and onRequestPermissionsResult
        // takes over.
        if (resultHandler.hasPermission(Manifest.permission.CAMERA)) {
            openCamera();
            startPreview();
        } else {
            resultHandler.requestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview stops before the camera is released. Release happens on every pause, so
        // onResume must reopen the camera.
        stopPreview();
        releaseCamera();
        captureRecorder.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, which a cancelled request produces, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
            startPreview();
        } else {
            log.warn("camera permission denied");
            Toast.makeText(this, R.string.error_photo_camera_permission_required, Toast.LENGTH_LONG).show();
            // A denial ends the screen, but any photos already taken in this session are still
            // returned.
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. The screen finishes through finishWithResult so that the photos
        // taken are still returned.
        finishWithResult();
    }

    /**
     * Opens the camera with cameraId, releasing one that is already open.
     */
    public void openCamera() {
        // Releasing first means repeated calls from onResume, the permission result and the flip
        // listener leave at most one camera open.
        releaseCamera();
        try {
            // Camera.open throws RuntimeException when the camera is busy or unavailable. camera
            // then stays null, and startPreview and takePicture do nothing.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            log.error("could not open camera " + cameraId, e);
            camera = null;
            Toast.makeText(this, R.string.error_camera_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    public void startPreview() {
        // Returns unless the camera is open, the surface exists and no preview is running.
        // Whichever of these conditions is met last triggers the start.
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            // The preview is bound to the holder on each start, since the surface may have been
            // recreated after a pause.
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            // If starting fails, previewing stays false, so takePicture refuses until a later
            // startPreview succeeds.
            previewing = true;
        } catch (IOException | RuntimeException e) {
            log.error("could not start the preview", e);
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        // Cleared even when no camera is open, so the flag can never claim a preview the camera is
        // not running.
        previewing = false;
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
        // A capture still pending is dropped with the camera, so the shutter is re-enabled here.
        // Otherwise a pause during a capture would leave the button disabled for good.
        takingPicture = false;
        captureButton.setEnabled(true);
    }

    /**
     * Switches to the next camera while the flip button turns; the animation's listener stops
     * the preview, opens that camera and starts the preview again.
     */
    public final void flipCamera() {
        // A flip mid-capture would reopen the camera before onPictureTaken arrives, so it is
        // refused.
        if (takingPicture) {
            return;
        }
        // With two cameras, id 0 becomes 1, and id 1 becomes (1 + 1) % 2 = 0. With one camera the
        // id stays 0.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        log.debug("flipping to camera {}", cameraId);
        flipCameraButton.animate()
                .rotationBy(180f)
                .setListener(new CameraCaptureAnimatorListener(this))
                .start();
    }

    public final void takePicture() {
        // Ignored with no camera, no running preview or a capture already pending, so rapid taps
        // give one capture at a time.
        if (camera == null || !previewing || takingPicture) {
            return;
        }
        takingPicture = true;
        captureButton.setEnabled(false);
        // The shutter and raw callbacks are null. Only the JPEG callback, this activity's
        // onPictureTaken, receives data.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        takingPicture = false;
        captureButton.setEnabled(true);
        // The preview stops once a picture is taken.
        previewing = false;
        // Missing or empty data saves nothing, but the preview still restarts below.
        if (data != null && data.length > 0) {
            savePhoto(data);
        }
        // Needed because previewing was just cleared. Without it the view would keep a frozen
        // frame and takePicture would refuse every press.
        startPreview();
    }

    /**
     * Writes the JPEG into the evidence folder and adds its row, with the current location when
     * location tagging is on.
     */
    public final void savePhoto(byte[] jpeg) {
        // One timestamp feeds the file name, the title, the row's capture time and the metrics, so
        // all four agree.
        long captureTime = System.currentTimeMillis();
        File file = captureStorage.createUniqueFile(captureTime, "image/jpeg", null);
        try {
            File dir = file.getParentFile();
            // The folder is created on demand. If mkdirs fails and the folder still does not
            // exist, that is treated as an I/O failure.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // try-with-resources closes the stream even if write throws, and the row is inserted
            // only after the file is complete.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }

            // getLocation may return null, and the row then gets no GPS marker, the same as with
            // tagging off.
            Location location = settings.isAutoGpsTagging() ? captureRecorder.getLocation() : null;
            Evidence evidence = uploader.insertEvidence(Evidence.MediaType.PHOTO,
                    captureStorage.buildTitle(Evidence.MediaType.PHOTO, captureTime),
                    file.getAbsolutePath(), "image/jpeg", captureTime, null,
                    location != null ? GpsMarker.Location.fromAndroidLocation(location) : null, 1);
            // Hashing runs on the shared pool, like the other captures.
            new EvidenceManager.SaveItemTask(uploader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, evidence);

            // With inJustDecodeBounds, only the JPEG's width and height are read and no bitmap is
            // allocated.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
            // A failed decode sets outWidth to -1, so size stays null and the metrics get no
            // dimensions.
            Size size = bounds.outWidth > 0 ? new Size(bounds.outWidth, bounds.outHeight) : null;
            EvidenceMetrics.addCapturedMetrics(analytics, captureSource, evidence, file.length(), -1L, -1L, size);

            captureIds.add(evidence.contentId);
            // The finish button shows the running count; for example, after the third photo the
            // string is formatted with 3.
            finishButton.setText(getString(R.string.camera_photos_done, captureIds.size()));
            log.info("photo saved as evidence {}", evidence.contentId);
        } catch (IOException | ModelError e) {
            log.error("could not save the photo", e);
            // Removes the partly or fully written file so no file is left without a row. The
            // result of delete is ignored.
            file.delete();
            Toast.makeText(this, R.string.error_import_or_save_error, Toast.LENGTH_LONG).show();
        }
    }

    public final void finishWithResult() {
        // An empty session reports RESULT_CANCELED with no data Intent.
        if (captureIds.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            // Longs.toArray unboxes the list into a long[], so the caller must read the extra as a
            // long array.
            result.putExtra("capture_ids", Longs.toArray(captureIds));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The surface can appear after onResume, so the preview may start here instead.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // No preview can run on a destroyed surface, so it stops here. The camera itself stays
        // open until onPause releases it.
        stopPreview();
    }
}
