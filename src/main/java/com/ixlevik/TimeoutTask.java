package com.ixlevik;

/**
 * The location request timeout of a LocationTracker: the tracker posts it 10 s after a request and
 * its retry goes back to the tracker it holds.
 */
public abstract class TimeoutTask implements Runnable {
    public final LocationTracker outer;

    public TimeoutTask(LocationTracker outer) {
        this.outer = outer;
    }
}
