/*
 * Wraps a bitmap resource in a drawable resource bound to Android Resources, and separately routes
 * analytics events to one of several event loggers. The single resources field holds whatever a
 * constructor was given: a Resources, an AppComponent or an AutoFocusListener. Each method casts
 * it to the type it needs, so transcode works only after the Resources constructor and logEvent
 * only after the AppComponent one.
 */
package image.transcode;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.image.cache.Options;

import app.image.bitmap.DrawableResources;

import java.util.List;

import app.analytics.AppComponent;
import app.analytics.EventLogger;

import app.camera.AutoFocusListener;

import app.image.resource.Resource;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s to
 * {@link BitmapDrawable}s linked against a particular {@link android.content.res.Resources}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    public Object resources;

    public BitmapDrawableTranscoder(AppComponent component) {
        this.resources = component;
    }

    public BitmapDrawableTranscoder(Resources resources) {
        this.resources = resources;
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        Resources rs = (Resources) this.resources;
        return DrawableResources.obtain(rs, toTranscode);
    }

    public void logEvent(int ct, String eventName, List<String> attrs, boolean isEnrolled, boolean isPremium) {
        EventLogger eventLogger;
        // Selects a logger by ct - 1. Values 1 and 4 of ct have one logger each, 2 and 5 pick by
        // enrolment and then premium, and anything else, for example ct 3, uses the fallback
        // logger.
        switch(ct-1) {
            case 0:
                eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeOneLogger;
                break;

            case 1:
                // Enrolment wins over premium, so an enrolled premium user still gets the enrolled
                // logger.
                if(isEnrolled) {
                    eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeTwoEnrolledLogger;
                } else if(!isPremium) {
                    eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeTwoDefaultLogger;
                } else {
                    eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeTwoPremiumLogger;
                }
                break;
            case 3:
                eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeFourLogger;
                break;
            case 4:
                if(isEnrolled) {
                    eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeFiveEnrolledLogger;
                } else if(!isPremium) {
                    eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeFiveDefaultLogger;
                } else {
                    eventLogger = ((AppComponent) this.resources).graph.eventLoggers().typeFivePremiumLogger;
                }
                break;
            default:
                eventLogger = ((AppComponent) this.resources).graph.eventLoggers().fallbackLogger;
                break;
        }
        int l = attrs.size();
        // One to three attributes are forwarded. An empty list, or one with more than three
        // entries, logs only the event name and drops the attributes.
        switch(l) {
            case 1:
                eventLogger.log(eventName, attrs.get(0));
                break;
            case 2:
                eventLogger.log(eventName, attrs.get(0), attrs.get(1));
                break;
            case 3:
                eventLogger.log(eventName, attrs.get(0), attrs.get(1), attrs.get(2));
                break;
            default:
                eventLogger.log(eventName);
                break;
        }

    }

    public BitmapDrawableTranscoder(TypedArray typedArrayWrapper) {
        AutoFocusListener result = null;
        // Index 3 of the typed array names a class that is instantiated through its no-argument
        // constructor. A missing name, or any failure to load, create or cast the class, leaves
        // the field null.
        String className = typedArrayWrapper.getString(3);
        if(className != null) {
            try {
                Class claz = Class.forName(className);
                result = (AutoFocusListener) claz.newInstance();
            } catch (Exception e) {
            }
        }
        this.resources = result;
    }
}
