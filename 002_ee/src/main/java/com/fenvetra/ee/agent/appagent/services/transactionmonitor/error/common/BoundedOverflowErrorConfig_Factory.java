/*
 * Dagger-style factory: get pulls an IConfigManager from the provider and constructs a new config
 * each time, and create is the static way to build the factory.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A factory for creating BoundedOverflowErrorConfig objects.
 */
public final class BoundedOverflowErrorConfig_Factory implements Factory<BoundedOverflowErrorConfig> {
  private final Provider<IConfigManager> configManagerProvider;

  public BoundedOverflowErrorConfig_Factory(Provider<IConfigManager> configManagerProvider) {
    // This check runs only when JVM assertions are enabled.
    assert configManagerProvider != null;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public BoundedOverflowErrorConfig get() {
    // Each call yields a new instance, and each instance registers itself again as a config
    // property listener.
    return new BoundedOverflowErrorConfig(configManagerProvider.get());
  }

  public static Factory<BoundedOverflowErrorConfig> create(Provider<IConfigManager> configManagerProvider) {
    return new BoundedOverflowErrorConfig_Factory(configManagerProvider);
  }
}
