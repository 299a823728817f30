/*
 * Supplies a new DaggerCaptureComponent.EighthSubcomponentFactory on every get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class EighthSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public EighthSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.EighthSubcomponentFactory(component.componentImpl, null);
  }
}
