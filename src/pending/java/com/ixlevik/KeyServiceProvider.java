/*
 * Every get call builds a new KeyService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class KeyServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.KeyService(component.self, null);
    }

    public KeyServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
