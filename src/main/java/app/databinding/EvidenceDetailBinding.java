/*
 * Holds one reference to each view of the evidence detail screen, so callers reach them as fields
 * instead of by repeated lookups. The constructor takes all 23 views in field order and stores
 * them unchanged. Nothing here finds, inflates or checks a view, so which view ends up in which
 * field depends only on the order of the arguments the caller passes.
 */
package app.databinding;

import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixlevik.sdk.ui.components.CategoryFieldRow;

/**
 * The views of layout evidence_detail_fragment that EvidenceDetailFragment looks up.
 */
public final class EvidenceDetailBinding {
    public final LinearLayout root;
    public final TextView evidenceNoLocation;
    public final Button nextMapType;
    public final LinearLayout slideContainer;
    public final TextInputLayout titleRow;
    /**
     * A ViewStub is an empty placeholder until inflate() is called. After that the stub is removed
     * from its parent, so this field no longer refers to a view in the layout, and the inflated
     * view has to be taken from inflate()'s result.
     */
    public final ViewStub audioPlaybackStub;
    public final CategoryFieldRow categoryFieldRow;
    public final LinearLayout dateHeader;
    public final FrameLayout evidenceContainer;
    public final TextView evidenceDate;
    public final ImageView evidenceMap;
    public final FrameLayout evidenceMapContainer;
    public final ImageView evidencePreviewThumbnail;
    public final TextView evidenceTime;
    public final TextInputEditText evidenceTitleEdit;
    public final LinearLayout focusFix;
    public final TextInputEditText idEditText;
    public final TextInputLayout idFieldLayout;
    public final TextView loadingOverlay;
    public final LinearLayout locationFields;
    public final FrameLayout photoAndVideoContainer;
    public final ImageView playButton;
    public final MaterialButton saveAndUploadButton;

    /**
     * Parameters of the same type sit close together, such as titleRow and idFieldLayout, or
     * evidenceTitleEdit and idEditText. Swapping two of them still compiles and silently binds the
     * wrong view.
     */
    public EvidenceDetailBinding(LinearLayout root,
            TextView evidenceNoLocation,
            Button nextMapType,
            LinearLayout slideContainer,
            TextInputLayout titleRow,
            ViewStub audioPlaybackStub,
            CategoryFieldRow categoryFieldRow,
            LinearLayout dateHeader,
            FrameLayout evidenceContainer,
            TextView evidenceDate,
            ImageView evidenceMap,
            FrameLayout evidenceMapContainer,
            ImageView evidencePreviewThumbnail,
            TextView evidenceTime,
            TextInputEditText evidenceTitleEdit,
            LinearLayout focusFix,
            TextInputEditText idEditText,
            TextInputLayout idFieldLayout,
            TextView loadingOverlay,
            LinearLayout locationFields,
            FrameLayout photoAndVideoContainer,
            ImageView playButton,
            MaterialButton saveAndUploadButton) {
        this.root = root;
        this.evidenceNoLocation = evidenceNoLocation;
        this.nextMapType = nextMapType;
        this.slideContainer = slideContainer;
        this.titleRow = titleRow;
        this.audioPlaybackStub = audioPlaybackStub;
        this.categoryFieldRow = categoryFieldRow;
        this.dateHeader = dateHeader;
        this.evidenceContainer = evidenceContainer;
        this.evidenceDate = evidenceDate;
        this.evidenceMap = evidenceMap;
        this.evidenceMapContainer = evidenceMapContainer;
        this.evidencePreviewThumbnail = evidencePreviewThumbnail;
        this.evidenceTime = evidenceTime;
        this.evidenceTitleEdit = evidenceTitleEdit;
        this.focusFix = focusFix;
        this.idEditText = idEditText;
        this.idFieldLayout = idFieldLayout;
        this.loadingOverlay = loadingOverlay;
        this.locationFields = locationFields;
        this.photoAndVideoContainer = photoAndVideoContainer;
        this.playButton = playButton;
        this.saveAndUploadButton = saveAndUploadButton;
    }
}
