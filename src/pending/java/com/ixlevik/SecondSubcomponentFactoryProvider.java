/*
 * Supplies a new DaggerCaptureComponent.SecondSubcomponentFactory on every get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class SecondSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public SecondSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.SecondSubcomponentFactory(component.componentImpl, null);
  }
}
