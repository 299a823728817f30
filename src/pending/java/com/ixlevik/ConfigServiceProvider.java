/*
 * Every get call builds a new ConfigService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class ConfigServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.ConfigService(component.self, null);
    }

    public ConfigServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
