/*
 * Each get() returns a new DaggerCaptureComponent.RSubcomponentFactory built from the component's
 * self field and null.
 */
package com.ixlevik;

import javax.inject.Provider;

public class RProvider implements Provider<Object> {
  public final DaggerCaptureComponent module;

  public RProvider(DaggerCaptureComponent module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.RSubcomponentFactory(module.self, null);
  }
}
