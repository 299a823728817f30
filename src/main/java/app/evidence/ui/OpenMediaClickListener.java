/*
 * Opens the evidence media shown on the detail screen when its preview is clicked, unless the
 * fragment is in edit mode. Video evidence starts the video player by evidence id, from the start
 * and playing at once, with the thumbnail's aspect ratio when known. Any other media type opens
 * the given file in the photo viewer with the evidence's content type.
 */
package app.evidence.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.ixlevik.activity.PhotoViewActivity;
import com.ixlevik.activity.VideoViewActivity;

import java.io.File;

import app.capture.Evidence;

public final class OpenMediaClickListener implements View.OnClickListener {
    public final EvidenceDetailFragment fragment;
    public final File file;

    public OpenMediaClickListener(EvidenceDetailFragment evidenceDetailFragment, File file) {
        this.fragment = evidenceDetailFragment;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        EvidenceDetailFragment evidenceDetailFragment = this.fragment;
        File file = this.file;
        // In edit mode the click is ignored.
        if (!evidenceDetailFragment.editMode) {
            if (evidenceDetailFragment.evidence.mediaType == Evidence.MediaType.VIDEO) {
                Context requireContext = evidenceDetailFragment.requireContext();
                long id = evidenceDetailFragment.evidenceId;
                Drawable thumbnail = evidenceDetailFragment.binding.evidencePreviewThumbnail.getDrawable();
                // Width over height of the thumbnail, e.g. 1920 by 1080 gives about 1.78; a
                // missing drawable or a height of 0 gives null.
                Number number = thumbnail != null && thumbnail.getIntrinsicHeight() > 0
                        ? (float) thumbnail.getIntrinsicWidth() / thumbnail.getIntrinsicHeight() : null;
                Intent intent = new Intent(requireContext, VideoViewActivity.class);
                intent.putExtra("EXTRA_EVIDENCE_ID", id);
                intent.putExtra("EXTRA_MEDIA_POSITION_MS", 0);
                intent.putExtra("EXTRA_PLAY_WHEN_READY", true);
                // The aspect ratio extra (the preview thumbnail's width over height) is added only
                // when a thumbnail is shown. Otherwise the intent carries no such extra.
                if (number != null) {
                    intent.putExtra("EXTRA_ASPECT_RATIO", number.floatValue());
                }
                // The player is started for a result, returned under request code 10000.
                evidenceDetailFragment.startActivityForResult(intent, 10000);
            } else {
                // Every non-video type, not only photos, goes to the photo viewer with a file URI.
                Uri fromFile = Uri.fromFile(file);
                Intent intent2 = new Intent(evidenceDetailFragment.getActivity(), PhotoViewActivity.class);
                intent2.setDataAndType(fromFile, evidenceDetailFragment.evidence.contentType);
                evidenceDetailFragment.startActivity(intent2);
            }
        }
    }
}
