/*
 * Supplies a new DaggerCaptureComponent.FourthSubcomponentFactory on every get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class FourthSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public FourthSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.FourthSubcomponentFactory(component.componentImpl, null);
  }
}
