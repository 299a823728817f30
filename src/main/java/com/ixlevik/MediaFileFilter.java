/*
 * Filters directory listings by file name, each shared instance matching one pattern: mp4Filter
 * accepts names ending in ".mp4", and eventFilter accepts names that start with "event".
 */
package com.ixlevik;

import java.io.File;
import java.io.FilenameFilter;

public final class MediaFileFilter implements FilenameFilter {

    public static final MediaFileFilter mp4Filter;
    public static final MediaFileFilter eventFilter;
    // 0 accepts names ending in ".mp4", any other value names starting with "event"
    public final int filterType;

    static {
        mp4Filter = new MediaFileFilter(0);
        eventFilter = new MediaFileFilter(1);
    }

    public MediaFileFilter(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (this.filterType) {
            case 0:
                // The match is case-sensitive, so "clip.MP4" is rejected.
                return name.endsWith(".mp4");
            default:
                return name.startsWith("event");
        }
    }
}
