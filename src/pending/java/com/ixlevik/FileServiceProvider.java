/*
 * Every get call builds a new FileService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class FileServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.FileService(component.self, null);
    }

    public FileServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
