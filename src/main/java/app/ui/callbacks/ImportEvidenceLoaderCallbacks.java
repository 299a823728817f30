/*
 * Loads the device's external images and videos, newest first, into the import screen's picker
 * adapter through the platform LoaderManager. The loader built for id 0 queries MediaStore's files
 * table. A finished cursor is swapped into pickerAdapter, and a reset swaps in null so the adapter
 * lets go of the old cursor.
 */
package app.ui.callbacks;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.ixlevik.activity.ImportEvidenceActivity;

public class ImportEvidenceLoaderCallbacks implements LoaderManager.LoaderCallbacks {
  @NonNull
  public final ImportEvidenceActivity activity;

  public ImportEvidenceLoaderCallbacks(@NonNull ImportEvidenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Ids other than 0 get no loader, and null is returned.
    Loader<Cursor> cursorLoader = null;

    if (id == 0) {
      Uri contentUri = MediaStore.Files.getContentUri("external");
      // The projection limits each row to path, id and media type. The selection keeps rows whose
      // media type is image or video.
      String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE};

      cursorLoader = new CursorLoader(activity,
              contentUri,
              projection,
              MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                      + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
              null,
              MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader loader, Object o) {
    Cursor data = (Cursor) o;
    activity.pickerAdapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    activity.pickerAdapter.swapCursor(null);
  }
}
