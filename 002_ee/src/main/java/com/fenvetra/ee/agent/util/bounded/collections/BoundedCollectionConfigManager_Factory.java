/*
 * Dagger factory that builds a BoundedCollectionConfigManager from two injected providers. Each
 * get call builds a new manager. Its constructor registers config listeners and schedules a
 * periodic task, so every call repeats those side effects.
 */
package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BoundedCollectionConfigManager_Factory implements Factory<BoundedCollectionConfigManager> {
  private final Provider<IConfigManager> configManagerProvider;

  private final Provider<IAgentSchedulerManager> agentSchedulerManagerProvider;

  /**
   * These asserts only run when assertions are enabled. Otherwise a null provider is stored and
   * fails later, when get is called.
   */
  public BoundedCollectionConfigManager_Factory(
      Provider<IConfigManager> configManagerProvider,
      Provider<IAgentSchedulerManager> agentSchedulerManagerProvider) {    assert configManagerProvider != null;
    this.configManagerProvider = configManagerProvider;    assert agentSchedulerManagerProvider != null;
    this.agentSchedulerManagerProvider = agentSchedulerManagerProvider;  }

  @Override
  public BoundedCollectionConfigManager get() {  
    return new BoundedCollectionConfigManager(
        configManagerProvider.get(), agentSchedulerManagerProvider.get());
  }

  /**
   * Static entry point that is the same as calling the constructor.
   */
  public static Factory<BoundedCollectionConfigManager> create(
      Provider<IConfigManager> configManagerProvider,
      Provider<IAgentSchedulerManager> agentSchedulerManagerProvider) {  
    return new BoundedCollectionConfigManager_Factory(configManagerProvider, agentSchedulerManagerProvider);
  }
}
