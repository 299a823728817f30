/*
 * Static file helpers: zipping a set of files into one archive, recursive deletion, name splitting
 * and MIME detection, a storage-state check, and moving a file. A lazily created logger is shared
 * through getLogger, which compressFiles, getMimeType and moveFile call before logging. moveFile
 * routes every failure through sneakyThrow, so checked exceptions escape without a throws clause.
 */
package app.util;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
  /**
   * Pattern in the EXIF date-time layout, with colons in the date part. It is fixed to Locale.US
   * so digits stay ASCII.
   */
  public static final SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
  public static Logger logger;

  public static String formatSize(long size) {
    // Divides by 1000, not 1024, and rounds to one decimal: 1536 bytes gives "1.5KB".
    return String.format(Locale.US, "%.1fKB", new Object[]{Double.valueOf(((double) size) / 1000.0d)});
  }

  /**
   * Null entries are skipped. The first close that throws stops the loop, so later entries stay
   * open.
   */
  public static void closeAll(Closeable... closeables) throws IOException {
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        closeable.close();
      }
    }
  }

  /**
   * Streams each file through one 2 KB buffer into the archive. The finally blocks close each
   * input, then the zip stream, then the underlying file stream, even on failure.
   */
  public static File compressFiles(File[] files, String zipPath) throws IOException {
    getLogger().trace("::compressFiles(" + files + "," + zipPath + ")");
    FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
    ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
    int bufferSize = 2048;
    byte[] buffer = new byte[bufferSize];
    long totalSize = 0;
    try {
    for (int index = 0; index < files.length; index++) {
      Logger logger = getLogger();
      logger.debug("Adding: {} of size: {}", files[index], Long.valueOf(files[index].length()));
      FileInputStream fileInputStream = new FileInputStream(files[index]);
      BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, bufferSize);
      try {
      String absolutePath = files[index].getAbsolutePath();
      totalSize += files[index].length();
      // Each entry is named by the text after the last "/", so directory structure is dropped. Two
      // inputs with the same file name produce a duplicate entry, which ZipOutputStream rejects.
      zipOutputStream.putNextEntry(new ZipEntry(absolutePath.substring(absolutePath.lastIndexOf("/") + 1)));
      while (true) {
        int read = bufferedInputStream.read(buffer, 0, bufferSize);
        if (read == -1) {
          break;
        }
        zipOutputStream.write(buffer, 0, read);
      }
      } finally {
        bufferedInputStream.close();
      }
    }
    } finally {
      try {
        zipOutputStream.close();
      } finally {
        fileOutputStream.close();
      }
    }
    File file = new File(zipPath);
    // The ratio is input bytes over archive bytes: 10000 bytes packed into 2500 gives 4.0.
    float ratio = ((float) totalSize) / ((float) file.length());
    getLogger().info("{} files compressed from {} to {} bytes, compression ratio: {}", Integer.valueOf(files.length), Long.valueOf(totalSize), Long.valueOf(file.length()), Float.valueOf(ratio));
    return file;
  }


  // deletes every entry of each directory before deleting the directory itself
  public static boolean deleteRecursively(File file) {
    // Children are deleted first because File.delete fails on a non-empty directory. Only the
    // top-level delete decides the return value.
    if (file.isDirectory()) {
      File[] listFiles = file.listFiles();
      if (listFiles.length > 0) {
        for (File child : listFiles) {
          deleteRecursively(child);
        }
      }
    }
    return file.delete();
  }

  /**
   * Splits at the last dot and keeps the dot with the extension: "a.tar.gz" gives ["a.tar",
   * ".gz"], ".rc" gives ["", ".rc"], and "README" gives ["README", ""].
   */
  public static String[] splitFileName(File file) {
    String name = file.getName();
    int lastIndexOf = name.lastIndexOf(".");
    if (lastIndexOf < 0) {
      return new String[]{name, ""};
    }
    return new String[]{name.substring(0, lastIndexOf), name.substring(lastIndexOf)};
  }

  public static Logger getLogger() {
    // The logger is created on first use and cached in the static field. moveFile's error branch
    // reads that field directly.
    if (logger == null) {
      logger = LoggerFactory.getLogger("FileUtils");
    }
    return logger;
  }

  public static String getMimeType(File file) {
    String[] parts = splitFileName(file);
    String mimeType = null;
    if (parts.length == 2) {
      String extension = parts[1].toLowerCase(Locale.ROOT);
      // The leading dot is stripped before the MimeTypeMap lookup. When there is no extension, the
      // lookup is skipped and the result is null.
      mimeType = extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
      if (mimeType == null) {
        if (extension.endsWith("mp4")) {
          mimeType = "video/mp4";
        } else if (extension.endsWith("3gp")) {
          mimeType = "video/3gp";
        }
      }
      // Only these two video types are probed further, because an mp4 or 3gpp file may contain
      // only audio.
      if (mimeType != null && (mimeType.equals("video/3gpp") || mimeType.equals("video/mp4"))) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
          mediaMetadataRetriever = new MediaMetadataRetriever();
          mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
          // The type read from the file's own metadata replaces the extension-based guess. If
          // probing throws, the catch keeps the earlier guess.
          mimeType = mediaMetadataRetriever.extractMetadata(12);
        } catch (Exception e) {
          Logger logger = getLogger();
          logger.warn("not able to determine if file: {} is audio or video, error: {}", file.getAbsolutePath(), e.getMessage(), e);
        } finally {
          if (mediaMetadataRetriever != null) {
            try {
              mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
          }
        }
      }
    }
    return mimeType;
  }

  public static Boolean isExternalStorageMounted() {
    String externalStorageState = Environment.getExternalStorageState();
    if ("mounted".equals(externalStorageState)) {
      return true;
    } else if ("mounted_ro".equals(externalStorageState)) {
      // read-only storage counts as unavailable
      return false;
    }
    return false;
  }

  /**
   * Tries a cheap rename first. If that fails, it copies the bytes and then deletes the source.
   */
  public static void moveFile(File file, File destination) {
    try {
      getLogger().debug("moveFile({}, {})", file.getAbsolutePath(), destination.getAbsolutePath());
      if (!file.renameTo(destination)) {
        // forces Files to be initialized
        if (!file.equals(destination)) {
          // Guava streams are registered with a Closer so both are closed on success and on
          // failure, and a close error does not hide the copy error.
          ByteSource byteSource = Files.asByteSource(file);
          FileWriteMode[] writeModes = new FileWriteMode[0];
          ByteSink byteSink = Files.asByteSink(destination, writeModes);
          Closer closer = Closer.create();
          try {
            InputStream inputStream = byteSource.openStream();
            closer.register(inputStream);
            OutputStream outputStream = byteSink.openStream();
            closer.register(outputStream);
            ByteStreams.copy(inputStream, outputStream);
          } catch (Throwable e) {
            try {
              closer.rethrow(e, IOException.class);
              Throwables.propagateIfPossible(e, IOException.class);
              throw new RuntimeException(e);
            } finally {
              closer.close();
            }
          }
          closer.close();
          // The copy counts as good only if the destination exists and its length equals the
          // source's. If the source then cannot be deleted, the error is logged and the method
          // still returns normally, leaving two copies.
          if (!(!destination.exists() || destination.length() != file.length())) {
            if (!file.delete()) {
              logger.error("Unable to delete file " + file.getAbsolutePath(), new IOException("Could not delete file after import. Reason unknown"));
              return;
            }
            return;
          }
          // This checked IOException, like the IllegalArgumentException below, is caught by the
          // outer catch and rethrown unchanged by sneakyThrow.
          throw new IOException(String.format(Locale.US, "File did not move properly, exists? %b len: %d src len: %d", new Object[]{Boolean.valueOf(destination.exists()), Long.valueOf(destination.length()), Long.valueOf(file.length())}));
        } else {
          throw new IllegalArgumentException(Strings.lenientFormat("Source %s and destination %s must be different", file, destination));
        }
      }
    } catch (Throwable e) {
      // Because of type erasure, the cast inside sneakyThrow does not check anything at run time,
      // so the original exception escapes as itself even though moveFile declares no checked
      // exceptions.
      throw sneakyThrow(e);
    }
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

      /**
       * Orders files oldest first by modification time. Any element that is not a File causes a
       * ClassCastException.
       */
      public static class LastModifiedComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
          return Long.compare(((File) o).lastModified(), ((File) o1).lastModified());
        }
    }
}
