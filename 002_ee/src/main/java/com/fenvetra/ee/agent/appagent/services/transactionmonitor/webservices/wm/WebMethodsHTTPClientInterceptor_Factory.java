/*
 * Dagger factory for WebMethodsHTTPClientInterceptor. Each get() pulls one object from each of the
 * four providers, constructs the interceptor with them, and then passes it to the members
 * injector. Constructor injection therefore completes before any member injection runs on the same
 * instance.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TxCorrelator;
import com.fenvetra.ee.agent.util.scrub.SensitiveDataScrubber;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class WebMethodsHTTPClientInterceptor_Factory implements Factory<WebMethodsHTTPClientInterceptor> {
  /**
   * Applied to every new interceptor after construction, for members not set by the constructor.
   */
  private final MembersInjector<WebMethodsHTTPClientInterceptor> webMethodsHTTPClientInterceptorMembersInjector;
  private final Provider<SensitiveDataScrubber> sensitiveDataScrubberProvider;
  private final Provider<TxCorrelator> txCorrelatorProvider;
  private final Provider<WebMethodsConfiguration> webMethodsConfigurationProvider;
  private final Provider<WebMethodsUtils> webMethodsUtilsProvider;

  public WebMethodsHTTPClientInterceptor_Factory(
      MembersInjector<WebMethodsHTTPClientInterceptor> webMethodsHTTPClientInterceptorMembersInjector,
      Provider<SensitiveDataScrubber> sensitiveDataScrubberProvider,
      Provider<TxCorrelator> txCorrelatorProvider,
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider,
      Provider<WebMethodsUtils> webMethodsUtilsProvider) {  
    // These asserts run only with assertions enabled; without them a null argument is stored and
    // fails later at get().
    assert webMethodsHTTPClientInterceptorMembersInjector != null;
    this.webMethodsHTTPClientInterceptorMembersInjector = webMethodsHTTPClientInterceptorMembersInjector;
    assert sensitiveDataScrubberProvider != null;
    this.sensitiveDataScrubberProvider = sensitiveDataScrubberProvider;
    assert txCorrelatorProvider != null;
    this.txCorrelatorProvider = txCorrelatorProvider;
    assert webMethodsConfigurationProvider != null;
    this.webMethodsConfigurationProvider = webMethodsConfigurationProvider;
    assert webMethodsUtilsProvider != null;
    this.webMethodsUtilsProvider = webMethodsUtilsProvider;
  }

  @Override
  public WebMethodsHTTPClientInterceptor get() {    
    // Argument order must match the constructor: scrubber, correlator, configuration, utils;
    // MembersInjectors.injectMembers hands back the same instance after injecting it.
    return MembersInjectors.injectMembers(webMethodsHTTPClientInterceptorMembersInjector, new WebMethodsHTTPClientInterceptor(sensitiveDataScrubberProvider.get(), txCorrelatorProvider.get(), webMethodsConfigurationProvider.get(), webMethodsUtilsProvider.get()));
  }

  /**
   * Static entry point that does nothing beyond calling the constructor with the same five
   * arguments.
   */
  public static Factory<WebMethodsHTTPClientInterceptor> create(
      MembersInjector<WebMethodsHTTPClientInterceptor> webMethodsHTTPClientInterceptorMembersInjector,
      Provider<SensitiveDataScrubber> sensitiveDataScrubberProvider,
      Provider<TxCorrelator> txCorrelatorProvider,
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider,
      Provider<WebMethodsUtils> webMethodsUtilsProvider) {    
    return new WebMethodsHTTPClientInterceptor_Factory(webMethodsHTTPClientInterceptorMembersInjector, sensitiveDataScrubberProvider, txCorrelatorProvider, webMethodsConfigurationProvider, webMethodsUtilsProvider);
  }
}
