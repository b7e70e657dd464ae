/*
 * Builds WebMethodsMessageTriggerInterceptor instances for Dagger. get() pulls the constructor
 * args and the trigger transaction acceptor from their Providers, constructs the interceptor, then
 * runs the members injector over it before returning it. create wires in the three collaborators;
 * no other state is kept.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class WebMethodsMessageTriggerInterceptor_Factory implements Factory<WebMethodsMessageTriggerInterceptor> {
  private final MembersInjector<WebMethodsMessageTriggerInterceptor> webMethodsMessageTriggerInterceptorMembersInjector;
  private final Provider<ATEPConstructorArgs> argsProvider;
  private final Provider<WebMethodsMessageTriggerTxAcceptor> webMethodsMessageTriggerTxAcceptorProvider;

  public WebMethodsMessageTriggerInterceptor_Factory(
      MembersInjector<WebMethodsMessageTriggerInterceptor> webMethodsMessageTriggerInterceptorMembersInjector, 
      Provider<ATEPConstructorArgs> argsProvider, 
      Provider<WebMethodsMessageTriggerTxAcceptor> webMethodsMessageTriggerTxAcceptorProvider) {  
    // Checked only when assertions are enabled; with them off, a null is stored and surfaces as a
    // NullPointerException in get().
    assert webMethodsMessageTriggerInterceptorMembersInjector != null;
    this.webMethodsMessageTriggerInterceptorMembersInjector = webMethodsMessageTriggerInterceptorMembersInjector;
    assert argsProvider != null;
    this.argsProvider = argsProvider;
    assert webMethodsMessageTriggerTxAcceptorProvider != null;
    this.webMethodsMessageTriggerTxAcceptorProvider = webMethodsMessageTriggerTxAcceptorProvider;
  }

  @Override
  public WebMethodsMessageTriggerInterceptor get() {    
    // Whether each interceptor gets the same acceptor depends on that Provider's binding; the
    // acceptor class is marked @Singleton, so a binding that honours that scope shares one
    // instance.
    return MembersInjectors.injectMembers(webMethodsMessageTriggerInterceptorMembersInjector, new WebMethodsMessageTriggerInterceptor(argsProvider.get(),
        webMethodsMessageTriggerTxAcceptorProvider.get()));
  }

  public static Factory<WebMethodsMessageTriggerInterceptor> create(
      MembersInjector<WebMethodsMessageTriggerInterceptor> webMethodsMessageTriggerInterceptorMembersInjector, 
      Provider<ATEPConstructorArgs> argsProvider, 
      Provider<WebMethodsMessageTriggerTxAcceptor> webMethodsMessageTriggerTxAcceptorProvider) {  
    return new WebMethodsMessageTriggerInterceptor_Factory(webMethodsMessageTriggerInterceptorMembersInjector, argsProvider, webMethodsMessageTriggerTxAcceptorProvider);
  }
}
