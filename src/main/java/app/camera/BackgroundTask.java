/*
 * Wraps one of four small jobs in a Runnable so it can be run later. The constructor used fixes
 * the kind, and run casts the target to the matching type and does that single job. Kind 0 hides
 * the focus marker, kind 1 resumes uploads when connected and authenticated, kind 2 queues pending
 * auto uploads and reports how many were reviewed, and kind 3 starts a media codec.
 */
package app.camera;

import android.media.MediaCodec;
import android.text.TextUtils;

import com.tellevel.android.mobile_camera.BoxAutoFocusMarker;
import com.ixlevik.CaptureApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import analytics.AnalyticsProperty;
import app.capture.Evidence;
import upload.UploadManager;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        // A kind outside 0 to 3 does nothing; the constructors only ever set those four.
        switch (this.kind) {
            case 0:
                BoxAutoFocusMarker.hideFocusView((BoxAutoFocusMarker) this.target);
                return;
            case 1: {
                final UploadManager uploadManager_ = (UploadManager) this.target;
                final int noFlags_ = UploadManager.NO_FLAGS;
                uploadManager_.proceedIfConnectedAndAuthenticated();
                return;
            }
            case 2: {
                final CaptureApplication captureApplication_ = (CaptureApplication) this.target;
                int unusedZero_ = CaptureApplication.UNUSED_ZERO;
                captureApplication_.logger.debug("executorService::runAutoUploads");
                ArrayList<Evidence> newEvidence_ = (ArrayList) captureApplication_.networkClient.getPendingAutoUploads();
                // With no pending evidence, nothing is queued and no analytics event is sent.
                if (!newEvidence_.isEmpty()) {
                    // Content ids are copied in list order so the whole batch is queued in a
                    // single call.
                    long[] ids_ = new long[newEvidence_.size()];
                    for (int counter_ = 0; counter_ < newEvidence_.size(); counter_++) {
                        ids_[counter_] = newEvidence_.get(counter_).contentId;
                    }
                    captureApplication_.uploadEvents.queue(ids_);
                    Iterator<Evidence> iterator_ = newEvidence_.iterator();
                    int evidenceReviewCount_ = 0;
                    while (iterator_.hasNext()) {
                        Evidence evidence_ = iterator_.next();
                        // Evidence counts as reviewed once its title, case id or categories were changed
                        boolean isMetaDataModified_ = true;
                        // The title counts as unchanged only when it equals the title built from
                        // the media type and capture time. For example, three items where only one
                        // has a case id give 1 reviewed and 2 not reviewed.
                        if (captureApplication_.networkClient.buildTitle(evidence_.mediaType, evidence_.dateCaptured.getTime()).equals(evidence_.title)
                                && TextUtils.isEmpty(evidence_.caseId) && evidence_.getCategories().isEmpty()) {
                            isMetaDataModified_ = false;
                        }
                        if (isMetaDataModified_) {
                            evidenceReviewCount_++;
                        }
                    }
                    // The not-reviewed count is the batch size minus the reviewed count, so the
                    // two properties always add up to the number of queued items.
                    List pList_ = Arrays.asList(new AnalyticsProperty[]{new AnalyticsProperty("Automatic Upload Evidence Reviewed", evidenceReviewCount_),
                            new AnalyticsProperty("Not Reviewed", newEvidence_.size() - evidenceReviewCount_)});
                    captureApplication_.analytics.track("Automatic Upload Queued", pList_);
                    return;
                }
                return;
            }
            case 3: {
                final MediaCodec mediaCodec_ = (MediaCodec) this.target;
                mediaCodec_.start();
                return;
            }
        }
    }

    public BackgroundTask(MediaCodec target) {
        this.kind = 3;
        this.target = target;
    }

    public BackgroundTask(BoxAutoFocusMarker target) {
        this.kind = 0;
        this.target = target;
    }

    public BackgroundTask(CaptureApplication target) {
        this.kind = 2;
        this.target = target;
    }

    public BackgroundTask(UploadManager target) {
        this.kind = 1;
        this.target = target;
    }
}
