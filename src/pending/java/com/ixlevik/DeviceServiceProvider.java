/*
 * Every get call builds a new DeviceService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class DeviceServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.DeviceService(component.self, null);
    }

    public DeviceServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
