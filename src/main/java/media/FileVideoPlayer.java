package media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;

import media.exo.ExoVideoPlayer;

/**
 * Plays one local video file. The evidence's recorded duration stands until the media reports
 * its own.
 */
public class FileVideoPlayer extends ExoVideoPlayer {
    public final Uri uri;
    public final int durationMs;

    public FileVideoPlayer(Context context, Uri uri, int durationMs) {
        super(context, MediaItem.fromUri(uri));
        this.uri = uri;
        this.durationMs = durationMs;
    }

    @Override
    public int getDuration() {
        int duration = super.getDuration();
        return duration > 0 ? duration : durationMs;
    }
}
