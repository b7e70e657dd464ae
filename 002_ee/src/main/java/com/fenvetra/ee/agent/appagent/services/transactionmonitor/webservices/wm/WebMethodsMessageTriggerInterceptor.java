/*
 * Intercepts WebMethods message trigger invocations as entry points and names each one after the
 * service returned by its first argument. initPayLoad reuses the payload instance cached on
 * btContext and fills it. The inherited entry point logic then hands that payload to the injected
 * trigger acceptor returned by getTransactionAcceptor.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionAcceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.pojo.config.APOJOEntryPointInterceptor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebMethodsMessageTriggerInterceptor extends APOJOEntryPointInterceptor {

  private final IADLogger logger =
      ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.WebMethodsMessageTriggerInterceptor");

  /**
   * Taken from the enum constant's ordinal, so reordering that enum changes this id.
   */
  private static final int ID = FastInterceptorClassRegistry.Id.WebMethodsNativeTriggerInterceptor
      .ordinal();
  private static final String SERVICE_NAME_GETTER = "getServiceName";

  /**
   * Returned by getTransactionAcceptor; it names transactions from the payload's service name.
   */
  private final WebMethodsMessageTriggerTxAcceptor webMethodsMessageTriggerTxAcceptor;

  @Inject
  public WebMethodsMessageTriggerInterceptor(ATEPConstructorArgs args,
      WebMethodsMessageTriggerTxAcceptor webMethodsMessageTriggerTxAcceptor) {
    super(args);
    this.webMethodsMessageTriggerTxAcceptor = webMethodsMessageTriggerTxAcceptor;
  }

  @Override
  protected IMatchPointPayload initPayLoad(IBTContext btContext, Object invokedObject,
      String className, String methodName, Object[] paramValues, int transformationId) {
    WebMethodsMessageTriggerPayload payload =
        btContext.getCachedPayloadInstance(WebMethodsMessageTriggerPayload.class);
    // getting the 0th elements service name to register as BT.
    try {
      // init(serviceName) returns the payload, so the base init with the invocation details is
      // chained onto it. If the service name getter throws, neither init runs and the payload is
      // returned without these values.
      payload.init(ReflectionUtility.invokeSimpleGetter(paramValues[0], SERVICE_NAME_GETTER)
          .toString()).init(invokedObject, className, methodName, paramValues);
    } catch (ReflectionException e) {
      if (!e.isCached()) {
        logger.error("Failed to extract service name for WebMethods Message Trigger", e);
      }
    }
    return payload;
  }

  /** A trigger receives a broker's documents: its spans are a consumer's. */
  @Override
  protected boolean isMessagingEntryPoint() {
    return true;
  }

  @Override
  protected ITransactionAcceptor getTransactionAcceptor() {
    return webMethodsMessageTriggerTxAcceptor;
  }

  @Override
  public String getName() {
    return "com.fenvetra.WebMethodsNativeTriggerInterceptor";
  }

  public String getDescription() {
    return "entry. WebMethods Native Invoke Service";
  }

  public int getInterceptorId() {
    return ID;
  }

  /**
   * This logger name differs both from the value getName returns and from the category of this
   * class's own logger field.
   */
  @Override
  public String getLoggerName() {
    return "com.fenvetra.tm.WebMethodsNativeTriggerInterceptor";
  }

}
