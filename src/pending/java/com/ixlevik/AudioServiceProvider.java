/*
 * Every get call builds a new AudioService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class AudioServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.AudioService(component.self, null);
    }

    public AudioServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
