/*
 * Every get call builds a new HttpService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class HttpServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.HttpService(component.self, null);
    }

    public HttpServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
