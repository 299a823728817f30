/*
 * Supplies a new DaggerCaptureComponent.EleventhSubcomponentFactory on every get(), built from the
 * held component's componentImpl and a null second argument.
 */
package com.ixlevik;

import javax.inject.Provider;

public class EleventhSubcomponentFactoryProvider implements Provider<Object> {
  public final DaggerCaptureComponent component;

  public EleventhSubcomponentFactoryProvider(DaggerCaptureComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return new DaggerCaptureComponent.EleventhSubcomponentFactory(component.componentImpl, null);
  }
}
