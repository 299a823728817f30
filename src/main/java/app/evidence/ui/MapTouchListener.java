/*
 * Opens the evidence location in a maps app when the map view is tapped. A touch down is consumed
 * so the matching up arrives, and the up builds a geo URI from the evidence's GPS marker. When no
 * app can handle that intent, the static map image is shown in the photo viewer instead.
 */
package app.evidence.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevik.activity.PhotoViewActivity;
import com.ixlevik.sdk.model.GpsMarker;

import java.util.Locale;

public final class MapTouchListener implements View.OnTouchListener {
    public final EvidenceDetailFragment fragment;

    public MapTouchListener(EvidenceDetailFragment evidenceDetailFragment) {
        this.fragment = evidenceDetailFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        EvidenceDetailFragment fragment = this.fragment;
        // Action 0 is ACTION_DOWN; returning true keeps the gesture so ACTION_UP (1) is delivered.
        if (motionEvent.getAction() == 0) {
            return true;
        }
        if (motionEvent.getAction() != 1) {
            return false;
        }
        Activity activity = fragment.getActivity();
        // With no activity, no evidence or no location, the tap does nothing.
        if (activity == null || fragment.evidence == null) {
            return false;
        }
        GpsMarker gpsMarker = fragment.evidence.location;
        if (gpsMarker == null) {
            return false;
        }
        // Locale.US forces a dot as the decimal mark; latitude 51.5 and longitude -0.12 give
        // geo:51.500000,-0.120000.
        Uri parse = Uri.parse(String.format(Locale.US, "geo:%f,%f", new Object[]{Double.valueOf(gpsMarker.getLatitude()), Double.valueOf(gpsMarker.getLongitude())}));
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        intent.setPackage("com.google.android.apps.maps");
        // resolveActivity returns null when no installed app matches the intent with its package
        // set.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivity(intent);
        } else {
            // No maps app available: show the static map image instead
            Uri staticMapUri = fragment.mapController.currentUri;
            Intent intent2 = new Intent(fragment.getActivity(), PhotoViewActivity.class);
            intent2.setDataAndType(staticMapUri, "image/*");
            fragment.startActivity(intent2);
        }
        // Even a handled tap returns false after ACTION_UP.
        return false;
    }
}
