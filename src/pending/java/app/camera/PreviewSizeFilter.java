package app.camera;

import java.util.ArrayList;
import java.util.List;

import camerasize.Dimension;
import camerasize.SizeFilter;

/**
 * Limits the camera's offered sizes to those storage also supports.
 */
public final class PreviewSizeFilter implements SizeFilter {
    public final CameraViewFragment owner;

    // Keeps the supported storage sizes that the camera also allows
    @Override
    public final List filter(List list) {
        final CameraViewFragment cameraViewFragment_ = this.owner;
        Iterable supportedSizes_ = cameraViewFragment_.getViewModel().storage.getSupportedSizes();
        ArrayList matchingSizes_ = new ArrayList<>();
        for (CaptureSize captureSize_ : (Iterable<CaptureSize>) supportedSizes_) {
            int width_ = captureSize_.width;
            int height_ = captureSize_.height;
            // Width and height are passed swapped relative to the CaptureSize fields, to match how
            // the camera's list stores sizes.
            Dimension size_ = new Dimension(height_, width_);
            // Sizes the camera does not offer are dropped. The result keeps storage's order and
            // may be empty.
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
