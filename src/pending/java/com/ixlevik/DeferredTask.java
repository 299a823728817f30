/*
 * Wraps one of three deferred actions in a Runnable, chosen by the constructor used and held in
 * three untyped fields. Kind 0 passes an evidence file and a list to thumbnail generation. Kind 1
 * copies a list of periods and a playing period into another object's tracking state. Kind 2
 * forwards an IOException, along with two fields of a period identifier, to a call on the
 * callback's outer instance. run() casts the fields back to the types its constructor took, so the
 * constructors and switch cases must stay in step.
 */
package com.ixlevik;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.List;
import java.util.Objects;

import app.capture.Evidence;
import app.capture.ThumbnailUtils;
import r6.a1_2;
import r6.s0_2;

import xa.w0_2;

public final class DeferredTask implements Runnable {

    // Selects which of the three tasks run() performs
    public final int taskKind;
    public final Object owner;
    public final Object subject;
    public final Object extra;

    /**
     * Kind 0: owner is the manager, subject the evidence, and extra the list passed on with it.
     */
    public DeferredTask(EvidenceManager evidenceManager, Evidence evidence2, List list) {
        this.taskKind = 0;
        this.owner = evidenceManager;
        this.subject = evidence2;
        this.extra = list;
    }

    public DeferredTask(s0_2 host, xa.t_2.a_2 periodsBuilder, com.google.android.exoplayer2.source.j_2.a_2 playingPeriod) {
        this.taskKind = 1;
        this.owner = host;
        this.subject = periodsBuilder;
        this.extra = playingPeriod;
    }

    public DeferredTask(s7.e_2.c_2 callback, com.google.android.exoplayer2.source.j_2.a_2 periodId, IOException error) {
        this.taskKind = 2;
        this.owner = callback;
        this.subject = periodId;
        this.extra = error;
    }

    @Override
    public final void run() {
        switch (this.taskKind) {
            case 0:
                EvidenceManager manager = (EvidenceManager) this.owner;
                Evidence evidence2 = (Evidence) this.subject;
                List list = (List) this.extra;
                // getClass() throws a NullPointerException for a null manager before the evidence
                // is looked at.
                manager.getClass();
                // A null evidence ends the task quietly.
                if (evidence2 != null) {
                    evidence2.getFile();
                    // Only files larger than 1023 bytes are passed on
                    if (evidence2.getFile().length() > 1023) {
                        ThumbnailUtils.generate(evidence2, manager.thumbnailTarget, list);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                s0_2 host = (s0_2) this.owner;
                xa.t_2.a_2 periodsBuilder = (xa.t_2.a_2) this.subject;
                com.google.android.exoplayer2.source.j_2.a_2 playingPeriod = (com.google.android.exoplayer2.source.j_2.a_2) this.extra;
                s6.l0_2 collector = host.c;
                AbstractCollection periods = periodsBuilder.e();
                s6.l0_2.a_2 tracker = collector.r;
                a1_2 playerState = collector.u;
                // Both must be non-null, or the task throws before any state changes.
                Objects.requireNonNull(playerState);
                Objects.requireNonNull(tracker);
                tracker.b = xa.t_2.r(periods);
                // With an empty list, only the copied list is updated; the first-entry and
                // playing-period fields keep their earlier values.
                if (!periods.isEmpty()) {
                    tracker.e = (com.google.android.exoplayer2.source.j_2.a_2) ((w0_2) periods).get(0);
                    Objects.requireNonNull(playingPeriod);
                    tracker.f = playingPeriod;
                }
                // Derived only once; a value that is already present is reused.
                if (tracker.d == null) {
                    tracker.d = s6.l0_2.a_2.b(playerState, tracker.b, tracker.e, tracker.a);
                }
                tracker.d(playerState.g());
                return;
            default:
                s7.e_2.c_2 callback = (s7.e_2.c_2) this.owner;
                r7.i_2 periodId = (com.google.android.exoplayer2.source.j_2.a_2) this.subject;
                IOException error = (IOException) this.extra;
                s7.e_2 outer = callback.this$0;
                // Passes two fields of the period identifier together with the error.
                outer.z.a(outer, periodId.b, periodId.c, error);
                return;
        }
    }
}
