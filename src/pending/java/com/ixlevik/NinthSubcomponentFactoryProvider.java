/*
 * Supplies a new DaggerCaptureComponent.NinthSubcomponentFactory on each get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class NinthSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public NinthSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.NinthSubcomponentFactory(component.componentImpl, null);
  }
}
