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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import x8.c1_2;

/**
 * Tracks device location for evidence markers. It caches the last fix and reuses it while it is
 * under 300000 ms (5 minutes) old. It receives connection, failure and location callbacks through
 * the interfaces it implements.
 */
public class LocationTracker implements w8.e_2.b_2, n9.b_2, w8.e_2.a_2 {

    public final ApplicationSettings mSettings;
    public w8.e_2 apiClient;
    public final Context mContext;
    public LocationRequest mLocationRequest;
    public Location lastLocation;
    public final ki.b_2 log = ki.c_2.c("EvidenceLocationManager");
    public Handler handler = new Handler();
    /**
     * Number of location requests still waiting for a fix. While it is 1 or more, disconnect()
     * leaves the client connected. A fix or a timeout resets it to 0.
     */
    public int requestsPendingResult = 0;
    /**
     * Never drops below 0 (see disconnect()). A fix or a final timeout disconnects only when it is
     * 0 or less.
     */
    public int connectionCount = 0;
    /**
     * Consecutive timeouts since the last fix. It is reset to 0 in onLocationChanged.
     */
    public int timeoutCount;
    public LocationManager manager;

    /**
     * Builds the API client on the main looper and registers this tracker as its listener. The
     * client is only built and registered here, not connected.
     */
    public LocationTracker(Context mContext, ApplicationSettings mSettings, EvidenceManager mQueue) {
        this.mContext = mContext;
        this.mSettings = mSettings;
        manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        HashSet othersScopes = new HashSet();
        HashSet scopes = new HashSet();
        o.a_2 mOptionsBuilder = new o.a_2<>();
        Map validOptions = new o.a_2<>();
        v8.c_2 mActionBuilder = v8.c_2.d;
        w8.a_2.a_3<s9.a_2, r9.a_2> mLooper = r9.c_2.a;
        ArrayList<w8.e_2.a_2> mConnectionCallbacks = new ArrayList<>();
        ArrayList<w8.e_2.b_2> mFactory = new ArrayList<>();
        Looper looper1 = mContext.getMainLooper();
        String packageName = mContext.getPackageName();
        String className = mContext.getClass().getName();
        w8.a_2 locationApi = n9.c_2.a;
        Preconditions.checkNotNull(locationApi, "Api must not be null");
        validOptions.put(locationApi, null);
        Preconditions.checkNotNull(locationApi.a, "Base client builder must not be null");
        List implied = Collections.emptyList();
        othersScopes.addAll(implied);
        scopes.addAll(implied);
        Preconditions.checkNotNull(this, "Listener must not be null");
        // The same instance is registered in both listener lists, so all callback kinds reach this
        // tracker.
        mConnectionCallbacks.add(this);
        Preconditions.checkNotNull(this, "Listener must not be null");
        mFactory.add(this);
        boolean sign_in_api_available = !validOptions.isEmpty();
        Preconditions.checkArgument(sign_in_api_available, "must call addApi() to add at least one API");
        r9.a_2 options=r9.a_2.b;
        if (validOptions.containsKey(r9.c_2.b)) {
            r9.a_2 clientBuilderBase = (r9.a_2) validOptions.get(r9.c_2.b);
            if (clientBuilderBase != null) {
                options = clientBuilderBase;
            } else {
                options = null;
            }
        }
        y8.b_2 settings = new y8.b_2(null, scopes, mOptionsBuilder, 0, null, packageName, className, options);
        Map otherApis = settings.d;
        o.a_2 clientBuilder = new o.a_2<>();
        o.a_2 availabilityException = new o.a_2<>();
        ArrayList<c1_2> heldApis = new ArrayList<>();
        w8.a_2 apiOptions = null;

        // Builds one client per added API. At most one API whose client reports c() may be
        // present; a second one throws IllegalStateException.
        for (w8.a_2 apiOption : (Set<w8.a_2>) validOptions.keySet()) {
            Object obj = validOptions.get(apiOption);
            boolean requiresOptions;
            if (otherApis.get(apiOption) != null) {
                requiresOptions = true;
            } else {
                requiresOptions = false;
            }

            clientBuilder.put(apiOption, Boolean.valueOf(requiresOptions));
            c1_2 api = new c1_2(apiOption, requiresOptions);

            heldApis.add(api);
            w8.a_2.a_3 buildSettings = apiOption.a;
            Objects.requireNonNull(buildSettings, "null reference");
            w8.a_2.f_2 client1 = buildSettings.a(mContext, looper1, settings, obj, api, api);

            availabilityException.put(apiOption.b, client1);

            if (client1.c()) {
                if (apiOptions != null) {
                    String b = apiOption.c;
                    String concat1 = apiOptions.c;
                    throw new IllegalStateException(StringConcat.concatParts(StringLengths.sumLength(concat1, StringLengths.sumLength(b, 21)), b, " cannot be used with ", concat1));
                }
                apiOptions = apiOption;
            }
        }

        // When such an API is present, the requested scopes must equal the implied ones. Both are
        // empty here, so the check passes.
        if (apiOptions != null) {
            boolean equal = scopes.equals(othersScopes);
            Object[] formatArgs = new Object[1];
            String sumLength = apiOptions.c;
            formatArgs[0] = sumLength;
            if (!equal) {
                throw new IllegalStateException(String.format("Must not set scopes in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead.", formatArgs));
            }
        }
        x8.z_2 googleApiClient = new x8.z_2(mContext, new ReentrantLock(), looper1, settings, mActionBuilder, mLooper, clientBuilder, mConnectionCallbacks, mFactory, availabilityException, -1, x8.z_2.n(availabilityException.values(), true), heldApis);
        Set clients = w8.e_2.a;
        // The client set is shared, so it is modified only while holding its monitor.
        synchronized (clients) {
            clients.add(googleApiClient);
        }
        this.apiClient = googleApiClient;

        this.markerQueue = mQueue;
    }

