/*
 * Holds one process-wide list of server regions built from three parallel string-array resources,
 * and finds regions in it by id or by name. The instance is created on the first getInstance call
 * and reused after that.
 */
package com.tellevel.mobile.auth.model;

import android.content.Context;
import android.content.res.Resources;

import com.ixlevik.R;

import java.util.ArrayList;
import java.util.List;

public class ServerRegionManager {
    
    private static ServerRegionManager mInstance;
    private List<ServerRegion> mServerRegions;

    private ServerRegionManager(Context context) {
        
        // load list of servers from XML
        Resources res = context.getResources();
        // Entries are paired by index, so names and urls need at least as many items as ids, or
        // the loop throws ArrayIndexOutOfBoundsException.
        String ids[] = res.getStringArray(R.array.server_ids);
        String names[] = res.getStringArray(R.array.server_names);
        String urls[] = res.getStringArray(R.array.server_urls);
        
        mServerRegions = new ArrayList<ServerRegion>(ids.length);
        for (int i=0; i<ids.length; i++) {
            mServerRegions.add(new ServerRegion(ids[i], names[i], urls[i]));
        }
    }
    
    public static ServerRegionManager getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance
        // whatever context they pass.
        if (mInstance == null) {
            mInstance = new ServerRegionManager(context);
        }
        return mInstance;
    }
    
    public ServerRegion getServerRegionFromId(String id) {
        // A linear scan that returns the first region with an equal id, or null when none matches.
        for (ServerRegion region : mServerRegions) {
            if (region.getId().equals(id)) {
                return region;
            }
        }
        return null;
    }
    
    public ServerRegion getServerRegionFromName(String name) {
        for (ServerRegion region : mServerRegions) {
            if (region.getName().equals(name)) {
                return region;
            }
        }
        return null;
    }
    
    public List<ServerRegion> getServerRegions() {
        // Returns the manager's own list, so changes a caller makes affect later lookups.
        return mServerRegions;
    }

}
