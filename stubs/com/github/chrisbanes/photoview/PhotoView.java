// Stand-in for com.github.chrisbanes.photoview.PhotoView (com.github.chrisbanes:PhotoView, served
// only by JitPack, not here): an image view that shows the photo, with only the member the app
// calls (PhotoViewActivity). No zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener onPhotoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }
}
