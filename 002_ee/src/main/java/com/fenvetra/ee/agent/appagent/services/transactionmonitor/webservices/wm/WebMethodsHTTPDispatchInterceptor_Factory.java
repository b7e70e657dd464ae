/*
 * Builds WebMethodsHTTPDispatchInterceptor instances for Dagger. Each of the seven constructor
 * dependencies is held as a Provider. Every get() call draws a value from each Provider, passes
 * them to the interceptor's constructor in a fixed order, then runs the members injector over the
 * new object before returning it. The static create method wires the Providers in, and the class
 * keeps no other state.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class WebMethodsHTTPDispatchInterceptor_Factory implements Factory<WebMethodsHTTPDispatchInterceptor> {
  /**
   * Applied after construction in get(), so any members marked for injection on the interceptor
   * are filled in only once the constructor has already run.
   */
  private final MembersInjector<WebMethodsHTTPDispatchInterceptor> webMethodsHTTPDispatchInterceptorMembersInjector;
  private final Provider<ATEPConstructorArgs> argsProvider;
  private final Provider<IConfigManager> configManagerProvider;
  private final Provider<TraceContextConfiguration> traceContextConfigurationProvider;
  private final Provider<WebMethodsHttpRequestReflector> requestReflectorProvider;
  private final Provider<WebMethodsHttpResponseReflector> responseReflectorProvider;
  private final Provider<WebMethodsUtils> reflectorUtilsProvider;
  private final Provider<WebMethodsConfiguration> webMethodsConfigurationProvider;

  public WebMethodsHTTPDispatchInterceptor_Factory(
      MembersInjector<WebMethodsHTTPDispatchInterceptor> webMethodsHTTPDispatchInterceptorMembersInjector, 
      Provider<ATEPConstructorArgs> argsProvider, 
      Provider<IConfigManager> configManagerProvider, 
      Provider<TraceContextConfiguration> traceContextConfigurationProvider, 
      Provider<WebMethodsHttpRequestReflector> requestReflectorProvider, 
      Provider<WebMethodsHttpResponseReflector> responseReflectorProvider, 
      Provider<WebMethodsUtils> reflectorUtilsProvider, 
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null Provider is
    // stored and fails later with a NullPointerException on the first get().
    assert webMethodsHTTPDispatchInterceptorMembersInjector != null;
    this.webMethodsHTTPDispatchInterceptorMembersInjector = webMethodsHTTPDispatchInterceptorMembersInjector;
    assert argsProvider != null;
    this.argsProvider = argsProvider;
    assert configManagerProvider != null;
    this.configManagerProvider = configManagerProvider;
    assert traceContextConfigurationProvider != null;
    this.traceContextConfigurationProvider = traceContextConfigurationProvider;
    assert requestReflectorProvider != null;
    this.requestReflectorProvider = requestReflectorProvider;
    assert responseReflectorProvider != null;
    this.responseReflectorProvider = responseReflectorProvider;
    assert reflectorUtilsProvider != null;
    this.reflectorUtilsProvider = reflectorUtilsProvider;
    assert webMethodsConfigurationProvider != null;
    this.webMethodsConfigurationProvider = webMethodsConfigurationProvider;
  }

  @Override
  public WebMethodsHTTPDispatchInterceptor get() {    
    // Argument order here must match the interceptor constructor's parameter order exactly: args,
    // config manager, trace context configuration, request reflector, response reflector, utils,
    // then WebMethods configuration. Any change to that constructor's parameters must be mirrored
    // here and in the fields above. Whether a Provider hands back a shared or a new object depends
    // on its binding, not on this factory.
    return MembersInjectors.injectMembers(webMethodsHTTPDispatchInterceptorMembersInjector, new WebMethodsHTTPDispatchInterceptor(argsProvider.get(), configManagerProvider.get(), traceContextConfigurationProvider.get(), requestReflectorProvider.get(), responseReflectorProvider.get(), reflectorUtilsProvider.get(), webMethodsConfigurationProvider.get()));
  }

  /**
   * Static counterpart of the constructor, returned as the Factory interface so callers need not
   * name this class.
   */
  public static Factory<WebMethodsHTTPDispatchInterceptor> create(
      MembersInjector<WebMethodsHTTPDispatchInterceptor> webMethodsHTTPDispatchInterceptorMembersInjector, 
      Provider<ATEPConstructorArgs> argsProvider, 
      Provider<IConfigManager> configManagerProvider, 
      Provider<TraceContextConfiguration> traceContextConfigurationProvider, 
      Provider<WebMethodsHttpRequestReflector> requestReflectorProvider, 
      Provider<WebMethodsHttpResponseReflector> responseReflectorProvider, 
      Provider<WebMethodsUtils> reflectorUtilsProvider, 
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider) {  
    return new WebMethodsHTTPDispatchInterceptor_Factory(webMethodsHTTPDispatchInterceptorMembersInjector, argsProvider, configManagerProvider, traceContextConfigurationProvider, requestReflectorProvider, responseReflectorProvider, reflectorUtilsProvider, webMethodsConfigurationProvider);
  }
}
