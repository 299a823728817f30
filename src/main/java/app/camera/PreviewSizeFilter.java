/*
 * Gives the camera view its candidate sizes by keeping only those result sink resolutions that the
 * camera also offers.
 */
package app.camera;

import java.util.ArrayList;
import java.util.List;

import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

public final class PreviewSizeFilter implements SizeSelector {
    public final CameraViewFragment owner;

    // Keeps the supported storage sizes that the camera also allows
    @Override
    public final List select(List list) {
        final CameraViewFragment cameraViewFragment_ = this.owner;
        Iterable supportedSizes_ = cameraViewFragment_.getViewModel().getResultSink().getSupportedResolutions();
        ArrayList matchingSizes_ = new ArrayList<>();
        for (Resolution captureSize_ : (Iterable<Resolution>) supportedSizes_) {
            int width_ = captureSize_.getWidth();
            int height_ = captureSize_.getHeight();
            // Width and height are swapped, so a 1920x1080 resolution is looked up as Size(1080,
            // 1920). The result keeps the sink's order, duplicates in the sink's list stay
            // duplicated, and an empty sink list gives an empty result.
            Size size_ = new Size(height_, width_);
            if (!list.contains(size_)) {
                size_ = null;
            }
            if (size_ != null) {
                matchingSizes_.add(size_);
            }
        }
        return matchingSizes_;
    }

    public PreviewSizeFilter(CameraViewFragment cameraViewFragment) {
        this.owner = cameraViewFragment;
    }
}
