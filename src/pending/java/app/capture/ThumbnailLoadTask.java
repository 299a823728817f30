/*
 * Builds a thumbnail drawable from the path of the first image request, using the media type, size
 * and context fixed at construction, for the image view handed to the parent task.
 */
package app.capture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;

import app.image.AsyncImageTask;
import app.image.ImageRequest;

public class ThumbnailLoadTask extends AsyncImageTask {

    public final Evidence.MediaType mediaType;
    public final ThumbnailUtils.ThumbnailSize thumbnailSize;
    public final Context context;

    public ThumbnailLoadTask(ImageView imageView, Evidence.MediaType mediaType, ThumbnailUtils.ThumbnailSize thumbnailSize, Context context) {
        super(imageView);
        this.mediaType = mediaType;
        this.thumbnailSize = thumbnailSize;
        this.context = context;
    }

    @Override
    public Drawable doInBackground(ImageRequest... params) {
        try {
            // Only the first request is used, so at least one must be passed.
            return ThumbnailUtils.loadThumbnail(new File(params[0].path), this.mediaType, thumbnailSize, context);
        } catch (FileNotFoundException e) {
            // A missing file is logged rather than rethrown, so the task ends with null instead of
            // failing.
            ThumbnailUtils.LOG.m(e.getMessage(), e);
        }

        // Reached only after a missing-file error has been caught and logged.
        return null;
    }
}
