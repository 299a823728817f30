/*
 * Supplies a new DaggerCaptureComponent.FifthSubcomponentFactory on each get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class FifthSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public FifthSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.FifthSubcomponentFactory(component.componentImpl, null);
  }
}
