/*
 * Each get() returns a new DaggerCaptureComponent.ZSubcomponentFactory built from the component's
 * self field and null.
 */
package com.ixlevik;

import javax.inject.Provider;

public class ZProvider implements Provider<Object> {
  public final DaggerCaptureComponent module;

  public ZProvider(DaggerCaptureComponent module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.ZSubcomponentFactory(module.self, null);
  }
}
