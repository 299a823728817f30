/*
 * Each test runs against a freshly launched home activity. tap clicks a capture menu button and
 * returns the intent it started for a result, and the test builds that screen itself with
 * Robolectric.buildActivity and drives its buttons. returnAndCheckList then hands the screen's
 * result back to home and waits until each returned id has a list row and a file. JpegCamera and
 * DeviceRecorder replace the hardware calls, and DeviceRecorder's file field carries a recording
 * from takeVideo to end. Audio tests call deviceMicrophoneAndEncoder before the screen records,
 * and video tests report the camera as opened before they capture.
 */
package app.camera;

import static com.ixlevik.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.capture.Evidence;
import app.evidence.ui.EvidenceListFragment;

import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.AudioCaptureActivity;
import com.ixlevik.activity.CameraCaptureActivity;
import com.ixlevik.videocapture.VideoCaptureActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.DeviceCamera;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import recorder.AudioRecorder;

/**
 * Tests photo, video and audio capture from the home screen's capture menu, each ending as a new row in the
 * evidence list with its file on disk. Robolectric's shadows stand for the camera and the microphone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureJobsTest.JpegCamera.class, CaptureJobsTest.DeviceRecorder.class})
public class CaptureJobsTest {
    /** The device camera: the shutter hands the app a real JPEG, as a device's camera does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow belongs to, passed back to the app's jpeg callback as the camera
         * that took the picture.
         */
        @RealObject Camera realCamera;

        /**
         * Replaces Camera.takePicture. The shutter callback runs first when one is given, then the
         * jpeg callback gets fresh bytes from jpeg() at once on the calling thread, so a capture
         * click has its picture before performClick returns. The raw callback is never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            jpeg.onPictureTaken(jpeg(), realCamera);
        }
    }

    /**
     * The device's video recorder behind cameraview (its engine finds no camera hardware under Robolectric): it
     * records to the file the app hands to takeVideo and reports through the library's own engine callback.
     */
    @Implements(CameraView.class)
    public static class DeviceRecorder extends ShadowViewGroup {
        /**
         * The CameraView this shadow belongs to, passed to DeviceCamera so the app's listeners on
         * that view get the recording events.
         */
        @RealObject CameraView view;
        /**
         * The file of the recording in progress, or null when nothing is recording. takeVideo sets
         * it and end clears it, and the size cap test reads it to learn which file the app asked
         * for.
         */
        File file;

        /**
         * Only records the target file and reports the start through the library's callback. No
         * bytes are written until end runs.
         */
        @Implementation
        protected void takeVideo(File file) {
            this.file = file;
            DeviceCamera.recordingStarted(view);
        }

        /**
         * A stop from the app ends the recording the same way a user stop does, with REASON_USER.
         */
        @Implementation
        protected void stopVideo() throws Exception {
            end(VideoResult.REASON_USER);
        }

        /** The recording ends for the given reason (VideoResult.REASON_*), and the clip is written. */
        public void end(int reason) throws Exception {
            if (file == null) return; // not recording: nothing to stop
            // Writes a real MP4 container with one 640x480 AVC track at the app's chosen path, so
            // the evidence file has a nonzero length once the clip is reported.
            MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 640, 480));
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Thirty samples spaced 33,333 µs apart: the last starts at 29 × 33,333 = 966,657 µs,
            // so the clip spans about one second, in line with the 1000 ms duration registered
            // below. Only the first sample carries the key frame flag.
            for (int frame = 0; frame < 30; frame++) {
                byte[] data = jpeg();
                info.set(0, data.length, frame * 33_333L, frame == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
            }
            muxer.stop();
            muxer.release();
            // Registers the duration that the shadow metadata retriever returns for this path, so
            // app code that reads the clip's length gets 1000 instead of nothing.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            // The field is cleared before the callback runs. If the app calls takeVideo again from
            // inside videoTaken, as it may at the size cap, the new file set there is not
            // overwritten by a late null.
            File clip = file;
            file = null;
            DeviceCamera.videoTaken(view, clip, 640, 480, reason);
        }
    }

    // Draws a 64x48 dark gray bitmap and compresses it to JPEG at quality 90. Each call returns a
    // new array, used both as the photo and as every video sample.
    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // The Robolectric application, used for permissions, strings and the content resolver that
    // looks up evidence rows.
    private final Application app = RuntimeEnvironment.getApplication();
    // Replaced before each test by startApp. tap and returnAndCheckList act on it.
    private Activity home;

    /** Capture talks to no server: the app starts as README's start command starts it, without the agency stand-in. */
    @Before
    public void startApp() throws Exception {
        // StartApp.launch returns the home activity, which every later step clicks on and receives
        // results into.
        home = StartApp.launch();
    }

    /** Taps a capture menu button and returns the screen it starts. */
    private ShadowActivity.IntentForResult tap(int button) {
        // A click only posts work, so the main looper is idled before the started activity is
        // read. Robolectric only records that activity without creating it, which is why each test
        // builds the screen itself from the returned intent.
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Fails the test when the button started nothing for a result.
        assertNotNull(started);
        return started;
    }

    /** Hands the capture screen's result back to home, then waits for the evidence list to show each id's row. */
    private long[] returnAndCheckList(ShadowActivity.IntentForResult started, Activity screen) throws Exception {
        // The screen must already be finishing with RESULT_OK, and its result must carry a
        // capture_ids long array. Those ids drive the waits below.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        long[] ids = data.getLongArrayExtra("capture_ids");
        // Delivers the result to home's onActivityResult, as the system does once the capture
        // screen closes.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, data);
        EvidenceListFragment list = null;
        // Scans home's fragments for the evidence list. If there are several, the last match wins.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EvidenceListFragment) list = (EvidenceListFragment) fragment;
        }
        final EvidenceListFragment evidenceList = list;
        assertNotNull(evidenceList);
        for (long id : ids) {
            // Rows reach the adapter asynchronously, so the test polls until one has this id
            // instead of checking once.
            waitFor(() -> {
                for (int i = 0; i < evidenceList.evidenceAdapter.getCount(); i++) {
                    if (evidenceList.evidenceAdapter.getItemId(i) == id) return true;
                }
                return false;
            });
            // A row can exist before its file is fully written, so the test also waits until the
            // file at the row's path has a nonzero length.
            Evidence evidence = Evidence.findById(app.getContentResolver(), id);
            waitFor(() -> new File(evidence.filePath).length() > 0);
        }
        return ids;
    }

    @Test
    public void videoFromTheCaptureMenuBecomesEvidence() throws Exception {
        // The video screen needs both the camera and the microphone. Without these grants it would
        // ask for permissions and end, as the denial test shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.IntentForResult started = tap(R.id.video_button);
        assertEquals(VideoCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, and the idle that follows runs
        // what those steps posted.
        VideoCaptureActivity screen = Robolectric.buildActivity(VideoCaptureActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CameraView cameraView = screen.findViewById(R.id.camera_view_library_view);
        // Reports the camera as opened through the library's own callback, as a device does once
        // its camera is ready. The flash and flip checks come after it.
        DeviceCamera.opened(cameraView);
        shadowOf(Looper.getMainLooper()).idle();

        // From the screen's starting state, one flash tap gives TORCH and one flip tap gives
        // FRONT.
        screen.findViewById(R.id.flash_button).performClick();
        assertEquals(Flash.TORCH, cameraView.getFlash());
        screen.findViewById(R.id.flip_camera_button).performClick();
        assertEquals(Facing.FRONT, cameraView.getFacing());

        // The first capture tap starts a recording through DeviceRecorder.takeVideo, and the
        // selected button shows that it is recording.
        screen.findViewById(R.id.capture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.capture_btn).isSelected());
        // The clip's size cap comes from the free storage.
        assertTrue(cameraView.getVideoMaxSize() > 0);
        // The second tap stops the recording: stopVideo leads to end with REASON_USER, which
        // writes the clip and reports it.
        screen.findViewById(R.id.capture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back after the stop ends the screen with its result, which returnAndCheckList then
        // reads.
        screen.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        long[] ids = returnAndCheckList(started, screen);
        // One start and stop gives exactly one clip, so exactly one evidence row.
        assertEquals(1, ids.length);
        assertEquals(Evidence.MediaType.VIDEO, Evidence.findById(app.getContentResolver(), ids[0]).mediaType);
    }

    /** The microphone (a 440 Hz tone, paced like a device's) and the device's AAC encoder in the codec list. */
    static void deviceMicrophoneAndEncoder() {
        // Every AudioRecord read in the app under test is served from this source.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // A running sample index kept across reads, so the sine wave goes on smoothly from one
            // buffer to the next.
            long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    // Paces reads like live audio. At 44,100 samples a second of 2 bytes each, one
                    // second is 88,200 bytes, so a 4,410-byte read sleeps 4,410 × 1000 / 88,200 =
                    // 50 ms. An interrupted read returns 0 bytes.
                    Thread.sleep(sizeInBytes * 1000L / 88_200);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Fills sizeInBytes / 2 16-bit samples at absolute positions, leaving the buffer's
                // position where it was. The amplitude of 8000 stays well inside the short range,
                // and an odd last byte is left untouched.
                for (int i = 0; i < sizeInBytes / 2; i++, sample++) {
                    buffer.putShort(i * 2, (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44_100.0)));
                }
                return sizeInBytes;
            }
        });
        // An AAC format at 44,100 Hz with one channel, matching the source above. It is added to
        // the codec list so the app's search for an AAC encoder finds one.
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).setIsEncoder(true).build())
                .build());
        // The shadow encoder copies each input buffer straight to its output.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2940, 2940, (in, out) -> out.put(in)));
    }

    @Test
    public void audioFromTheCaptureMenuBecomesEvidence() throws Exception {
        // Only the microphone is granted, because the audio screen asks for nothing else.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Must run before the screen starts recording, or the recorder would read from the default
        // shadow source with no encoder listed.
        deviceMicrophoneAndEncoder();
        ShadowActivity.IntentForResult started = tap(R.id.audio_button);
        assertEquals(AudioCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        AudioCaptureActivity screen = Robolectric.buildActivity(AudioCaptureActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // setup has already bound the recorder service, which the waits below read.
        assertNotNull(screen.recorderService);

        screen.findViewById(R.id.capture_btn).performClick();
        // Recording begins off the main thread, so the test polls until the recorder reports
        // RECORDING and the mute button is shown.
        waitFor(() -> screen.recorderService.getRecorderState() == AudioRecorder.RecorderState.RECORDING
                && screen.muteButton.getVisibility() == View.VISIBLE);
        // While it records, the service runs in the foreground with a notification.
        Notification recording = shadowOf(screen.recorderService).getLastForegroundNotification();
        assertNotNull(recording);
        // Muting leaves the recorder active. The second tap restores the sound, and the recording
        // goes on.
        screen.muteButton.performClick();
        assertTrue(screen.recorderService.isRecorderActive());
        screen.muteButton.performClick();
        // Waits for a recorded duration above 600, so the clip has content and the elapsed time
        // view has been updated.
        waitFor(() -> screen.recorderService.recorder.getDuration() > 600);
        assertTrue(screen.elapsedTimeView.getText().length() > 0);

        // Leaving while recording asks first; saving stops the recording and ends the screen once the clip is in.
        screen.onBackPressed();
        // Idling shows the confirmation that back raises while recording. Its positive button
        // saves.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll moves the main looper's clock forward 200 ms, so delayed tasks the screen
        // posts while it finishes the clip come due.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return screen.isFinishing();
        });
        long[] ids = returnAndCheckList(started, screen);
        assertEquals(1, ids.length);
        assertEquals(Evidence.MediaType.AUDIO, Evidence.findById(app.getContentResolver(), ids[0]).mediaType);
    }

    /** Back pressed just after stop, while the clip is still being written: the screen waits for it and returns it. */
    @Test
    public void audioStoppedThenBackStillBecomesEvidence() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        deviceMicrophoneAndEncoder();
        ShadowActivity.IntentForResult started = tap(R.id.audio_button);
        AudioCaptureActivity screen = Robolectric.buildActivity(AudioCaptureActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.capture_btn).performClick();
        waitFor(() -> screen.recorderService.getRecorderState() == AudioRecorder.RecorderState.RECORDING
                && screen.recorderService.recorder.getDuration() > 600);
        // The stop tap puts the recorder in FINISHING at once, checked on the next line, while the
        // clip is still being completed.
        screen.findViewById(R.id.capture_btn).performClick();
        assertEquals(AudioRecorder.RecorderState.FINISHING, screen.recorderService.getRecorderState());
        // No dialog is answered here. The screen finishes by itself once the clip is complete, and
        // the poll below advances the looper until it does.
        screen.onBackPressed();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return screen.isFinishing();
        });
        long[] ids = returnAndCheckList(started, screen);
        assertEquals(1, ids.length);
        assertEquals(Evidence.MediaType.AUDIO, Evidence.findById(app.getContentResolver(), ids[0]).mediaType);
    }

    /** A clip that reaches the storage cap is saved and the recording goes on in a new file until the user stops. */
    @Test
    public void videoAtTheSizeCapGoesOnInANewClip() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.IntentForResult started = tap(R.id.video_button);
        VideoCaptureActivity screen = Robolectric.buildActivity(VideoCaptureActivity.class, started.intent).setup().get();
        CameraView cameraView = screen.findViewById(R.id.camera_view_library_view);
        DeviceCamera.opened(cameraView);
        screen.findViewById(R.id.capture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The DeviceRecorder shadow attached to this CameraView, whose file field shows where the
        // app is recording.
        DeviceRecorder device = Shadow.extract(cameraView);
        File first = device.file;
        // Ends the first clip the way the library does at the size cap. Afterwards the app must
        // have started a new recording in a different file.
        device.end(VideoResult.REASON_MAX_SIZE_REACHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(device.file);
        assertTrue(!device.file.equals(first));
        // This tap stops the second recording with REASON_USER, which writes the second clip.
        screen.findViewById(R.id.capture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Two clips, one per file, come back as two evidence rows.
        assertEquals(2, returnAndCheckList(started, screen).length);
    }

    /** The system's permission dialog answers "deny"; the screen ends with nothing captured and says why. */
    private void denyAndCheckEnded(Activity screen, int message) {
        // The permission request the screen made during setup, because this test granted nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(request);
        // A new int array holds zeros, which equal PERMISSION_GRANTED, so it is filled with
        // PERMISSION_DENIED to deny every permission asked for.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Calls the screen's callback directly, as the system does after its dialog is answered.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The toast text must match the screen's own message resource, which differs for each
        // screen.
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionEndsEachCaptureScreen() throws Exception {
        // Each tap on the same home starts one screen, which asks for its permission during setup.
        // Each denial must end that screen with RESULT_CANCELED and the matching toast.
        denyAndCheckEnded(Robolectric.buildActivity(CameraCaptureActivity.class, tap(R.id.photo_button).intent).setup().get(),
                R.string.error_photo_camera_permission_required);
        denyAndCheckEnded(Robolectric.buildActivity(VideoCaptureActivity.class, tap(R.id.video_button).intent).setup().get(),
                R.string.error_camera_permission_required);
        denyAndCheckEnded(Robolectric.buildActivity(AudioCaptureActivity.class, tap(R.id.audio_button).intent).setup().get(),
                R.string.error_record_audio_permission_required);
    }

    @Test
    public void photoFromTheCaptureMenuBecomesEvidence() throws Exception {
        // Only the camera is granted, because the photo screen needs nothing else.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult started = tap(R.id.photo_button);
        assertEquals(CameraCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<CameraCaptureActivity> controller =
                Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup();
        CameraCaptureActivity screen = controller.get();
        // The device makes the preview surface.
        SurfaceView preview = screen.findViewById(R.id.camera_preview);
        // Robolectric's fake holder only keeps the callbacks it is given, so the test calls
        // surfaceCreated on each of them itself.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // JpegCamera hands over the JPEG synchronously, so the photo is taken before the finish
        // tap.
        screen.findViewById(R.id.capture_btn).performClick();
        // Finishing ends the screen with the ids of the photos taken, here one.
        screen.findViewById(R.id.finish_btn).performClick();
        long[] ids = returnAndCheckList(started, screen);
        assertEquals(1, ids.length);
        Evidence evidence = Evidence.findById(app.getContentResolver(), ids[0]);
        assertEquals(Evidence.MediaType.PHOTO, evidence.mediaType);
    }
}
