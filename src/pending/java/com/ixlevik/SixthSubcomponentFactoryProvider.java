/*
 * Supplies a new DaggerCaptureComponent.SixthSubcomponentFactory on each get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class SixthSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public SixthSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.SixthSubcomponentFactory(component.componentImpl, null);
  }
}
