package com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CorrelationHeader;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TransactionCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.opentelemetry.api.MapPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelPropagator;

import java.lang.reflect.Method;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The RMI exit of the JDK's own RMI: a call through a remote stub (the stub's reference invokes the
 * remote method) or a registry lookup. The server's host and port come from the reference's
 * endpoint, the bean and method from the invoked method. The correlation and trace headers of the
 * call are kept for the call's custom call data, which RMICallDataInterceptor writes.
 */
public class JdkRMIExitPointInterceptor extends ARMIExitPointInterceptor
{
  private static final int ID = FastInterceptorClassRegistry.Id.JdkRMIExitPointInterceptor.ordinal();
  private static final Pattern ENDPOINT = Pattern.compile("endpoint:\\[([^:\\]]+):(\\d+)");

  /** The headers of the call the thread is making, until its custom call data is written. */
  static final ThreadLocal<Map<String, String>> OUTGOING_HEADERS = new ThreadLocal<Map<String, String>>();

  @Override
  protected RMIServerInfo resolveServer(MethodExecutionEnvironment env)
  {
    Object invoked = env.getInvokedObject();
    RemoteRef ref = invoked instanceof RemoteObject ? ((RemoteObject) invoked).getRef() : (RemoteRef) invoked;
    Matcher endpoint = ref == null ? null : ENDPOINT.matcher(ref.remoteToString());
    return endpoint != null && endpoint.find() ? new RMIServerInfo(endpoint.group(1), endpoint.group(2), "rmi") : null;
  }

  @Override
  protected Method getInvokedMethodObject(MethodExecutionEnvironment env)
  {
    Object[] paramValues = env.getParamValues();
    if (paramValues.length > 1 && paramValues[1] instanceof Method)
    {
      return (Method) paramValues[1];
    }
    try
    {
      return Registry.class.getMethod("lookup", String.class);
    }
    catch (NoSuchMethodException e)
    {
      return null;
    }
  }

  @Override
  protected String getInvokedBeanAndMethod(MethodExecutionEnvironment env)
  {
    Method method = getInvokedMethodObject(env);
    return method == null ? null : method.getDeclaringClass().getSimpleName() + "." + method.getName();
  }

  @Override
  protected void propagateTransactionContext(MethodExecutionEnvironment env, ICurrentTransactionContext transactionContext)
  {
    outgoingHeaders().put(CorrelationHeader.HEADER_NAME, transactionContext == null ? TransactionCorrelator.getDisablingCorrelationHeader()
        : TransactionCorrelator.getCorrelationHeader(transactionContext, transactionContext.getCurrentExitCall()));
  }

  @Override
  protected void propagateTraceContext(Object invokedObject, Object[] paramValues, Throwable thrownException, Object returnValue,
      TraceContext traceContext)
  {
    outgoingHeaders().put("traceparent", traceContext.getTraceparent());
    outgoingHeaders().put("tracestate", traceContext.getTracestate());
  }

  @Override
  public void onMethodEndTracked(MethodExecutionEnvironment env)
  {
    OUTGOING_HEADERS.remove();
  }

  @Override
  public boolean isOpenTelemetrySupportedForFramework()
  {
    return true;
  }

  /** The span's context goes out with the call's headers. */
  @Override
  protected OtelPropagator<Object> provideAgentPropagator(Object invokedObject, Object[] methodArgs, Object returned)
  {
    return new MapPropagator(outgoingHeaders());
  }

  @Override
  public int getInterceptorId()
  {
    return ID;
  }

  @Override
  public String getName()
  {
    return "com.fenvetra.JdkRMIExitPointInterceptor";
  }

  private static Map<String, String> outgoingHeaders()
  {
    Map<String, String> headers = OUTGOING_HEADERS.get();
    if (headers == null)
    {
      headers = new HashMap<String, String>();
      OUTGOING_HEADERS.set(headers);
    }
    return headers;
  }
}
