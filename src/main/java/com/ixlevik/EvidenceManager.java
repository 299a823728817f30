/*
 * Keeps captured evidence files in app-private storage and registers them with the repository. The
 * constructor runs ensureDirectories, which prepares files/evidence with one folder per media
 * type, plus a temp folder. createUniqueFile picks a free name in the folder chosen from a MIME
 * type. importFile moves a file there, works out title, duration and optional location, inserts
 * the record and queues SaveItemTask to hash it. Pending records are read back from the evidence
 * content provider and filtered into stale and auto-upload lists.
 */
package com.ixlevik;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import app.capture.EvidenceRepository;
import app.capture.Evidence;
import app.capture.ThumbnailUtils;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.TimeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.model.Subscriber;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.model.GpsMarker;
import com.ixlevik.sdk.model.ModelError;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EvidenceManager {
    /**
     * Formats the time part of titles built by buildTitle: the date with dashes, a space, then
     * hours, minutes and seconds with no separators; the US locale keeps the digits unlocalized.
     */
    public static final Format timestampFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.US);
    public static final Logger log = LoggerFactory.getLogger("EvidenceManager");
    /**
     * Maps a MIME type to a file extension without the dot, for createUniqueFile; several types
     * share one extension, such as audio/3gpp and video/3gpp both giving 3gp, and video/mpeg
     * giving mp4.
     */
    public static HashMap<String, String> mimeExtensions = new HashMap<String, String>();

    static {
        mimeExtensions.put("application/ogg", "ogg");

        //wav
        mimeExtensions.put("audio/x-wav", "wav");
        mimeExtensions.put("audio/wav", "wav");

        mimeExtensions.put("audio/3gpp", "3gp");
        mimeExtensions.put("audio/mpeg", "mp3");
        mimeExtensions.put("audio/amr", "amr");
        mimeExtensions.put("audio/mp4", "m4a");
        mimeExtensions.put("audio/ogg", "ogg");


        //images
        mimeExtensions.put("image/png", "png");
        mimeExtensions.put("image/jpeg", "jpg");
        mimeExtensions.put("image/gif", "gif");
        mimeExtensions.put("image/tiff", "tiff");
        mimeExtensions.put("image/bmp", "bmp");

        //3gp video
        mimeExtensions.put("video/3gpp", "3gp");

        //mp4
        mimeExtensions.put("video/mp4", "mp4");
        mimeExtensions.put("video/mpeg", "mp4");

        //avi
        mimeExtensions.put("video/avi", "avi");

        //quicktime
        mimeExtensions.put("video/quicktime", "mov");


    }

    public final Context context;
    public final LoginLauncher authLogin;
    public final ApplicationSettings settings;
    public final EvidenceRepository repository;
    public final ArrayList<Long> timestamps = new ArrayList<Long>();

    public EvidenceManager(Context context, LoginLauncher authLogin, ApplicationSettings settings, EvidenceRepository repository) {
        // Only the application context is stored, so the manager does not keep a caller's activity
        // alive.
        this.context = context.getApplicationContext();
        this.authLogin = authLogin;
        this.settings = settings;
        this.repository = repository;

        try {
            ensureDirectories();
        } catch (IOException iox) {
            // A directory failure only shows a long toast; construction still completes, so later
            // file creation works against whatever folders exist.
            Toast.makeText(this.context, context.getString(R.string.error_cannot_create_directories_for_storage), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a MIME type, not an extension. A file ending in mp4 or 3gp gets the media type's
     * lower-case name plus /mp4 or /3gpp, for example audio/mp4 when that name is audio. Any other
     * file is resolved by FileUtils.getMimeType.
     */
    public static String getMimeExtension(File file, Evidence.MediaType mediaType) {
        String fileExt = FileUtils.splitFileName(file)[1];
        String mainType = mediaType.getLowerCaseName().toLowerCase(Locale.US);

        if (fileExt.endsWith("mp4")) {
            return mainType + "/mp4";
        } else if (fileExt.endsWith("3gp")) {
            return mainType + "/3gpp";
        } else {
            return FileUtils.getMimeType(file);
        }
    }

    /**
     * Input for ImportVideoTask: mediaId selects the repository record, sourceFile is moved to
     * destFile unless both paths are equal, and a non-null mediaUri names a media store entry that
     * is deleted after import.
     */
    public static class ImportRequest {
        public Long mediaId;
        public File destFile;
        public File sourceFile;
        public Uri mediaUri;

        public ImportRequest() {
        }
    }

    /**
     * For each request, in order: load the record, move the file, hash the file at its final path,
     * create thumbnails of every ThumbnailSize, then delete the media store entry; hashing after
     * the move makes the hash describe the stored file.
     */
    public static class ImportVideoTask extends AsyncTask<ImportRequest, Void, Void> {
        public final Context context;
        public final EvidenceRepository repository;

        public ImportVideoTask(Context context, EvidenceRepository repository) {
            this.context = context.getApplicationContext();
            this.repository = repository;
        }

        @Override
        public Void doInBackground(ImportRequest... messages) {
            ContentResolver cr = context.getContentResolver();
            try {
                for (ImportRequest message : messages) {
                    Evidence evidence = repository.getEvidence(message.mediaId, false);
                    if (!message.sourceFile.getAbsolutePath().equals(message.destFile.getAbsolutePath())) {
                        FileUtils.moveFile(message.sourceFile, message.destFile);
                    }
                    repository.computeHash(evidence, message.destFile);

                    //create our thumbnails
                    ThumbnailUtils.createThumbnails(evidence, context, Arrays.asList(ThumbnailUtils.ThumbnailSize.values()));

                    if (message.mediaUri != null) {
                        try {
                            log.debug("deleting media uri: {}", message.mediaUri);
                            cr.delete(message.mediaUri, null, null);
                        } catch (Exception iox) {
                            // Failing to delete the media store entry is only logged and does not
                            // stop the remaining requests.
                            log.error("failed to delete original evidence from media store", iox);
                        }
                    }
                }
            } catch (IOException iox) {
                // The try wraps the whole loop, so an IOException or ModelError in one request is
                // logged and every later request in the same call is skipped.
                log.error("Error importing video file", iox);
            } catch (ModelError modelError) {
                log.error("Error importing video file", modelError);
            }
            return null;
        }
    }

    /**
     * Hashes each given evidence item on a background thread; inProgress is static, so it is
     * shared by all SaveItemTask instances and keyed by contentId.
     */
    public static class SaveItemTask extends AsyncTask<Evidence, Integer, Void> {

        public static final Set<Long> inProgress = new HashSet<Long>();
        public final EvidenceRepository repository;

        public SaveItemTask(EvidenceRepository repository) {
            this.repository = repository;
        }

        @Override
        public Void doInBackground(Evidence... params) {
            for (Evidence item : params) {

                Long id = item.contentId;

                // Hashing runs while holding the lock on inProgress, so at most one hash from any
                // SaveItemTask runs at a time; the id is removed in finally, so an item whose hash
                // failed can be hashed again by a later task.
                synchronized (inProgress) {
                    if (!inProgress.contains(id)) {
                        inProgress.add(id);
                        try {
                            repository.computeHash(item, item.getFile());
                        } catch (IOException iox) {
                            log.error("Error hashing evidence", iox);

                        } catch (ModelError modelError) {
                            log.error("Error hashing evidence", modelError);

                        } finally {
                            inProgress.remove(id);
                        }
                    }
                }

            }

            return null;
        }
    }

    /**
     * The evidence and temp folders get a .nomedia marker only when first created, but each
     * category folder gets one whenever it is missing; the marker keeps the Android media scanner
     * out. An IOException from createNewFile reaches the caller.
     */
    public final void ensureDirectories() throws IOException {
        StatFs externalFS = new StatFs(context.getExternalFilesDir(null).getAbsolutePath());
        StatFs internalFS = new StatFs(context.getFilesDir().getAbsolutePath());

        log.info("internal space available: {} external: {}", internalFS.getAvailableBytes(), externalFS.getAvailableBytes());

        File internal = getInternalDir();
        File evidence = new File(internal.getAbsolutePath(), "/evidence");
        if (!evidence.exists()) {
            evidence.mkdirs();
            new File(evidence, ".nomedia").createNewFile();
        }

        File temp = getTempDir();
        if (!temp.exists()) {
            temp.mkdirs();
            new File(temp, ".nomedia").createNewFile();
        }

        // create directories for each category.
        for (Evidence.MediaType category : Evidence.MediaType.values()) {
            // For example, a type whose toString is AUDIO maps to <filesDir>/evidence/audio,
            // nested inside the evidence folder made above.
            File dir = getCategoryDir(category);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Add the .nomedia marker when the dir exists but the marker is missing.
            File nomedia = new File(dir, ".nomedia");
            if (dir.exists() && !nomedia.exists()) {
                nomedia.createNewFile();
            }
        }
    }

    /**
     * Joins app name, capitalized category and formatted capture time with single spaces, adding
     * the subscriber's badge id as a fourth part only when a subscriber exists and its badge id is
     * non-empty.
     */
    public String buildTitle(Evidence.MediaType type, long dateCreated) {
        String name = context.getString(R.string.app_name);
        String category = type.getCapitalizedName();
        String ts = timestampFormat.format(TimeUtils.toDate(dateCreated));

        Subscriber subscriber = authLogin.buildSubscriber();
        String badgeId = subscriber != null ? subscriber.badgeId : null;

        if (!TextUtils.isEmpty(badgeId)) {
            return String.format(Locale.US, "%s %s %s %s", name, category, ts, badgeId);

        } else {
            return String.format(Locale.US, "%s %s %s", name, category, ts);

        }
    }

    public File getCategoryDir(Evidence.MediaType category) {
        File internalDir = getInternalDir();
        String evidenceDir = new File(internalDir.getAbsolutePath(), "/evidence").getAbsolutePath();
        String subdir = category.toString().toLowerCase(Locale.US);

        return new File(evidenceDir, subdir);
    }


    /**
     * The ogg test runs before the video test, so video/ogg and application/ogg both give AUDIO;
     * image types and any unmatched type fall back to PHOTO, and a null mimeType throws
     * NullPointerException.
     */
    public Evidence.MediaType categoryForMimeType(String mimeType) {
        if (mimeType.startsWith("audio") || mimeType.endsWith("ogg")) {
            return Evidence.MediaType.AUDIO;

        } else if (mimeType.startsWith("video")) {
            return Evidence.MediaType.VIDEO;

        } else {
            // default.
            return Evidence.MediaType.PHOTO;
        }
    }

    /**
     * Keeps pending items that isPendingUpload accepts and that are at least three whole days old;
     * toDays truncates, so an item added 71 hours ago counts as 2 days and is left out, while 72
     * hours is included.
     */
    public List<Evidence> getStaleItems() {
        List<Evidence> results = loadPendingItems();
        List<Evidence> stale = new ArrayList<Evidence>();

        if (results.size() == 0) {
            return stale;
        }

        long nowMs = Calendar.getInstance().getTimeInMillis();
        for (Evidence e : results) {
            long ageMs = nowMs - e.dateAdded.getTime();
            long ageDays = TimeUnit.MILLISECONDS.toDays(ageMs);
            if (ageDays >= 3 && e.isPendingUpload()) {
                stale.add(e);
            }
        }

        return stale;
    }

    /**
     * Splits the ISO 6709 style location at its last sign: for +37.5090-122.2500/ the last minus
     * sits at index 8, giving +37.5090 and -122.2500 once the trailing slash is dropped. With no
     * sign after index 1, or on any exception, null is returned.
     */
    public GpsMarker.Location parseLocation(MediaMetadataRetriever retriever) {
        try {
            String strLatlong = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if (!AppUtils.isEmpty(strLatlong)) {
                int neg = Math.max(strLatlong.lastIndexOf('-'), strLatlong.lastIndexOf('+'));
                if (neg > 1) {
                    String latStr = strLatlong.substring(0, neg);
                    String lngStr = strLatlong.substring(neg);
                    if (lngStr.endsWith("/")) {
                        lngStr = lngStr.substring(0, lngStr.length() - 1);
                    }
                    double lat = Double.parseDouble(latStr);
                    double lng = Double.parseDouble(lngStr);

                    return new GpsMarker.Location(lat, lng);
                }
            }
        } catch (Exception iox) {
            log.warn("failed to parse location from metadata", iox);
        }
        return null;
    }

    /**
     * Builds <category folder>/<nameSuffix><timestamp>.<extension>, treating a null nameSuffix as
     * empty; on a clash it appends -01, -02 and so on, so a taken 1700000000000.jpg gives
     * 1700000000000-01.jpg. The file is only named, not created.
     */
    public File createUniqueFile(long timestamp, String mimeType, String nameSuffix) {
        Evidence.MediaType type = categoryForMimeType(mimeType);
        String extension = "." + mimeExtensions.get(mimeType);

        File dir = getCategoryDir(type);
        nameSuffix = (nameSuffix == null) ? "" : nameSuffix;

        File file = new File(dir, nameSuffix + timestamp + extension);
        String suffix;

        int iteration = 0;
        while (file.exists()) {
            //name already exists - append suffix.
            iteration++;
            suffix = String.format(Locale.US, "-%02d", iteration);
            file = new File(dir, nameSuffix + timestamp + suffix + extension);
        }

        return file;
    }

    /**
     * Reads rows with uploaded = 0, oldest date_added first. A null or empty cursor gives an empty
     * list, rows that fromCursor turns into null are skipped, and an exception is logged and keeps
     * the rows read so far; the cursor is always closed.
     */
    public List<Evidence> loadPendingItems() {
        List<Evidence> result = new ArrayList<Evidence>();
        //noinspection TryFinallyCanBeTryWithResources
        Cursor cursor = repository.contentResolver.query(EvidenceContract.CONTENT_URI, null, "uploaded = 0", null, "date_added ASC");
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return result;
            }

            while (cursor.moveToNext()) {
                Evidence item = Evidence.fromCursor(cursor);
                if (item != null) {
                    result.add(item);
                }
            }
        } catch (Exception x) {
            log.error(x.getMessage(), x);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Makes the thumbnails on the shared thread pool, then notifies the evidence row so that
     * screens showing it reload.
     */
    public void generateThumbnails(final Evidence evidence, final List<ThumbnailUtils.ThumbnailSize> sizes) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ThumbnailUtils.createThumbnails(evidence, context, sizes);
                    // The change notification is sent only after every thumbnail was written; an
                    // IOException skips it and is just logged.
                    context.getContentResolver().notifyChange(Uri.withAppendedPath(EvidenceContract.CONTENT_URI, String.valueOf(evidence.contentId)), null);
                } catch (IOException iox) {
                    log.error("Error creating thumbnails", iox);
                }
            }
        });
    }

    /**
     * Pending items that are ready to go and not in the upload queue yet.
     */
    public List<Evidence> getPendingAutoUploads() {
        List<Evidence> result = new ArrayList<Evidence>();
        for (Evidence item : loadPendingItems()) {
            if (item.uploadStatus == null && item.isPendingUpload()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Location of the latest fix, for evidence whose capture has just started.
     */
    public Location startLocation;

    public void setStartLocation(Location location) {
        startLocation = location;
    }

    /**
     * SHA-256 of the file's bytes as lower-case hex (the evidence table's default hash_type).
     */
    public static String hashFile(File file) throws IOException {
        return com.google.common.io.Files.asByteSource(file).hash(com.google.common.hash.Hashing.sha256()).toString();
    }

    public File getInternalDir() {
        return context.getFilesDir();
    }

    public File getTempDir() {
        return new File(getInternalDir(), "temp");
    }

    /**
     * Moves a file into evidence storage and records it, with the category always AUDIO whatever
     * the file holds; returns the inserted record, or null after a toast when the insert throws
     * ModelError.
     */
    public Evidence importFile(File srcFile, long captureDate, boolean isRestored) {
        Evidence.MediaType category = Evidence.MediaType.AUDIO;
        // The MIME type also picks folder and extension: if AUDIO's lower-case name is audio, a
        // .mp4 source gives audio/mp4, which createUniqueFile maps to m4a in the folder
        // categoryForMimeType picks.
        String mimeType = getMimeExtension(srcFile, category);
        Evidence evidence = null;

        // A non-positive capture date falls back to the file's modified time, which
        // File.lastModified reports as 0 for a missing file.
        if (captureDate <= 0) {
            captureDate = srcFile.lastModified();
        }

        File file = createUniqueFile(captureDate, mimeType, null);

        try {
            // A failed move is only logged; the import goes on with the new path.
            FileUtils.moveFile(srcFile, file);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        String title = buildTitle(category, captureDate);
        MediaMetadataRetriever retriever = null;
        Location location = null;

        if (settings.isAutoGpsTagging()) {
            // Requires the application object to be a CaptureApplication; its sessionStore
            // supplies the location only when auto GPS tagging is on.
            location = ((CaptureApplication) context.getApplicationContext()).sessionStore.getLocation();

        }

        if (isRestored) {
            title += " - Restored";
        }

        long duration = 0;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());

            String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // Released and cleared here so the finally block does not release it a second time.
            retriever.release();
            retriever = null;

            if (strDuration != null) {
                // The duration is in milliseconds; a missing value or a parse failure leaves it at
                // 0, which is stored as null.
                duration = Long.parseLong(strDuration);
            }
        } catch (Exception iox) {
            log.error(iox.getMessage(), iox);

        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }

        try {
            evidence = repository.insertEvidence(
                    category, title,
                    file.getAbsolutePath(), mimeType,
                    captureDate,
                    duration > 0 ? Long.valueOf(duration) : null,
                    location != null ? GpsMarker.Location.fromAndroidLocation(location) : null,
                    1
            );
            // Hashing is queued only after the insert returns, so the task works on the stored
            // record and runs off the calling thread.
            SaveItemTask task = new SaveItemTask(repository);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, evidence);

        } catch (ModelError modelError) {
            log.error(modelError.getMessage(), modelError);
            Toast.makeText(context, modelError.getMessage(), Toast.LENGTH_LONG).show();
        }


        return evidence;
    }
}