    public final boolean isPermitted(String permission) {
        return z.b_2.a(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Disconnects the GoogleApiClient, but only while no location request is
     * waiting for its result.
     */
    public void disconnect() {
        log.x("disconnect()");
        // Floors at 0, so extra disconnect() calls cannot make the count negative.
        connectionCount = Math.max(connectionCount - 1, 0);
        // Keeps the client connected while a request awaits its fix. onLocationChanged resets the
        // count first and then calls this again.
        if (requestsPendingResult < 1) {
            if (apiClient.j() || apiClient.k()) {
                log.x("disconnected");
                apiClient.d();
            }
        }
    }

    public final EvidenceManager markerQueue;

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // Both fine and coarse permission are required. Missing either returns null and leaves the
        // cache untouched.
        if (!isPermitted(android.Manifest.permission.ACCESS_FINE_LOCATION) || !isPermitted(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            log.o("No permissions granted for location");
            return null;
        }

        Location oldGoogle = lastLocation;
        Location google = null;
        if (isLocationFresh(oldGoogle)) {
            google = oldGoogle;
        }

        if (google == null) {
            log.b("location invalid because: {}", describeLocationAge(oldGoogle));

            // If the client is not connected, the stale cached fix is kept only to describe its
            // age in the log.
            Location lastUpdatedLocation = oldGoogle;
            if (apiClient != null && apiClient.j()) {
                n9.a_2 fusedApi = n9.c_2.b;
                w8.e_2 client = apiClient;
                if (fusedApi == null) {
                    throw null;
                }
                w8.a_2<w8.a_2.d_2.c_2> locationApi = n9.c_2.a;

                Preconditions.checkArgument(client != null, "GoogleApiClient parameter is required.");
                k9.n_2 locationClient = client.g(n9.c_2.c);
                Preconditions.checkState(locationClient != null, "GoogleApiClient is not configured to use the LocationServices.API Api. Pass this" +
                        "into GoogleApiClient.Builder#addApi() to use this feature.");
                Context clientContext = client.h();

                // Attribution tags are only available from API 30
                String attributionTag = null;
                if (Build.VERSION.SDK_INT >= 30 && clientContext != null) {
                    try {
                        attributionTag = (String) Context.class.getMethod("getAttributionTag").invoke(clientContext);
                    } catch (NoSuchMethodException e) {
                    } catch (IllegalAccessException ignored) {
                    /* swallow, keep attribution tag null */
                    } catch (InvocationTargetException ignored) {
                    /* swallow, keep attribution tag null */
                    }
                }

                try {
                    // Any exception from the client counts as no fix, and the platform fallback
                    // runs next.
                    lastUpdatedLocation = locationClient.M(attributionTag);
                } catch (Exception ignore) {
                    lastUpdatedLocation = null;
                }
                Location gmsLocation = null;
                if (isLocationFresh(lastUpdatedLocation)) {
                    gmsLocation = lastUpdatedLocation;
                }

                google = gmsLocation;
            }
            if (google == null) {
                log.b("location invalid because: {}", describeLocationAge(lastUpdatedLocation));
                // Fall back to the platform's last known GPS or network fix
                Location systemLocation = null;
                // Platform fallback needs fine permission. "gps" is tried before "network", and
                // the first fix under 5 minutes old wins.
                if (z.b_2.a(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager systemService = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                    for (String provider : new String[] {"gps", "network"}) {
                        Location lastKnownLocation = systemService.getLastKnownLocation(provider);
                        if (lastKnownLocation != null
                                && System.currentTimeMillis() - lastKnownLocation.getTime() < 300000) {
                            systemLocation = lastKnownLocation;
                            break;
                        }
                    }
                }
                if (isLocationFresh(systemLocation)) {
                    google = systemLocation;
                }
            }
        }

        // The cache is overwritten even with null, so a stale fix is not reused on the next call.
        lastLocation = google;
        return google;
    }

    public final boolean isLocationFresh(Location location) {
        return location != null && locationAgeMillis(location) < 300000L;
    }

    /**
     * Age in ms from elapsed-realtime nanos. For example, a gap of 2000000000 ns gives 2000 ms. A
     * null location is treated as timestamp 0, giving the time since boot.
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
    public void l(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void d(int i) {
        // nothing is needed
    }

    @Override
    public void g(ConnectionResult connectionResult) {
        log.i("onConnectionFailed()");
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        log.x("requestLocationUpdate()");
        // With automatic tagging off, no request is made, and a connected client is passed to d().
        if (!mSettings.isAutoGpsTagging()) {
            log.x("not getting location update, user has disabled automatic location tracking.");
            if (apiClient.j()) {
                apiClient.d();
            }
            return;
        }

        if (apiClient.j()) {
            if (!isPermitted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                log.o("No permissions granted for location");
                return;
            }

            // Only one request is outstanding at a time; calls made while one is pending do
            // nothing.
            if (requestsPendingResult == 0) {
                log.x("Creating new location request");
                mLocationRequest = new LocationRequest();

                mLocationRequest.w = true;
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // High accuracy with a 5000 ms interval. Updates are removed again once the first
                // fix arrives in onLocationChanged.
                mLocationRequest.setInterval(5000L);
                n9.a_2 fusedApi = n9.c_2.b;
                w8.e_2 availabilityExceptionManager = apiClient;
                LocationRequest googleFusedLocationService = mLocationRequest;
                if (fusedApi == null) {
                    throw null;
                }
                // Must run on a thread with a prepared Looper, otherwise checkNotNull throws.
                Preconditions.checkNotNull(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
                availabilityExceptionManager.f(new k9.y_2(availabilityExceptionManager, googleFusedLocationService, this));

                // Counted before the timeout is posted. Removing the old callback first keeps at
                // most one timeout pending.
                requestsPendingResult++;
                // Time the request out after 10s; the timeout runnable retries it
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 10000L);
            }
        } else {
            if (!apiClient.k()) {
                log.x("GoogleApiClient::connect()");
                apiClient.d();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        long locationTime = locationAgeMillis(location);
        log.A("Location updated, time delta from now is {}", locationTime);
        // Cancels the pending timeout so it cannot retry after a fix has arrived.
        handler.removeCallbacks(timeoutRunnable);
        lastLocation = location;

        // Give recently started events this location
        markerQueue.setStartLocation(location);

        long locationTimeUtc = location.getTime();
        // Clears the pending count so the disconnect() below is not blocked.
        requestsPendingResult = 0;
        timeoutCount = 0;
        if (apiClient.j()) {
            // Stop location updates now that a fix has arrived
            apiClient.f(new k9.z_2(apiClient, this));
            if (connectionCount <= 0) {
                disconnect();
            }
        }
    }

    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutCount++;
            log.A("Location request timed out {} times", timeoutCount);
            // Retries on the first 4 timeouts; from the 5th one on it stops retrying.
            if (timeoutCount < 5) {
                requestsPendingResult = 0;
                handler.post(new PlayerDispatchTask(this));
            } else {
                if (connectionCount <= 0) {
                    disconnect();
                }
            }
        }
    };
}
