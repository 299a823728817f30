/*
 * Tracks the device's location for tagging. It returns a fix on demand and asks for fresh fixes
 * from the fused location API through a GoogleApiClient. getLocation() tries the cached
 * lastLocation first, then the fused last location, then the platform's GPS and network last-known
 * fixes, and accepts only fixes under five minutes old. requestLocationUpdates() connects the
 * client if needed, and onConnected() calls it again to make one high-accuracy request;
 * onLocationChanged() stores the fix, hands it to the EvidenceManager and stops updates. A
 * handler-posted timeout gives up after five timeouts, and requestsPendingResult and
 * connectionCount decide when disconnect() really closes the client.
 */
package com.ixlevik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixlevik.sdk.ApplicationSettings;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationTracker implements GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleApiClient.ConnectionCallbacks {

    public final ApplicationSettings mSettings;
    public GoogleApiClient apiClient;
    public final Context mContext;
    public LocationRequest mLocationRequest;
    /**
     * Most recent fix: onLocationChanged() sets it, and getLocation() overwrites it with its own
     * result, including null.
     */
    public Location lastLocation;
    public final Logger log = LoggerFactory.getLogger("EvidenceLocationManager");
    /**
     * The no-argument Handler binds to the looper of the thread that builds this tracker, so
     * timeouts run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Counts requests still waiting for a fix: requestLocationUpdates() makes a new request only
     * at 0, and disconnect() closes the client only at 0.
     */
    public int requestsPendingResult = 0;
    /**
     * disconnect() lowers this and keeps it at 0 or more; onLocationChanged() and the timeout call
     * disconnect() only when it is 0 or less.
     */
    public int connectionCount = 0;
    /**
     * Timeouts in a row since the last fix; onLocationChanged() resets it.
     */
    public int timeoutCount;
    public LocationManager manager;

    public LocationTracker(Context mContext, ApplicationSettings mSettings, EvidenceManager mQueue) {
        this.mContext = mContext;
        this.mSettings = mSettings;
        manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // The client is built on the main looper with the location API; it is connected later by
        // requestLocationUpdates().
        this.apiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        this.markerQueue = mQueue;
    }

    /**
     * True only when the permission is currently granted to this context.
     */
    public final boolean isPermitted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Disconnects the GoogleApiClient, but only while no location request is
     * waiting for its result.
     */
    public void disconnect() {
        log.debug("disconnect()");
        // The count drops, and stops at 0, even when a pending request keeps the client connected.
        connectionCount = Math.max(connectionCount - 1, 0);
        // While a request is pending, the client stays up so the fix can still reach
        // onLocationChanged().
        if (requestsPendingResult < 1) {
            if (apiClient.isConnected() || apiClient.isConnecting()) {
                log.debug("disconnected");
                apiClient.disconnect();
            }
        }
    }

    public final EvidenceManager markerQueue;

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // Both fine and coarse permission are needed; if either is missing, null comes back and
        // lastLocation is left as it was.
        if (!isPermitted(android.Manifest.permission.ACCESS_FINE_LOCATION) || !isPermitted(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            log.warn("No permissions granted for location");
            return null;
        }

        Location oldGoogle = lastLocation;
        Location google = null;
        // A cached fix 200,000 ms old is returned as it is; one 400,000 ms old falls through to
        // the fused lookup.
        if (isLocationFresh(oldGoogle)) {
            google = oldGoogle;
        }

        if (google == null) {
            log.debug("location invalid because: {}", describeLocationAge(oldGoogle));

            Location lastUpdatedLocation = oldGoogle;
            // The fused lookup needs a connected client; otherwise lastUpdatedLocation stays the
            // stale cached fix and serves only the log message.
            if (apiClient != null && apiClient.isConnected()) {
                try {
                    lastUpdatedLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                } catch (Exception ignore) {
                    // A failing lookup counts as having no fix.
                    lastUpdatedLocation = null;
                }
                Location gmsLocation = null;
                if (isLocationFresh(lastUpdatedLocation)) {
                    gmsLocation = lastUpdatedLocation;
                }

                google = gmsLocation;
            }
            if (google == null) {
                log.debug("location invalid because: {}", describeLocationAge(lastUpdatedLocation));
                // Fall back to the platform's last known GPS or network fix
                Location systemLocation = null;
                if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager systemService = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                    // GPS is tried before network; the first one whose fix is under 300,000 ms old
                    // by wall-clock time wins, so network is not read when GPS has a recent fix.
                    for (String provider : new String[] {"gps", "network"}) {
                        Location lastKnownLocation = systemService.getLastKnownLocation(provider);
                        if (lastKnownLocation != null
                                && System.currentTimeMillis() - lastKnownLocation.getTime() < 300000) {
                            systemLocation = lastKnownLocation;
                            break;
                        }
                    }
                }
                // The chosen fix is checked again by elapsed-realtime age, so both clocks must put
                // it within five minutes.
                if (isLocationFresh(systemLocation)) {
                    google = systemLocation;
                }
            }
        }

        // The result replaces the cache even when null, so a stale fix is not offered again.
        lastLocation = google;
        return google;
    }

    public final boolean isLocationFresh(Location location) {
        // 300000 ms is five minutes; a null location is never fresh.
        return location != null && locationAgeMillis(location) < 300000L;
    }

    /**
     * The age comes from the monotonic elapsed-realtime clock, so wall-clock changes don't affect
     * it; nanoseconds divided by 1,000,000 give milliseconds, and a null location counts as 0 and
     * gives the time since boot.
     */
    public final long locationAgeMillis(Location location) {
        long l = 0;
        if (location != null) {
            l = location.getElapsedRealtimeNanos();
        }
        long now = SystemClock.elapsedRealtimeNanos();
        return (now - l) / 1000000;
    }

    public final String describeLocationAge(Location l) {
        return l == null ? "it was null" : "too old, delta: " + locationAgeMillis(l) + " ms";
    }

    @Override
    public void onConnected(Bundle bundle) {
        // requestLocationUpdates() started the connection; now that the client is connected, the
        // same method makes the actual request.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // nothing is needed
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log.warn("onConnectionFailed()");
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        log.debug("requestLocationUpdate()");
        // With automatic tagging off, no request is made, and a connected client is disconnected.
        if (!mSettings.isAutoGpsTagging()) {
            log.debug("not getting location update, user has disabled automatic location tracking.");
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
            return;
        }

        if (apiClient.isConnected()) {
            if (!isPermitted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                log.warn("No permissions granted for location");
                return;
            }

            // Only one request is active at a time; calls made while one is pending do nothing.
            if (requestsPendingResult == 0) {
                log.debug("Creating new location request");
                mLocationRequest = new LocationRequest();

                mLocationRequest.setWaitForAccurateLocation(true);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(5000L);
                // Listener-based updates are delivered on the calling thread's looper, so a thread
                // without one fails here with a NullPointerException.
                Preconditions.checkNotNull(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);

                requestsPendingResult++;
                // Time the request out after 10s; the timeout runnable retries it
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 10000L);
            }
        } else {
            // connect() is skipped while a connection is in progress, so repeated calls start only
            // one.
            if (!apiClient.isConnecting()) {
                log.debug("GoogleApiClient::connect()");
                apiClient.connect();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        long locationTime = locationAgeMillis(location);
        log.debug("Location updated, time delta from now is {}", locationTime);
        // The fix cancels the pending timeout, so it isn't counted as a failure.
        handler.removeCallbacks(timeoutRunnable);
        lastLocation = location;

        // Give recently started events this location
        markerQueue.setStartLocation(location);

        long locationTimeUtc = location.getTime();
        // Cleared before disconnect() so that disconnect() may close the client.
        requestsPendingResult = 0;
        timeoutCount = 0;
        if (apiClient.isConnected()) {
            // Stop location updates now that a fix has arrived
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            if (connectionCount <= 0) {
                disconnect();
            }
        }
    }

    /**
     * Each 10 s timeout raises the count: timeouts 1 to 4 post a PlayerDispatchTask, and the 5th
     * removes updates and may disconnect, so at most five attempts run until a fix resets the
     * count.
     */
    public Runnable timeoutRunnable = new TimeoutTask(this) {
        @Override
        public void run() {
            timeoutCount++;
            log.debug("Location request timed out {} times", timeoutCount);
            if (timeoutCount < 5) {
                // Reset so that the next requestLocationUpdates() call isn't blocked by the
                // expired request.
                requestsPendingResult = 0;
                handler.post(new PlayerDispatchTask(this));
            } else {
                requestsPendingResult = 0;
                if (apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationTracker.this);
                }
                if (connectionCount <= 0) {
                    disconnect();
                }
            }
        }
    };
}
