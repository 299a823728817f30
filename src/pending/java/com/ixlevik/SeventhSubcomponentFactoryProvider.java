/*
 * Supplies a new DaggerCaptureComponent.SeventhSubcomponentFactory on every get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class SeventhSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public SeventhSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.SeventhSubcomponentFactory(component.componentImpl, null);
  }
}
