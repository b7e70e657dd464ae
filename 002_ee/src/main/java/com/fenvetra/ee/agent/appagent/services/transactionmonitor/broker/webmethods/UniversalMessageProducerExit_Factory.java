/*
 * Creates UniversalMessageProducerExit instances for Dagger injection. Each get() call asks the
 * two providers for a constructor-argument bundle and a BrokerExitUtils, constructs the exit with
 * them, and then hands the new object to the members injector so field and method injection runs
 * after construction. The static create method is a shortcut for the constructor.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UniversalMessageProducerExit_Factory implements Factory<UniversalMessageProducerExit> {
  private final MembersInjector<UniversalMessageProducerExit> universalMessageProducerExitMembersInjector;
  private final Provider<AFTEPConstructorArgs> constructorArgsProvider;
  private final Provider<BrokerExitUtils> brokerExitUtilsProvider;

  /**
   * The asserts reject null collaborators only when the JVM runs with assertions enabled;
   * otherwise a null is stored and surfaces later as a NullPointerException in get().
   */
  public UniversalMessageProducerExit_Factory(MembersInjector<UniversalMessageProducerExit> universalMessageProducerExitMembersInjector, Provider<AFTEPConstructorArgs> constructorArgsProvider, Provider<BrokerExitUtils> brokerExitUtilsProvider) {  
    assert universalMessageProducerExitMembersInjector != null;
    this.universalMessageProducerExitMembersInjector = universalMessageProducerExitMembersInjector;
    assert constructorArgsProvider != null;
    this.constructorArgsProvider = constructorArgsProvider;
    assert brokerExitUtilsProvider != null;
    this.brokerExitUtilsProvider = brokerExitUtilsProvider;
  }

  @Override
  public UniversalMessageProducerExit get() {
    // The providers are queried on every call, so each exit gets whatever they return at that
    // moment. Member injection runs on the fully constructed object.
    return MembersInjectors.injectMembers(universalMessageProducerExitMembersInjector, new UniversalMessageProducerExit(constructorArgsProvider.get(), brokerExitUtilsProvider.get()));
  }

  public static Factory<UniversalMessageProducerExit> create(MembersInjector<UniversalMessageProducerExit> universalMessageProducerExitMembersInjector, Provider<AFTEPConstructorArgs> constructorArgsProvider, Provider<BrokerExitUtils> brokerExitUtilsProvider) {    
    return new UniversalMessageProducerExit_Factory(universalMessageProducerExitMembersInjector, constructorArgsProvider, brokerExitUtilsProvider);
  }
}
