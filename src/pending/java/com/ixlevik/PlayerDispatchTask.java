package com.ixlevik;

/**
 * Forwards a location request timeout to the outer tracker, which asks for a location again.
 */
public final class PlayerDispatchTask implements Runnable {
    public final Object target;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            default:
                ((TimeoutTask) target).outer.requestLocationUpdates();
        }
    }

    public PlayerDispatchTask(TimeoutTask target) {
        this.kind = 0;
        this.target = target;
    }
}
