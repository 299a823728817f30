/*
 * Runs one of three deferred actions, picked by the constructor used and stored in kind, with the
 * object in target. Kind 1 calls z() on its target. Kind 2 waits until every entry of s has a
 * non-null Format from t(), then builds a TrackGroup list from them once, stores it in x and
 * passes the target to w.i(). Kind 0 resumes an UploadHandler only while its state is still
 * Awaiting.
 */
package app.evidence.di;

import com.tellevel.mobile.evidence_uploader.internal.JesterState;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Objects;

import lists.ReadOnlyList;

public final class MediaActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MediaActionRunnable(com.google.android.exoplayer2.source.o_2 provisioningClient) {
        this.kind = 1;
        this.target = provisioningClient;
    }

    public MediaActionRunnable(com.google.android.exoplayer2.source.rtsp.f_2 fixedState) {
        this.kind = 2;
        this.target = fixedState;
    }

    public MediaActionRunnable(UploadHandler uploadHandler) {
        this.kind = 0;
        this.target = uploadHandler;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 1: {
                com.google.android.exoplayer2.source.o_2 period = (com.google.android.exoplayer2.source.o_2) this.target;
                period.z();
                break;
            }
            case 2: {
                com.google.android.exoplayer2.source.rtsp.f_2 period = (com.google.android.exoplayer2.source.rtsp.f_2) this.target;
                // E is set below once the groups are built, so kind 2 does that work at most once
                // per target, however often it runs.
                if (period.D || period.E)
                    return;

                // wait until every track knows its format
                for (int i = 0; i < period.s.size(); i++) {
                    com.google.android.exoplayer2.source.rtsp.f_2.e_2 track = period.s.get(i);
                    com.google.android.exoplayer2.source.r_2 s = track.c;

                    if (s.t() == null) {
                        return;
                    }
                }
                period.E = true;
                ReadOnlyList trackGroups = ReadOnlyList.copyOf(period.s);
                ReadOnlyList.Builder builder = new ReadOnlyList.Builder<>();
                for (int i = 0; i < trackGroups.size(); i++) {
                    com.google.android.exoplayer2.source.rtsp.f_2.e_2 track = (com.google.android.exoplayer2.source.rtsp.f_2.e_2) trackGroups.get(i);
                    com.google.android.exoplayer2.source.r_2 s = track.c;
                    Format format = s.t();
                    // The Formats were all checked non-null above; requireNonNull throws
                    // NullPointerException if one has become null since.
                    Objects.requireNonNull(format);
                    builder.add(new TrackGroup(format));
                }
                period.x = builder.build();
                com.google.android.exoplayer2.source.i_2.a_2 listener = period.w;
                Objects.requireNonNull(listener);
                listener.i(period);

                break;
            }
            case 0: {
                UploadHandler uploadHandler = (UploadHandler) this.target;
                // instanceof is tested first, so Thread.interrupted(), which also clears the
                // interrupt flag, is called only in the Awaiting state. An interrupted thread
                // skips resume3().
                if (uploadHandler.state.uploadState instanceof JesterState.Awaiting && !Thread.interrupted()) {
                    uploadHandler.resume3();
                }
                break;
            }
        }

    }
}
