// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView library, not served
// here). Its one implementer, PhotoViewActivity, handles no tap, so it declares nothing.
package com.github.chrisbanes.photoview;

public interface OnPhotoTapListener {
}
