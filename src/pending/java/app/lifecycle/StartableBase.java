/*
 * Abstract Startable base whose lifecycle is one boolean: start and stop set and clear it with no
 * checks, so repeated calls leave the same value, and isStarted reports it.
 */
package app.lifecycle;

import core.BaseComponent;
import core.Result;
import core.Startable;

public abstract class StartableBase<E> extends BaseComponent implements Startable {

    public boolean started = false;

    public StartableBase() {
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    // Implemented by subclasses for each item they receive.
    abstract public Result create(E t);
}
