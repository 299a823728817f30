package app.history;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.ixlevik.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The import picker's grid of MediaStore images and videos (columns DATA, _ID, MEDIA_TYPE). A tap
 * checks or unchecks a cell; the checked items are kept as content URI strings.
 */
public class MediaPickerAdapter extends CursorAdapter {

    /**
     * Told whenever the checked items change.
     */
    public interface SelectionListener {
        void updateSelectionTitle();
    }

    public final Set<String> selectionUris;
    public final SelectionListener listener;
    /**
     * Width and height of a cell in pixels; 0 until the grid is measured.
     */
    public int columnWidth;

    public MediaPickerAdapter(Context context, Cursor cursor, HashSet<String> priorSelections,
            SelectionListener listener) {
        super(context, cursor, 0);
        this.selectionUris = priorSelections != null ? priorSelections : new HashSet<String>();
        this.listener = listener;
    }

    /**
     * The content URI of the cursor's current row, in the images or the videos collection.
     */
    public static Uri contentUriOf(Cursor c) {
        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
        int mediaType = c.getInt(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
        Uri collection = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(collection, id);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.media_picker_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        if (columnWidth > 0) {
            view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }
        final String uri = contentUriOf(c).toString();
        String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

        ImageView image = view.findViewById(R.id.media_picker_image);
        if (path != null) {
            Glide.with(context).load(new File(path)).centerCrop().into(image);
        } else {
            image.setImageDrawable(null);
        }

        final CheckBox check = view.findViewById(R.id.media_picker_check);
        check.setChecked(selectionUris.contains(uri));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionUris.remove(uri)) {
                    selectionUris.add(uri);
                }
                check.setChecked(selectionUris.contains(uri));
                listener.updateSelectionTitle();
            }
        });
    }
}
