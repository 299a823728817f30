/*
 * For kind 0, asks the TimeoutTask's outer object to request location updates. The constructor
 * always sets kind 0, and other kinds do nothing.
 */
package com.ixlevik;

public final class PlayerDispatchTask implements Runnable {
    public final Object target;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((TimeoutTask) target).outer.requestLocationUpdates();
                return;
        }
    }

    public PlayerDispatchTask(TimeoutTask target) {
        this.kind = 0;
        this.target = target;
    }
}
