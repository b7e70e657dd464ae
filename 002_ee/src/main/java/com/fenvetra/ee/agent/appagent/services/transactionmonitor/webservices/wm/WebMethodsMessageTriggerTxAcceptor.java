/*
 * Names transactions for WebMethods message trigger entry points after the service name stored in
 * WebMethodsMessageTriggerPayload. The WebMethods configuration decides whether such transactions
 * are discovered. Both naming overloads end in the same payload check, so any other payload type
 * yields a null name.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IConfigHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IEntryPointDelegate;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.pojo.POJOTransactionAcceptor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebMethodsMessageTriggerTxAcceptor extends POJOTransactionAcceptor {
  private final IADLogger logger =
      ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.WebMethodsMessageTriggerTxAcceptor");
  private final WebMethodsConfiguration webMethodsConfiguration;

  @Inject
  public WebMethodsMessageTriggerTxAcceptor(ATEPConstructorArgs args,
      WebMethodsConfiguration webMethodsConfiguration) {
    // Only the transaction monitor is taken from the constructor args.
    super(args.getTransactionMonitor());
    this.webMethodsConfiguration = webMethodsConfiguration;
  }

  // Service Name
  @Override
  protected String getNameFromConfiguredNamingScheme(IMatchPointPayload matchPointPayload, IConfigHolder configHolder) {
    if (matchPointPayload instanceof WebMethodsMessageTriggerPayload) {
      return ((WebMethodsMessageTriggerPayload) matchPointPayload).getServiceName();
    } else {
      logger.debugParams("payload is not a WebMethodsMessageTriggerPayload", matchPointPayload.getClass()
          .getName());
    }
    return null;
  }

  @Override
  public String getNameFromConfiguredNamingScheme(IMatchPointPayload matchPointPayload,
      DiscoveryNamingConfig discoveryConfig, IEntryPointDelegate entryPointDelegate,
      boolean btExcludeEarly) {
    // The discovery config, delegate and early-exclude flag are ignored; passing null as the
    // config holder works because the protected overload never reads it.
    return getNameFromConfiguredNamingScheme(matchPointPayload, null);
  }

  @Override
  protected boolean isDiscoveryEnabled(IConfigHolder configHolder) {
    // Ignores the config holder and reads the flag on every call rather than caching it.
    return this.webMethodsConfiguration.isEnableWebMethodsMessageTriggeredServiceDiscovery();
  }
}
