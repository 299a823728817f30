/*
 * Supplies a new DaggerCaptureComponent.ThirdSubcomponentFactory on each get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class ThirdSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public ThirdSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.ThirdSubcomponentFactory(component.componentImpl, null);
  }
}
