/*
 * Every get call builds a new EventService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class EventServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.EventService(component.self, null);
    }

    public EventServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
