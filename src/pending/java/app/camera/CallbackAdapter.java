package app.camera;

import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import app.databinding.CameraControlsBinding;
import app.databinding.CameraViewBinding;
import app.ui.ItemListListener;
import app.evidence.ui.EvidenceDetailFragment;
import com.tellevel.android.mobile_camera.CameraFacing;
import com.ixlevik.activity.VideoViewActivity;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.ixlevik.sdk.ui.EvidencePlaybackView;
import com.otaliastudios.cameraview.CameraView;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Observer and listener callbacks that dispatch to one of several targets, chosen by the
 * constructor used.
 */
public final class CallbackAdapter implements Observer, EvidencePlaybackView.FullScreenListener, ItemListListener, o8.g_2,
        com.google.android.exoplayer2.source.rtsp.b_2.a_2, ec.a_2.a_3 {
    /**
     * Set only by the constructors. The methods a and c ignore it and cast target directly.
     */
    public final int kind;
    public final Object target;

    @Override
    public void a(Object o) {
        Exception exc = (Exception) this.target;
        ((com.google.android.exoplayer2.drm.e_2.a_2) o).e(exc);
    }

    @Override
    public void c(ec.b_2 o) {
        ib.a_2 analyticsProxy = (ib.a_2) this.target;
        Objects.requireNonNull(analyticsProxy);
        Log.isLoggable("FirebaseCrashlytics", 3);
        fb.a_2 connector = (fb.a_2) o.get();
        a9.c_2 analyticsLogger = new a9.c_2(connector);
        ib.b_2 listener = new ib.b_2();
        // Registers under "clx" first. It falls back to "crash" only when that returns null, and
        // warns if the fallback succeeds.
        fb.a_2.a_3 handle = connector.a("clx", listener);
        if (handle == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            handle = connector.a("crash", listener);
            if (handle != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if (handle != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            kb.d_2 registrar = new kb.d_2();
            // The logger is given a 500 ms limit.
            kb.c_2 blockingLogger = new kb.c_2(analyticsLogger, 500, TimeUnit.MILLISECONDS);
            // Entries already in d are copied into the registrar, and both fields are swapped
            // inside one block held on the proxy's monitor. Code locking the same proxy sees
            // either the old pair or the new pair, never a mix.
            synchronized (analyticsProxy) {
                Iterator<lb.a_2> it = analyticsProxy.d.iterator();
                while (it.hasNext()) {
                    registrar.a(it.next());
                }
                listener.b = registrar;
                listener.a = blockingLogger;
                analyticsProxy.c = registrar;
                analyticsProxy.b = blockingLogger;
            }
            return;
        }
        // Reached when both names return null.
        Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
    }

    @Override
    public void onChanged(Object cameraFacing) {
        int i = this.kind;
        if (i == 0) {
            BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
            CameraFacing cameraFacing2 = (CameraFacing) cameraFacing;
            baseCameraFragment.logger.n("cameraFacing change observed, facing: " + cameraFacing2 + ")");
            CameraViewModel cameraViewModel = baseCameraFragment.getViewModel();
            Objects.requireNonNull(cameraViewModel);
            // FRONT turns the button by 180 and other facings by -180. Alternating switches
            // therefore bring it back to its starting angle.
            float rotation = cameraFacing2 == CameraFacing.FRONT ? 180.0F : -180.0F;
            CameraViewBinding binding = baseCameraFragment.binding;
            // Any link may be null, for example after the view is gone; the animation is then
            // skipped without error.
            if (binding != null) {
                CameraControlsBinding controls = (CameraControlsBinding) binding.controls;
                if (controls != null) {
                    ImageButton switchCameraButton = controls.switchCameraButton;
                    if (switchCameraButton != null) {
                        ViewPropertyAnimator animator = switchCameraButton.animate();
                        if (animator != null) {
                            ViewPropertyAnimator rotated = animator.rotationBy(rotation);
                            if (rotated != null) {
                                rotated.start();
                            }
                        }
                    }
                }
            }
        } else if (i == 1) {
            CameraViewFragment cameraViewFragment = (CameraViewFragment) this.target;
            Boolean ready = (Boolean) cameraFacing;
            cameraViewFragment.logger.n("camera ready signal observed: ready: " + ready);
            // Settings are copied from the camera view only on a true signal and only while the
            // view exists.
            if (ready.booleanValue()) {
                CameraView cameraView = cameraViewFragment.cameraView;
                if (cameraView != null) {
                    CameraSettings cameraSettings = cameraViewFragment.getCameraSettings();
                    id.f_2 flash = cameraView.getFlash();
                    cameraSettings.setFlash(flash);
                    CameraSettings cameraSettings2 = cameraViewFragment.getCameraSettings();
                    id.e_2 facing = cameraView.getFacing();
                    cameraSettings2.setFacing(facing);
                    cameraViewFragment.getCameraSettings().setZoom(cameraView.getZoom());
                }
            }
        } else {
            CategoryListActivity categoryListActivity = (CategoryListActivity) this.target;
            List list = (List) cameraFacing;
            Objects.requireNonNull(categoryListActivity);
            System.currentTimeMillis();
            categoryListActivity.saveCheckTime();
            Objects.requireNonNull(categoryListActivity.adapter);
            // Drops the queued refreshRunnable, so it does not fire after this result has arrived.
            categoryListActivity.handler.removeCallbacks(categoryListActivity.refreshRunnable);
            categoryListActivity.setRefreshing(false);
            // A null list keeps the current items, but the refresh date is still updated.
            if (list != null) {
                categoryListActivity.categoryAdapter.setItems(list);
            }
            categoryListActivity.updateRefreshDate();
        }
    }

    public CallbackAdapter(EvidenceDetailFragment evidenceDetailFragment) {
        this.kind = 3;
        this.target = evidenceDetailFragment;
    }

    public CallbackAdapter(VideoViewActivity videoViewActivity) {
        this.kind = 2;
        this.target = videoViewActivity;
    }

    public CallbackAdapter(CategoryListActivity categoryListActivity) {
        this.kind = 4;
        this.target = categoryListActivity;
    }

    public CallbackAdapter(com.google.android.exoplayer2.source.rtsp.f_2.d_2 rtspHandler) {
        this.kind = 6;
        this.target = rtspHandler;
    }

    public CallbackAdapter(ib.a_2 analyticsProxy) {
        this.kind = 7;
        this.target = analyticsProxy;
    }

    public CallbackAdapter(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public CallbackAdapter(CameraViewFragment cameraViewFragment) {
        this.kind = 1;
        this.target = cameraViewFragment;
    }
}
