/*
 * View click handler for two screens, chosen by the constructor that set kind. For the settings
 * screen (kind 0) it opens the open-source license list. For the capture menu (kind 1 or any other
 * value) it turns the fragment's current upload status into an error dialog number.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.evidence.ui.CaptureMenuFragment;

import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.sdk.license.OSSLicenseListActivity;

public final class MultiViewClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0: {
        final Activity activity = (com.ixlevik.activity.SettingsActivity) this.owner;
        activity.startActivity(new Intent(activity, OSSLicenseListActivity.class));
      }
      break;
      default: {
        final CaptureMenuFragment fragment = (CaptureMenuFragment) this.owner;
        EvidenceContract.UploadStatus2 state = fragment.uploadStatus;
        // Mapping: waiting for login gives 4, internet 2, server connectivity 3, Wi-Fi 1. Any
        // other status, including null since == is used, shows no dialog.
        if (state == EvidenceContract.UploadStatus2.WAITING_LOGIN) {
          fragment.showErrorDialog(4);
        } else if (state == EvidenceContract.UploadStatus2.WAITING_INTERNET) {
          fragment.showErrorDialog(2);
        } else if (state == EvidenceContract.UploadStatus2.WAITING_SERVER_CONNECTIVITY) {
          fragment.showErrorDialog(3);
        } else if (state == EvidenceContract.UploadStatus2.WAITING_WIFI) {
          fragment.showErrorDialog(1);
        }
      }
      break;
    }
  }

  public final Object owner;
  public final int kind;

  public MultiViewClickListener(CaptureMenuFragment owner) {
    this.kind = 1;
    this.owner = owner;
  }

  public MultiViewClickListener(com.ixlevik.activity.SettingsActivity owner) {
    this.kind = 0;
    this.owner = owner;
  }
}
