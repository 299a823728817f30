package com.ixlevik.sdk.config;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixlevik.sdk.model.config.MobileConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import androidx.core.util.AtomicFile;

import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Manages the mobile config file.  The config file is cached in the local
 * filesystem.  When the app resumes, an update is requested at most every
 * five minutes, and the new config is stored locally for retrieval next time.
 */
public abstract class MobileConfigManager<C extends MobileConfig> implements LifecycleObserver {
    /**
     * 5 minutes is 300000 ms.
     */
    public static final long UPDATE_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);

    public interface ConfigListener<C extends MobileConfig> {
        void onConfigUpdated(C config);
    }

    public final Logger logger = LoggerFactory.getLogger("MobileConfigManager");
    public final File filesDir;
    public final Gson serializer;
    public final Set<ConfigListener<C>> listeners = new HashSet<>();
    public final Class<C> configClass;
    /**
     * Cleared by MobileConfigFetchCallback on both success and failure.
     */
    public boolean fetchInProgress = false;
    public C cachedConfig = null;
    /**
     * Zero until the first response arrives, so the first resume always fetches. Failures leave it
     * unchanged, so the next resume retries.
     */
    public long lastFetchTime;

    @SuppressWarnings("WeakerAccess")
    public MobileConfigManager(Context context, Class<C> configClass, Gson serializer) {
        this.filesDir = context.getFilesDir();
        this.serializer = serializer;
        this.configClass = configClass;
    }

    /**
     * Add a listener that will be informed of changes in the mobile config.
     */
    public void addListener(ConfigListener<C> listener, boolean pushCurrentConfig) {
        // Listeners are held in a set, so adding the same listener twice keeps a single
        // registration.
        listeners.add(listener);
        if (pushCurrentConfig) {
            listener.onConfigUpdated(loadConfig());
        }
    }

    /**
     * Static fetch of mobile config.  This returns a (potentially outdated)
     * mobile config.
     */
    @SuppressWarnings("unused")
    public C getConfig() {
        return loadConfig();
    }

    public final File getConfigFile() {
        return new File(filesDir, "config.json");
    }

    /**
     * Returns the in-memory config, else the parsed file, else a new default that is saved. Saving
     * notifies every listener.
     */
    public final C loadConfig() {
        C config = cachedConfig;

        // A read or parse failure is only logged. The code then falls through to the default,
        // which overwrites the file.
        if (cachedConfig == null && getConfigFile().exists()) {
            try {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(getConfigFile()));
                char[] buffer = new char[1024];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, read);
                }
                reader.close();
                String json = builder.toString();
                logger.debug("Reading config from file");
                config = serializer.fromJson(json, configClass);
                cachedConfig = config;
            } catch (Exception ex) {
                logger.error("Error loading config from file", ex);
            }
        }

        if (config == null) {
            config = createDefaultConfig();
            saveConfig(config);
        }
        return config;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void lifecycleResume() {
        if (!fetchInProgress && System.currentTimeMillis() - lastFetchTime > UPDATE_INTERVAL_MILLIS) {
            fetchConfig(false);
        }
    }


    public final void saveConfig(C config) {
        // The cache is updated before the write. If the write fails, the new config still stays in
        // memory and listeners are still notified.
        cachedConfig = config;

        File file = getConfigFile();
        try {
            String json = config.toJsonString(serializer);
            logger.debug("Saving config");
            byte[] bytes = json.getBytes(Charset.forName("UTF-8"));
            // write through an atomic file so a failed write keeps the previous config
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream stream = null;
            try {
                stream = atomicFile.startWrite();
                stream.write(bytes);
                atomicFile.finishWrite(stream);
            } catch (IOException ex) {
                if (stream != null) {
                    atomicFile.failWrite(stream);
                }
                // Rethrown so the outer handler logs it. IOException never reaches callers of
                // saveConfig.
                throw ex;
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException ex) {
            logger.error("error saving config", ex);
        }

        // Listeners run on the calling thread.
        for (ConfigListener<C> listener : listeners) {
            listener.onConfigUpdated(config);
        }
    }

    @SuppressWarnings("unchecked")
    public void fetchConfig(boolean force) {
        // With force a new call starts even while one is running. The first callback to complete
        // then clears fetchInProgress.
        if (!fetchInProgress || force) {
            fetchInProgress = true;
            // Raw cast, because the callback is typed for MobileConfig and is reused for every C.
            createConfigCall().enqueue((Callback<C>) (Callback) new MobileConfigFetchCallback(this));
        }
    }

    /**
     * Generate an instance of C which represents a default configuration.
     * This will be used when no configuration is cached or stored in the
     * local filesystem.
     */
    public abstract C createDefaultConfig();

    public abstract Call<C> createConfigCall();
}
