/*
 * Every get call builds a new IndexService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class IndexServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.IndexService(component.self, null);
    }

    public IndexServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
