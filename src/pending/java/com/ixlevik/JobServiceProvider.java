/*
 * Every get call builds a new JobService from the component's self field, passing null as the
 * second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class JobServiceProvider implements Provider<Object> {
    public final DaggerCaptureComponent component;

    @Override
    public Object get() {
        return new DaggerCaptureComponent.JobService(component.self, null);
    }

    public JobServiceProvider(DaggerCaptureComponent captureComponent) {
        this.component = captureComponent;
    }
}
