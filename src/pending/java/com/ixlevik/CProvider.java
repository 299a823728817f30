/*
 * Each get() returns a new DaggerCaptureComponent.CSubcomponentFactory built from the component's
 * self field and null.
 */
package com.ixlevik;

import javax.inject.Provider;

public class CProvider implements Provider<Object> {
  public final DaggerCaptureComponent module;

  public CProvider(DaggerCaptureComponent module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.CSubcomponentFactory(module.self, null);
  }
}
