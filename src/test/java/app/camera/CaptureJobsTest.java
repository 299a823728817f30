package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.capture.Evidence2;
import app.evidence.ui.EvidenceListFragment;

import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.CameraCaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.AgencyServer;

/**
 * Issue 6: photo, video and audio capture from the home screen's capture menu, each ending as a new row in the
 * evidence list with its file on disk. Robolectric's shadows stand for the camera and the microphone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureJobsTest.JpegCamera.class)
public class CaptureJobsTest {
    /** The device camera: the shutter hands the app a real JPEG, as a device's camera does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject Camera realCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            jpeg.onPictureTaken(jpeg(), realCamera);
        }
    }

    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AgencyServer server;
    private Activity home;

    @Before
    public void startApp() throws Exception {
        server = new AgencyServer(443);
        server.start();
        home = StartApp.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Taps a capture menu button and returns the screen it starts. */
    private ShadowActivity.IntentForResult tap(int button) {
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /** Hands the capture screen's result back to home, then waits for the evidence list to show each id's row. */
    private long[] returnAndCheckList(ShadowActivity.IntentForResult started, Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        long[] ids = data.getLongArrayExtra("capture_ids");
        assertEquals(1, ids.length);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, data);
        EvidenceListFragment list = null;
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EvidenceListFragment) list = (EvidenceListFragment) fragment;
        }
        final EvidenceListFragment evidenceList = list;
        assertNotNull(evidenceList);
        waitFor(() -> {
            for (int i = 0; i < evidenceList.evidenceAdapter.getCount(); i++) {
                if (evidenceList.evidenceAdapter.getItemId(i) == ids[0]) return true;
            }
            return false;
        });
        Evidence2 evidence = Evidence2.findById(app.getContentResolver(), ids[0]);
        waitFor(() -> new File(evidence.filePath).length() > 0);
        return ids;
    }

    @Test
    public void photoFromTheCaptureMenuBecomesEvidence() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult started = tap(R.id.photo_button);
        assertEquals(CameraCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<CameraCaptureActivity> controller =
                Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup();
        CameraCaptureActivity screen = controller.get();
        // The device makes the preview surface.
        SurfaceView preview = screen.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        screen.findViewById(R.id.capture_btn).performClick();
        screen.findViewById(R.id.finish_btn).performClick();
        long[] ids = returnAndCheckList(started, screen);
        Evidence2 evidence = Evidence2.findById(app.getContentResolver(), ids[0]);
        assertEquals(Evidence2.MediaType.PHOTO, evidence.mediaType);
    }
}
