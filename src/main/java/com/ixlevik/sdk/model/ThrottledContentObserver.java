/*
 * Coalesces bursts of content-change notifications into one delayed callback per kind of change.
 * onChange posts a runnable on the handler after the delay, but only if none of that kind is
 * already waiting. The runnable calls onChangeAndTimeoutExpired and then clears its flag, so the
 * next change schedules a fresh callback. Self and non-self changes are tracked separately, and
 * cancelPending drops both.
 */
package com.ixlevik.sdk.model;

import android.database.ContentObserver;
import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intended to be a basic implementation of a ContentObserver.  Can be subclassed by implementing
 * onChangeAndTimeoutExpired(...)
 *
 */
public abstract class ThrottledContentObserver extends ContentObserver {
    private static String TAG = "ThrottledContentObserver";
    private final Logger logger = LoggerFactory.getLogger(TAG);
    private Handler mHandler;
    private int mTimeout;
    private boolean mRunnableSelfWaiting = false;
    private boolean mRunnableNonSelfWaiting = false;

    public ThrottledContentObserver(Handler handler, int msDelay) {
        super(handler);
        mHandler = handler;
        mTimeout = msDelay;
    }

    private Runnable nonSelfChangeRunnable = new Runnable() {
        @Override
        public void run() {
            onChangeAndTimeoutExpired(false);
            mRunnableNonSelfWaiting = false;
        }
    };

    private Runnable selfChangeRunnable = new Runnable() {
        @Override
        public void run() {
            onChangeAndTimeoutExpired(true);
            mRunnableSelfWaiting = false;
        }
    };

    /**
     * Resetting the flags matters: without it, later changes would be ignored because no queued
     * runnable would remain to clear them.
     */
    public void cancelPending() {
        mHandler.removeCallbacks(nonSelfChangeRunnable);
        mHandler.removeCallbacks(selfChangeRunnable);
        mRunnableNonSelfWaiting = false;
        mRunnableSelfWaiting = false;
    }

    /**
     * Example with a 500 ms delay: non-self changes at 0, 100 and 300 ms yield one callback near
     * 500 ms; a change at 600 ms schedules another near 1100 ms.
     */
    @Override
    final public void onChange(boolean selfChange) {
        logger.debug("onChange fired for ContentObserver, selfChange: {}", selfChange);
        if(selfChange) {
            if (!mRunnableSelfWaiting) {
                mHandler.postDelayed(selfChangeRunnable, mTimeout);
                mRunnableSelfWaiting = true;
            }
        } else {
            if (!mRunnableNonSelfWaiting) {
                mHandler.postDelayed(nonSelfChangeRunnable, mTimeout);
                mRunnableNonSelfWaiting = true;
            }
        }
    }

    abstract public void onChangeAndTimeoutExpired(boolean selfChange);
}
