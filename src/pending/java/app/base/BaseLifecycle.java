package app.base;

import j1.b_2;

import ki.e_2;

import p2.d_2;
import p2.i_2;
import p2.j_2;

/**
 * Base for components that decide on log calls and can be started and stopped.
 */
public abstract class BaseLifecycle extends d_2 implements j_2 {

    /**
     * Starts false; only start() and stop() change it, and isStarted() returns it unchanged.
     */
    public boolean running = false;

    @Override
    public boolean isStarted() {
        return running;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    public abstract i_2 createLoggingEvent(e_2 level, b_2 marker, j1.a_2 logger, String format, Object[] arguments, Throwable throwable);
}
