/*
 * Creates a child ComponentInstance that shares this component's context and config, and starts it
 * with autoStart off. It then records the instance as the child and marks this component started.
 */
package app.starter;

import app.component.ComponentBase;

import app.module.ComponentInstance;

import app.config.ComponentConfig;

/**
 * Starts a child component that shares this component's context and configuration.
 */

public class ComponentStarter extends ComponentBase<ComponentConfig> {
    @Override
    public void start() {
        ComponentInstance componentInstance = new ComponentInstance();
        componentInstance.context = context;
        componentInstance.config = config;
        componentInstance.autoStart = false;
        componentInstance.start();
        child = componentInstance;
        started = true;
    }
}
