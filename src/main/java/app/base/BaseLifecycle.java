/*
 * Gives logback filter-style components a start/stop flag and leaves each log-call decision to
 * subclasses, which answer every call with a FilterReply from decide.
 */
package app.base;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.spi.FilterReply;
import ch.qos.logback.core.spi.LifeCycle;

import org.slf4j.Marker;

/**
 * Base for components that decide on log calls and can be started and stopped.
 */
public abstract class BaseLifecycle extends ContextAwareBase implements LifeCycle {

    /**
     * This field is public, so code outside start and stop can change it too; isStarted only reads
     * it back.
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

    public abstract FilterReply decide(Marker marker, Logger logger, Level level, String format, Object[] arguments, Throwable throwable);
}
