/*
 * Supplies a new DaggerCaptureComponent.FirstSubcomponentFactory on each get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class FirstSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public FirstSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.FirstSubcomponentFactory(component.componentImpl, null);
  }
}
