/*
 * Supplies a new DaggerCaptureComponent.TenthSubcomponentFactory on each get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class TenthSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public TenthSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.TenthSubcomponentFactory(component.componentImpl, null);
  }
}
