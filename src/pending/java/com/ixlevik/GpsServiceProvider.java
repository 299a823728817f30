/*
 * Every get call builds a new GpsService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class GpsServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.GpsService(component.self, null);
    }

    public GpsServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
