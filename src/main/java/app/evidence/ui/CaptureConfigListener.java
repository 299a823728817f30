/*
 * Makes an evidence detail fragment redraw itself by calling refreshView each time the mobile
 * configuration manager reports an update.
 */
package app.evidence.ui;

import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.model.config.MobileConfig;

public final class CaptureConfigListener implements MobileConfigManager.ConfigListener {
    public final EvidenceDetailFragment fragment;

    public CaptureConfigListener(EvidenceDetailFragment evidenceDetailFragment) {
        this.fragment = evidenceDetailFragment;
    }

    @Override
    public final void onConfigUpdated(MobileConfig mobileConfig) {
        EvidenceDetailFragment fragment = this.fragment;
        CaptureConfig captureConfig = (CaptureConfig) mobileConfig;
        // Nothing from the new config is passed on; the fragment rebuilds its view from its own
        // state.
        fragment.refreshView();
    }
}
