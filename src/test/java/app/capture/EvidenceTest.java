/*
 * Each test calls insertPhoto, which makes an empty file, inserts a photo row through the content
 * resolver and loads it back with Evidence.findById. The tests then save categories, save a
 * refused title, or delete, and check the outcome through the same resolver, the typed URI or the
 * file.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.sdk.model.ModelError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Evidence rows through the manifest's LocalEvidenceProvider, as the list, detail and upload screens use them. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Fails if photo.jpg already exists, because createNewFile then returns false.
     */
    private Evidence insertPhoto() throws Exception {
        File file = new File(context.getFilesDir(), "photo.jpg");
        assertTrue(file.createNewFile());
        ContentValues values = new ContentValues();
        values.put("media_location", file.getAbsolutePath());
        values.put("type", "photo");
        Uri row = resolver.insert(EvidenceContract.PHOTO_URI, values);
        // The inserted row's id is the last segment of the URI that insert returns.
        return Evidence.findById(resolver, Long.parseLong(row.getLastPathSegment()));
    }

    @Test
    public void savedCategoriesComeBackAndTheTypedRowIsFound() throws Exception {
        Evidence evidence = insertPhoto();
        // A category containing a comma must come back as one entry, so saving and loading keep
        // each category whole.
        evidence.setCategories(new ArrayList<>(Arrays.asList("Traffic", "Assault, minor")));
        evidence.save(context);

        Evidence loaded = Evidence.findById(resolver, evidence.contentId);
        assertEquals(Arrays.asList("Traffic", "Assault, minor"), loaded.getCategories());
        // The typed URI with the id appended must match exactly one row.
        try (Cursor typed = resolver.query(Uri.withAppendedPath(EvidenceContract.PHOTO_URI, "" + evidence.contentId), null, null, null, null)) {
            assertEquals(1, typed.getCount());
        }
    }

    @Test
    public void aTitleWithAForbiddenCharacterIsRefused() throws Exception {
        Evidence evidence = insertPhoto();
        // The question mark is one of the characters a title may not contain, so save throws
        // ModelError.
        evidence.title = "What?";
        assertThrows(ModelError.class, () -> evidence.save(context));
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        Evidence evidence = insertPhoto();
        // delete returns true, and both the row and its file are gone afterwards.
        assertTrue(evidence.delete(context));
        assertNull(Evidence.findById(resolver, evidence.contentId));
        assertTrue(!evidence.getFile().exists());
    }
}
