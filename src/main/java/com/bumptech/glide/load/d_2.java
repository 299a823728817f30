/*
 * Finds an image's orientation or type by trying each header parser in list order against one
 * stream and returning the first result that is not the "unknown" value (-1 or UNKNOWN). Both
 * methods make sure the stream supports mark/reset, mark it once, and reset it after every parser
 * so each parser starts reading from the same byte. A null stream returns the unknown value at
 * once, and an empty parser list reaches the final return with no parser called.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class d_2 {

    /**
     * Read-ahead limit passed to mark: 5,242,880 bytes (5 MiB). Under InputStream's contract,
     * reset may fail with IOException if a parser reads past it.
     */
    private static final int MARK_POSITION = 5242880;

    private d_2() {
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // Streams without mark support are wrapped in a buffered stream that borrows its buffers
        // from the array pool, so the reset in the loop can rewind.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Marked once before the loop, so every reset returns to this same position.
        inputStream.mark(MARK_POSITION);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                int orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
                // -1 means this parser could not tell. For example, if the first parser gives -1
                // and the second gives 6, the method returns 6 and the third parser is never
                // asked.
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // The finally block also runs on the return path and when a parser throws, so the
                // stream is rewound to the mark before the method leaves.
                inputStream.reset();
            }
        }
        return -1;
    }

    /**
     * Same scheme as getOrientation, except that parsers here are called without the array pool.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        inputStream.mark(MARK_POSITION);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
