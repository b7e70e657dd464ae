/*
 * Dagger factory for WebMethodsConfiguration: each get() takes an IConfigManager from its provider
 * and constructs a new instance.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebMethodsConfiguration_Factory implements Factory<WebMethodsConfiguration> {
  private final Provider<IConfigManager> configManagerProvider;

  public WebMethodsConfiguration_Factory(Provider<IConfigManager> configManagerProvider) {  
    // Checked only when JVM assertions are enabled; otherwise a null provider surfaces at get().
    assert configManagerProvider != null;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public WebMethodsConfiguration get() {    
    // Each call builds a new object, and its constructor registers that object as a property
    // listener.
    return new WebMethodsConfiguration(configManagerProvider.get());
  }

  public static Factory<WebMethodsConfiguration> create(Provider<IConfigManager> configManagerProvider) {    
    return new WebMethodsConfiguration_Factory(configManagerProvider);
  }
}
