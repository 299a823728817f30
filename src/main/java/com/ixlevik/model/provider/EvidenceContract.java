/*
 * Holds the content URIs of the local evidence provider, one per evidence view, and the status
 * enums for importing and uploading evidence; the private constructor keeps it from being
 * instantiated, so it is used only through its static members.
 */
package com.ixlevik.model.provider;

import android.net.Uri;

import java.util.Locale;

public class EvidenceContract {
   public static final Uri CONTENT_URI = Uri.parse("content://com.ixlevik.model.provider.localevidence/evidence");
   /**
    * Only this URI carries a query parameter, limit=1000, added through buildUpon.
    */
   public static final Uri UPLOADED_URI = Uri.parse("content://com.ixlevik.model.provider.localevidence/evidence/uploaded").buildUpon().appendQueryParameter("limit", "1000").build();
   public static final Uri PENDING_UPLOAD_URI = Uri.parse("content://com.ixlevik.model.provider.localevidence/evidence/pending_upload");
   public static final Uri AUDIO_URI = Uri.parse("content://com.ixlevik.model.provider.localevidence/evidence/audio");
   public static final Uri VIDEO_URI = Uri.parse("content://com.ixlevik.model.provider.localevidence/evidence/video");
   public static final Uri PHOTO_URI = Uri.parse("content://com.ixlevik.model.provider.localevidence/evidence/photo");

   private EvidenceContract() {
   }

   public static enum ImportStatus {
      READY,
      IMPORTING,
      SAVING,
      COMPUTING_HASH,
      IMPORT_OR_SAVE_ERROR;

      private ImportStatus() {
      }
   }

   public static enum UploadStatus2 {
      PENDING,
      WAITING_INTERNET,
      WAITING_WIFI,
      WAITING_LOGIN,
      WAITING_SERVER_CONNECTIVITY,
      IN_PROGRESS,
      PAUSED,
      COMPLETE,
      CANCELED,
      FAILED,
      FILE_MISSING_OR_NOT_READABLE;

      private UploadStatus2() {
      }

      /**
       * Null or empty input gives null; otherwise the text is upper-cased with Locale.US, so
       * "paused" yields PAUSED, and a name matching no constant makes valueOf throw
       * IllegalArgumentException.
       */
      public static UploadStatus2 parse(String status) {
         return status != null && !status.isEmpty() ? valueOf(status.toUpperCase(Locale.US)) : null;
      }
   }
}
