/*
 * Rotates or mirrors a decoded bitmap so it displays upright, based on the EXIF orientation stored
 * in the image file at the given path. Any read or memory failure falls back to returning the
 * input bitmap unchanged.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {
    /**
     * Created lazily on the first error, so successful calls never touch the logging framework.
     */
    public static Logger logger;

    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        try {
            // A missing orientation tag defaults to 1 (normal), which returns the bitmap
            // unchanged.
            int attributeInt = new ExifInterface(path).getAttributeInt("Orientation", 1);
            if (attributeInt == 1) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            switch (attributeInt) {
                // Values 2 to 8 are the EXIF mirror and rotation cases: 2 mirrors, 3 turns 180°, 6
                // turns 90°, 8 turns -90°. Cases 4, 5 and 7 combine a turn with a horizontal
                // mirror. Unknown values return the input.
                case 2:
                    matrix.setScale(-1.0f, 1.0f);
                    break;
                case 3:
                    matrix.setRotate(180.0f);
                    break;
                case 4:
                    matrix.setRotate(180.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 5:
                    matrix.setRotate(90.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 6:
                    matrix.setRotate(90.0f);
                    break;
                case 7:
                    matrix.setRotate(-90.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 8:
                    matrix.setRotate(-90.0f);
                    break;
                default:
                    return bitmap;
            }
            try {
                // Passing true applies filtering when the matrix is drawn. The input bitmap is
                // recycled only after the new one exists, so callers must not reuse it when the
                // returned bitmap is a different object.
                Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return createBitmap;
            } catch (OutOfMemoryError e) {
                if (logger == null) {
                    logger = LoggerFactory.getLogger("ImageUtils");
                }
                logger.error("out of memory creating bitmap", e);
                // On out-of-memory the unrotated, unrecycled original is returned, so the caller
                // still gets a usable bitmap.
                return bitmap;
            }
        } catch (IOException e) {
            if (logger == null) {
                logger = LoggerFactory.getLogger("ImageUtils");
            }
            logger.error("IOException from rotateBitmap", e);
            return bitmap;
        }
    }
}
