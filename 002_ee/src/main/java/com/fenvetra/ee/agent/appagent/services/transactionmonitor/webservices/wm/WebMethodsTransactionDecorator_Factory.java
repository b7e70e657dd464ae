/*
 * Dagger factory that builds WebMethodsTransactionDecorator from four providers and then applies a
 * members injector to the new object. Each get call pulls values from the providers and constructs
 * a new decorator. The static create method wires the injector and providers into a factory.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TxCorrelator;
import com.fenvetra.ee.agent.util.scrub.SensitiveDataScrubber;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class WebMethodsTransactionDecorator_Factory implements
    Factory<WebMethodsTransactionDecorator> {
  private final MembersInjector<WebMethodsTransactionDecorator>
      webMethodsTransactionDecoratorMembersInjector;

  private final Provider<TxCorrelator> txCorrelatorProvider;

  private final Provider<SensitiveDataScrubber> sensitiveDataScrubberProvider;

  private final Provider<WebMethodsConfiguration> webMethodsConfigurationProvider;

  private final Provider<WebMethodsUtils> webMethodsUtilsProvider;

  public WebMethodsTransactionDecorator_Factory(
      MembersInjector<WebMethodsTransactionDecorator>
          webMethodsTransactionDecoratorMembersInjector,
      Provider<TxCorrelator> txCorrelatorProvider,
      Provider<SensitiveDataScrubber> sensitiveDataScrubberProvider,
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider,
      Provider<WebMethodsUtils> webMethodsUtilsProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider
    // would surface only when get calls it.
    assert webMethodsTransactionDecoratorMembersInjector != null;
    this.webMethodsTransactionDecoratorMembersInjector =
        webMethodsTransactionDecoratorMembersInjector;
    assert txCorrelatorProvider != null;
    this.txCorrelatorProvider = txCorrelatorProvider;
    assert sensitiveDataScrubberProvider != null;
    this.sensitiveDataScrubberProvider = sensitiveDataScrubberProvider;
    assert webMethodsConfigurationProvider != null;
    this.webMethodsConfigurationProvider = webMethodsConfigurationProvider;
    assert webMethodsUtilsProvider != null;
    this.webMethodsUtilsProvider = webMethodsUtilsProvider;
  }

  @Override
  public WebMethodsTransactionDecorator get() {
    // Providers are read in constructor parameter order; the members injector runs on the already
    // constructed decorator, and the result of that call is what get returns.
    return MembersInjectors.injectMembers(
        webMethodsTransactionDecoratorMembersInjector,
        new WebMethodsTransactionDecorator(
            txCorrelatorProvider.get(),
            sensitiveDataScrubberProvider.get(),
            webMethodsConfigurationProvider.get(),
            webMethodsUtilsProvider.get()));
  }

  /**
   * Same effect as the constructor, so callers can obtain the factory through its Factory
   * interface type.
   */
  public static Factory<WebMethodsTransactionDecorator> create(
      MembersInjector<WebMethodsTransactionDecorator>
          webMethodsTransactionDecoratorMembersInjector,
      Provider<TxCorrelator> txCorrelatorProvider,
      Provider<SensitiveDataScrubber> sensitiveDataScrubberProvider,
      Provider<WebMethodsConfiguration> webMethodsConfigurationProvider,
      Provider<WebMethodsUtils> webMethodsUtilsProvider) {
    return new WebMethodsTransactionDecorator_Factory(
        webMethodsTransactionDecoratorMembersInjector,
        txCorrelatorProvider,
        sensitiveDataScrubberProvider,
        webMethodsConfigurationProvider,
        webMethodsUtilsProvider);
  }
}
