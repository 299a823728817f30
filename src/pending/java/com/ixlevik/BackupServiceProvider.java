/*
 * Every get call builds a new BackupService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class BackupServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.BackupService(component.self, null);
    }

    public BackupServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
