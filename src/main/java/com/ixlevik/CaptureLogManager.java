/*
 * Holds what log uploads need: the cache directory, a fixed version label, the log file manager, a
 * logger and the package's last update time. addEntry collects the value-to-placeholder pairs used
 * for redacting logs.
 */
package com.ixlevik;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.logging.LogFileManager;
import app.log.redaction.LogRedactor;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class CaptureLogManager {
    public final File cacheDir;
    public final String appVersion;
    public final LogFileManager logFiles;
    public final Logger logger;
    public final long installTime;

    public CaptureLogManager(Context context, LogFileManager logFileManager) {
        this.logger = LoggerFactory.getLogger("CaptureLogFramework");
        this.logFiles = logFileManager;
        this.cacheDir = context.getCacheDir();
        this.appVersion = "Android Capture 5.7.0";
        // Taken from the package's lastUpdateTime, despite the field name installTime.
        this.installTime = AppUtils.getPackageInfo(context).lastUpdateTime;
    }

    /**
     * Adds a pair only for a non-null value at least minLength characters long; with minLength 10,
     * "abc" is skipped. Duplicate values are not filtered out.
     */
    public final void addEntry(List<LogRedactor.ReplacementPair> list, int minLength, String value, String placeholder) {
        if (value != null) {
            if (value.length() >= minLength) {
                list.add(new LogRedactor.ReplacementPair(value, placeholder));
            }
        }
    }
}
