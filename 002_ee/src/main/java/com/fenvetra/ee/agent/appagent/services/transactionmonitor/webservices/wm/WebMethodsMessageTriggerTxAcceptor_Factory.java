/*
 * Builds WebMethodsMessageTriggerTxAcceptor instances for Dagger. get() takes the constructor args
 * and the WebMethods configuration from their Providers, constructs the acceptor, then runs the
 * members injector over it and returns it. create is the static entry point that wires in the
 * three collaborators.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class WebMethodsMessageTriggerTxAcceptor_Factory implements Factory<WebMethodsMessageTriggerTxAcceptor> {
  private final MembersInjector<WebMethodsMessageTriggerTxAcceptor> webMethodsMessageTriggerTxAcceptorMembersInjector;
  private final Provider<ATEPConstructorArgs> argsProvider;
  private final Provider<WebMethodsConfiguration> webMethodsConfigurationProvider;

  public WebMethodsMessageTriggerTxAcceptor_Factory(
      MembersInjector<WebMethodsMessageTriggerTxAcceptor> webMethodsMessageTriggerTxAcceptorMembersInjector, 
      Provider<ATEPConstructorArgs> argsProvider, 
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider) {  
    // These asserts run only with assertions enabled; otherwise a null collaborator is stored and
    // fails at the first get().
    assert webMethodsMessageTriggerTxAcceptorMembersInjector != null;
    this.webMethodsMessageTriggerTxAcceptorMembersInjector = webMethodsMessageTriggerTxAcceptorMembersInjector;
    assert argsProvider != null;
    this.argsProvider = argsProvider;
    assert webMethodsConfigurationProvider != null;
    this.webMethodsConfigurationProvider = webMethodsConfigurationProvider;
  }

  @Override
  public WebMethodsMessageTriggerTxAcceptor get() {    
    // Each call builds a new acceptor, and this factory keeps no instance, so any reuse of one
    // acceptor has to come from whatever holds this factory.
    return MembersInjectors.injectMembers(webMethodsMessageTriggerTxAcceptorMembersInjector, new WebMethodsMessageTriggerTxAcceptor(argsProvider.get(),
        webMethodsConfigurationProvider.get()));
  }

  public static Factory<WebMethodsMessageTriggerTxAcceptor> create(
      MembersInjector<WebMethodsMessageTriggerTxAcceptor> webMethodsMessageTriggerTxAcceptorMembersInjector, 
      Provider<ATEPConstructorArgs> argsProvider, 
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider) {  
    return new WebMethodsMessageTriggerTxAcceptor_Factory(webMethodsMessageTriggerTxAcceptorMembersInjector, argsProvider, webMethodsConfigurationProvider);
  }
}
