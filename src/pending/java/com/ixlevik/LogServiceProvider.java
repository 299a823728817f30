/*
 * Every get call builds a new LogService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class LogServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.LogService(component.self, null);
    }

    public LogServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
