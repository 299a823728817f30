/*
 * Pushes an observed integer into the camera fragment's zoom slider to keep it in step with the
 * zoom value; the three constructors store an activity, a log redactor or the camera fragment as
 * target.
 */
package app.camera;

import androidx.lifecycle.Observer;

import com.ixlevik.sdk.license.LicenseDatabase;
import com.ixlevik.sdk.license.OSSLicenseListActivity;

import app.camera.databinding.CameraViewBinding;
import app.log.redaction.LogRedactor;
import logfilter.LogFilter;

public final class ReportSubscriber implements Observer, LogFilter.Callback, LicenseDatabase.LicenseListCallback {
    public final Object target;

    public ReportSubscriber(OSSLicenseListActivity oSSLicenseListActivity) {
        this.target = oSSLicenseListActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
        Integer num = (Integer) obj;
        CameraViewBinding cameraViewBinding = baseCameraFragment.binding;
        // Without a binding the value is dropped; otherwise it becomes the slider's progress as
        // is, so 40 sets progress 40.
        if (cameraViewBinding != null) {
            cameraViewBinding.zoomSlider.setProgress(num.intValue());
        }
    }

    public ReportSubscriber(LogRedactor logRedactor) {
        this.target = logRedactor;
    }

    public ReportSubscriber(BaseCameraFragment baseCameraFragment) {
        this.target = baseCameraFragment;
    }
}
