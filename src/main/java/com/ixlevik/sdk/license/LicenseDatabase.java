/*
 * Holds the state shared by the open-source license screens. This includes the license list, a
 * small cache of license texts, the asset source, a single background executor and a handler bound
 * to the main looper. Loader runnables run on the executor and read assets. They then post
 * delivery runnables through the handler so that views are touched only on the main thread.
 */
package com.ixlevik.sdk.license;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.collection.LruCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oss.LicenseEntry;

public class LicenseDatabase {
    /** Receives the loaded license list. */
    public interface LicenseListCallback {
    }

    /** Receives the loaded text of a license. */
    public interface LicenseTextCallback {
    }

    public final Logger logger = LoggerFactory.getLogger("LicenseDatabase");
    /**
     * Keeps at most five license texts; the least recently used entry is evicted when a sixth is
     * added.
     */
    public final LruCache<String, String> textCache = new LruCache<>(5);
    public final List<LicenseEntry> licenses = new ArrayList<>();
    /**
     * One worker thread runs the loaders one at a time in submit order, which is what keeps access
     * to the unsynchronized licenses list serial.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AssetManager assets;
    public final Handler handler;

    public LicenseDatabase(AssetManager assets) {
        this.assets = assets;
        handler = new Handler(Looper.getMainLooper());
    }
}
