/*
 * Holds the ImageView that shows a map, along with an optional content Uri and GPS location. Both
 * start as null, and the image view starts hidden.
 */
package com.ixlevik.map;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleObserver;

import com.ixlevik.sdk.model.GpsMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapController implements LifecycleObserver
{
    public final Logger log = LoggerFactory.getLogger("MapController");

    public Uri currentUri = null;

    public final ImageView imageView;

    public GpsMarker.Location location;


    public MapController(ImageView imageView)
    {
        this.imageView = imageView;
        this.location = null;

        // The view is hidden from construction, so nothing shows until a location or image is
        // supplied.
        imageView.setVisibility(View.GONE);
    }

}
