/*
 * Supplies a new DaggerCaptureComponent.TwelfthSubcomponentFactory on every get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class TwelfthSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public TwelfthSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.TwelfthSubcomponentFactory(component.componentImpl, null);
  }
}
