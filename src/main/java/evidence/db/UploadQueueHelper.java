/*
 * Reads and writes upload-queue entries through a ContentResolver, addressing each entry by the
 * local evidence id appended to the provider's base URI. queryByMediaId and updateByMediaId are
 * the building blocks: getUploadStatus reads one entry through the query, and queueEvidence uses
 * it to choose between updating an existing entry and inserting a new one. getQueueStatus reads a
 * single summary row from a separate provider URI and turns it into an UploadQueueStatus with a
 * localized message for display.
 */
package evidence.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import app.capture.Evidence;

import com.ixlevik.R;
import com.ixlevik.model.provider.EvidenceContract.UploadStatus2;
import com.ixlevik.model.provider.UploadQueueProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadQueueHelper {

    public final Logger log = LoggerFactory.getLogger("UploadQueueHelper");
    public ContentResolver resolver;

    public UploadQueueHelper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public Cursor queryByMediaId(long mediaId) {
        // The path segment is the evidence row's _id, not the queue row's own _id.
        Uri mediaUri = Uri.withAppendedPath(UploadQueueProvider.BASE_URI, String.valueOf(mediaId));
        return resolver.query(mediaUri, null, null, null, null);
    }


    /**
     * Builds a summary of the upload queue state for display to the user.
     */
    public  UploadQueueStatus getQueueStatus(Resources res) {
        UploadStatus2 status;
        String statusValue;
        Cursor c = null;
        UploadQueueStatus uploadQueueStatus = new UploadQueueStatus();

        try {
            // The summary row is read by position: 0 queue size, 1 total bytes, 2 bytes uploaded,
            // 3 index of the current upload, 4 a comma-separated list of entry statuses.
            c = resolver.query(UploadQueueProvider.UPLOAD_PERCENT_URI, null, null, null, null);
            // With no row, or a null cursor, the returned status keeps its defaults and a null
            // statusValue.
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();


                int queueSize =c.getInt(0);
                int uploadNum =c.getInt(3);
                String statusList = c.getString(4);

                // The upload index is shown one-based, so an index of 0 is shown as upload 1.
                uploadQueueStatus.currentUploadNumber = uploadNum+1;
                uploadQueueStatus.queueSize = queueSize;
                uploadQueueStatus.bytesUploaded = c.getLong(2);
                uploadQueueStatus.totalBytes = c.getLong(1);

                statusValue =  res.getString(R.string.capture_screen_uploading_status);

                if (statusList != null) {
                    int number = 0;
                    String[] parts = statusList.split(",");
                    if(parts.length>0) {
                        // The loop stops at the first status that waits on internet, login or
                        // server connectivity and uses that status's message. If none is found,
                        // state ends as the last status parsed and WAITING_WIFI entries are
                        // counted.
                        for (String part : parts) {
                            status = UploadStatus2.parse(part);
                            //set the current status found
                            uploadQueueStatus.state = status;
                            if (status == UploadStatus2.WAITING_INTERNET) {
                                statusValue = res.getString(R.string.ev_status_waiting_internet);
                                break;
                            } else if (status == UploadStatus2.WAITING_LOGIN) {
                                statusValue = res.getString(R.string.ev_status_waiting_login);
                                break;
                            } else if (status == UploadStatus2.WAITING_SERVER_CONNECTIVITY) {
                                statusValue = res.getString(R.string.ev_status_waiting_server_connectivity);
                                break;
                            } else if (status == UploadStatus2.WAITING_WIFI) {
                                //Count the uploads waiting for wifi
                                number++;
                            }
                        }
                        if (number > 0
                                && uploadQueueStatus.state != UploadStatus2.WAITING_INTERNET
                                && uploadQueueStatus.state != UploadStatus2.WAITING_LOGIN
                                && uploadQueueStatus.state != UploadStatus2.WAITING_SERVER_CONNECTIVITY) {
                            //We have some waiting wifi uploads. Now we want to check if we are
                            //currently waiting for wifi for all remaining uploads in the queue
                            if (number == ((uploadQueueStatus.queueSize) - uploadNum)) {
                                statusValue = res.getString(R.string.ev_status_waiting_wifi);
                                uploadQueueStatus.state = UploadStatus2.WAITING_WIFI;
                            }
                        }
                    }
                }
                uploadQueueStatus.statusValue = statusValue;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
      
        return uploadQueueStatus;
    }

    /**
     * Returns the current status for the given mediaId, returns null if it does
     * not exist in the upload queue.
     */
    public UploadStatus2 getUploadStatus(long mediaId) {

        UploadStatus2 status = null;
        Cursor c = queryByMediaId(mediaId);
        if (c != null) {
            try {
                // Only exactly one matching row gives a status; zero rows, or more than one,
                // return null.
                if (c.getCount() == 1) {
                    c.moveToFirst();
                    status = UploadStatus2.parse(c.getString(c.getColumnIndex("upload_status")));
                }
            } finally {
                c.close();
            }
        }
        return status;
    }

    /**
     * Removes the given mediaId from the upload queue
     */
    public void removeFromQueue(long mediaId) {
        log.info("removeMediaFromQueue({})", mediaId);
        Uri mediaUri = Uri.withAppendedPath(UploadQueueProvider.BASE_URI, String.valueOf(mediaId));
        resolver.delete(mediaUri, null, null);
    }

    public int updateByMediaId(long mediaId, ContentValues contentValues) {
        Uri mediaUri = Uri.withAppendedPath(UploadQueueProvider.BASE_URI, String.valueOf(mediaId));
        log.trace("calling updateByMediaId with uri {}", mediaUri);
        return resolver.update(mediaUri, contentValues, null, null);
    }

    /**
     * Puts the evidence in the upload queue as PENDING in the given upload group; an entry it
     * already has is reset to that state.
     */
    public void queueEvidence(Evidence evidence, long uploadGroup) {
        ContentValues values = new ContentValues();
        values.put("upload_status", UploadStatus2.PENDING.name());
        values.put("upload_group", uploadGroup);
        log.debug("queueEvidence({}, group {})", evidence.contentId, uploadGroup);
        // Existence is tested with a separate query first, so an entry already queued is reset to
        // PENDING in the new group rather than inserted again.
        if (getUploadStatus(evidence.contentId) != null) {
            updateByMediaId(evidence.contentId, values);
        } else {
            resolver.insert(Uri.withAppendedPath(UploadQueueProvider.BASE_URI, String.valueOf(evidence.contentId)), values);
        }
    }

    /**
     * Convenience method to update the status of an entry in the upload queue.
     * Uses the id of the local_evidence item, not the id in the upload queue.
     */
    public void updateMediaStatus(long mediaId, UploadStatus2 status) {

        ContentValues values = new ContentValues();
        values.put("upload_status", status.toString());
        // The count comes from the provider's update and is only logged; nothing here is done when
        // no entry matched.
        long updated = updateByMediaId(mediaId, values);
        log.debug("updateMediaStatus Updated: {} rows for media id: {} with status {}", updated, mediaId, status);
    }

    /**
     * Holds the values getQueueStatus fills in; statusValue and state stay null when the summary
     * query gives no row.
     */
    public static class UploadQueueStatus {
        public String statusValue;
        public int queueSize=0;
        public int currentUploadNumber=0;
        public long bytesUploaded=0;
        public long totalBytes=0;
        public UploadStatus2 state=null;

        public double getPercentComplete() {
            // When totalBytes is 0 the method returns 0 instead of dividing by zero; for example,
            // 512 of 2048 bytes gives 25.0.
            if (totalBytes>0) {
                return ((double)bytesUploaded / (double)totalBytes) * 100.0;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "UploadQueueStatus{" +
                    "statusValue='" + statusValue + '\'' +
                    ", queueSize=" + queueSize +
                    ", currentUploadNumber=" + currentUploadNumber +
                    ", bytesUploaded=" + bytesUploaded +
                    ", totalBytes=" + totalBytes +
                    ", state=" + state +
                    '}';
        }
    }
}
