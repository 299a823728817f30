package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Evidence thumbnails, cached as JPEG files under externalFiles/thumbs/<size>/ (the folder the
 * start-up clean-up removes). The sizes come from the dimens the application reads at start.
 */
public class ThumbnailUtils {
    public static final Logger LOGGER = LoggerFactory.getLogger("ThumbnailUtils");

    /** Edge of a square list thumbnail, in pixels. */
    public static int listImageSize;
    /** Height limit of a detail thumbnail, in pixels. */
    public static int detailImageMaxHeight;
    /** Width of the screen, in pixels. */
    public static int screenWidth;

    public enum ThumbnailSize {
        EV_LIST,
        EV_DETAIL,
        EV_DETAIL_PRESERVE_ASPECT_RATIO
    }

    public static File getThumbnailDir(Context context) {
        return new File(context.getExternalFilesDir(null), "thumbs/");
    }

    /**
     * The cached thumbnail of an evidence file for the given size; the file may not exist yet.
     */
    public static File getThumbnailFile(File file, Evidence.MediaType mediaType, ThumbnailSize size, Context context) {
        File dir = new File(getThumbnailDir(context), size.name().toLowerCase(Locale.US));
        return new File(dir, mediaType.getLowerCaseName() + "-" + file.getName() + ".jpg");
    }

    /**
     * Makes and caches the thumbnails of the evidence in the given sizes. Audio has none.
     */
    public static void createThumbnails(Evidence evidence, Context context, List<ThumbnailSize> sizes) throws IOException {
        if (evidence == null || evidence.mediaType == Evidence.MediaType.AUDIO) {
            return;
        }
        File file = evidence.getFile();
        Bitmap source = decodeSource(file, evidence.mediaType);
        if (source == null) {
            throw new IOException("Can't read an image from " + file.getAbsolutePath());
        }
        try {
            for (ThumbnailSize size : sizes) {
                File target = getThumbnailFile(file, evidence.mediaType, size, context);
                File dir = target.getParentFile();
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("Can't create thumbnail directory " + dir);
                }
                Bitmap scaled = scale(source, size);
                FileOutputStream out = new FileOutputStream(target);
                try {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } finally {
                    out.close();
                }
                if (scaled != source) {
                    scaled.recycle();
                }
                LOGGER.debug("created thumbnail {}", target);
            }
        } finally {
            source.recycle();
        }
    }

    /**
     * Reads a cached thumbnail; throws FileNotFoundException while it has not been made.
     */
    public static Drawable loadThumbnail(File file, Evidence.MediaType mediaType, ThumbnailSize size, Context context) throws FileNotFoundException {
        File thumbnail = getThumbnailFile(file, mediaType, size, context);
        if (!thumbnail.exists()) {
            throw new FileNotFoundException(thumbnail.getAbsolutePath());
        }
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnail.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Deletes the cached thumbnails of an evidence file in every size.
     */
    public static void deleteCachedThumbnail(Context context, File file, Evidence.MediaType mediaType) {
        for (ThumbnailSize size : ThumbnailSize.values()) {
            File thumbnail = getThumbnailFile(file, mediaType, size, context);
            if (thumbnail.exists() && !thumbnail.delete()) {
                LOGGER.warn("thumbnail {} not deleted", thumbnail);
            }
        }
    }

    /**
     * The thumbnail's colour as a whole (its pixels averaged), as RGB.
     */
    public static Float extractDominantColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        long red = 0, green = 0, blue = 0;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                red += (pixel >> 16) & 0xFF;
                green += (pixel >> 8) & 0xFF;
                blue += pixel & 0xFF;
            }
        }
        long count = Math.max(1L, (long) width * height);
        return (float) ((int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count));
    }

    public static Bitmap decodeSource(File file, Evidence.MediaType mediaType) {
        if (mediaType == Evidence.MediaType.VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                return retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                LOGGER.warn("can't read a frame of {}", file, e);
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing to release
                }
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int wanted = Math.max(Math.max(screenWidth, detailImageMaxHeight), 1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= wanted) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * List thumbnails are square crops; detail ones fit the screen width and the height limit,
     * and the aspect-preserving detail size keeps the whole picture.
     */
    public static Bitmap scale(Bitmap source, ThumbnailSize size) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (size == ThumbnailSize.EV_LIST) {
            int edge = Math.min(width, height);
            Bitmap square = Bitmap.createBitmap(source, (width - edge) / 2, (height - edge) / 2, edge, edge);
            int target = listImageSize > 0 ? listImageSize : edge;
            return target == edge ? square : Bitmap.createScaledBitmap(square, target, target, true);
        }
        int maxWidth = screenWidth > 0 ? screenWidth : width;
        int maxHeight = detailImageMaxHeight > 0 ? detailImageMaxHeight : height;
        if (size == ThumbnailSize.EV_DETAIL && height > maxHeight) {
            // crop to the height limit around the middle, then fit the width
            Bitmap cropped = Bitmap.createBitmap(source, 0, (height - maxHeight) / 2, width, maxHeight);
            height = maxHeight;
            source = cropped;
        }
        float factor = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        if (factor >= 1f) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * factor)), Math.max(1, Math.round(height * factor)), true);
    }
}
