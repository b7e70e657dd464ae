package com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi;

import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IRequestDataStore;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Common RMI exit handling; subclasses supply server resolution and the invoked bean and method.
 */
public abstract class ARMIExitPointInterceptor extends ATransactionExitPointInterceptor
{

  /**
   * Shared by every RMI interceptor subclass.
   */
  private static IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.rmi.ARMIExitPointInterceptor");
  protected final ITransactionMonitor txMonitor;
  /**
   * The server of the call in progress on each thread.
   */
  private final ThreadLocal<RMIServerInfo> info = new ThreadLocal<RMIServerInfo>();

  public ARMIExitPointInterceptor()
  {
    super();
    // The no-argument constructor takes the monitor from the service singleton, while the other
    // constructor takes it from the args.
    this.txMonitor = TransactionMonitoringService.getTransactionMonitor();
  }

  public ARMIExitPointInterceptor(AFTEPConstructorArgs args)
  {
    super(args);
    this.txMonitor = args.getTransactionMonitor();
  }

  @Override
  protected boolean isHostResolverOnMethodBegin()
  {
    // The backend is resolved at method begin, while the call target is still available.
    return true;
  }

  /*
   * When downstream transaction detection is disabled for a correlating exit, only the
   * correlation context is propagated instead of running the regular exit handling.
   */
  @Override
  public void onMethodBeginTracked(MethodExecutionEnvironment t)
  {

    // When downstream detection is off, a correlating exit only propagates context, which skips
    // the regular exit bookkeeping in the superclass.
    if(isTransactionCorrelator() && txMonitor.isDownstreamTransactionDetectionDisabled())
    {
      // We don't want to create a downstream transaction, but we want to gather call information
      // to pass downstream if requested.
      propagateTransactionContext(t, null);
    }
    else
    {
      super.onMethodBeginTracked(t);
    }
  }

  @Override
  protected IBackendResolver getBackendResolver(MethodExecutionEnvironment env, IRequestDataStore requestDataStore)
  {
    return new RMIBackendResolver(env, getRMIServerInfo(env), txMonitor.getCurrentExitCall());
  }

  @Override
  protected boolean isMetricsReporter()
  {
    return true;
  }


  @Override
  protected TransactionExitPointType getExitPointType()
  {
    return TransactionExitPointType.RMI;
  }

  @Override
  protected void addBackendCallDetailsForSnapshot(MethodExecutionEnvironment env, SnapshotExitCall exitCallDetail)
  {
    RMIServerInfo info = getRMIServerInfo(env);
    String invokedBeanAndMethod = getInvokedBeanAndMethod(env);

    // TARGET may be null when subclasses cannot tell the bean and method; URL is always set.
    NameValuePair[] pairs = {new NameValuePair(RMIExitCallConstants.TARGET.name(), invokedBeanAndMethod),
        new NameValuePair(RMIExitCallConstants.URL.name(), info.getServerURL())};

    exitCallDetail.setProperties(pairs);
    exitCallDetail.setDetailString(invokedBeanAndMethod);

    if (logger.isDebugEnabled()) {
      String detail = invokedBeanAndMethod + " at " + info.getServerURL();
      logger.debug("In " + this.getClass().getSimpleName() + " - Remote call exit call detail :" + detail);
    }
  }

  /**
   * @param env MethodExecutionEnvironment
   * @return Gets a String denoting the bean and method that was invoked, null if unknown
   */
  protected abstract String getInvokedBeanAndMethod(MethodExecutionEnvironment env);

  private RMIServerInfo getRMIServerInfo(MethodExecutionEnvironment env)
  {
    // Resolved for each call, as the calls of one interceptor reach different servers; the
    // span name and attributes of the call read it from the thread's entry.
    RMIServerInfo info = resolveServer(env);

    // If we are unable to resolve server info, switch to a copy of the default.
    if (info == null) {
      info = new RMIServerInfo(RMIServerInfo.DEFAULT.getHost(), RMIServerInfo.DEFAULT.getPort(), RMIServerInfo.DEFAULT.getProtocol());
    }

    Method invokedMethod = getInvokedMethodObject(env);
    info.setInvokedMethod(invokedMethod);
    this.info.set(info);
    return info;
  }

  /**
   * @param env MethodExecutionEnvironment
   * @return the resolved RMIServerInfo, or null if it cannot be resolved
   */
  protected abstract RMIServerInfo resolveServer(MethodExecutionEnvironment env);

  @Override
  protected String generateSpanNameFromExitCall(CurrentExitCall currentExitCall)
  {
    // Reads the thread's entry, which getRMIServerInfo set for this call when it identified the
    // backend.
    Method invokedMethod = info.get().getInvokedMethod();
    if (invokedMethod == null) {
      logger.debug("RMI invokedMethod is null. Failed to generate span name.");
      // An empty name is returned instead of null when the method is unknown.
      return "";
    }

    // For example, method bar declared in com.example.Foo gives com.example.Foo/bar.
    return invokedMethod.getDeclaringClass().getName() + "/" + invokedMethod.getName();
  }

  @Override
  protected List<OtelSpanAttribute> provideAgentSpanAttributes(CurrentExitCall currentExitCall)
  {
    List<OtelSpanAttribute> attributes = new ArrayList<OtelSpanAttribute>();
    RMIServerInfo info = this.info.get();

    attributes.add(otelSdk.createOtelSpanAttribute("rpc.system", "java_rmi"));
    attributes.add(otelSdk.createOtelSpanAttribute("net.peer.name", info.getHost()));
    // Port is passed as a String and may be null, as it is in DEFAULT.
    attributes.add(otelSdk.createOtelSpanAttribute("net.peer.port", info.getPort()));

    // The rpc.service and rpc.method attributes are added only when a subclass supplied the
    // invoked method.
    if(info.getInvokedMethod() != null)
    {
      attributes.add(otelSdk.createOtelSpanAttribute("rpc.service", info.getInvokedMethod().getDeclaringClass().getName()));
      attributes.add(otelSdk.createOtelSpanAttribute("rpc.method", info.getInvokedMethod().getName()));
    }

    return attributes;
  }

  /*
   * Children can Override this Method in order to provide RMI Info
   */
  protected Method getInvokedMethodObject(MethodExecutionEnvironment env)
  {
    // With this default, span names come out empty and rpc.service and rpc.method are omitted.
    return null;
  }

}
