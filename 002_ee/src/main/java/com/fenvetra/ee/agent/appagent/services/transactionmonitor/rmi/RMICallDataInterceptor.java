package com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CorrelationHeader;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries an RMI call's correlation and trace headers in the call's custom call data: after the
 * client's reference marshals its custom call data, the headers of the call (or nulls) are
 * written as three strings; after the server's reference unmarshals its own, they are read into
 * RMICorelationHolder, for the bean that the call invokes. Both ends of a call run the agent.
 */
public class RMICallDataInterceptor extends AMethodInterceptor
{
  private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.rmi.RMICallDataInterceptor");
  private static final int ID = FastInterceptorClassRegistry.Id.RMICallDataInterceptor.ordinal();
  private static final String[] HEADERS = {CorrelationHeader.HEADER_NAME, "traceparent", "tracestate"};

  @Override
  public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId)
  {
    if (methodName.startsWith("unmarshal"))
    {
      RMICorelationHolder.getRMICorelationHolder().clear();
    }
    return null;
  }

  @Override
  public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName, Object[] paramValues,
      Throwable thrownException, Object returnValue, int transformationId)
  {
    if (thrownException != null)
    {
      return;
    }
    try
    {
      if (methodName.startsWith("marshal"))
      {
        Map<String, String> outgoing = JdkRMIExitPointInterceptor.OUTGOING_HEADERS.get();
        for (String header : HEADERS)
        {
          ((ObjectOutput) paramValues[0]).writeObject(outgoing == null ? null : outgoing.get(header));
        }
      }
      else
      {
        Map<String, String> incoming = new HashMap<String, String>();
        for (String header : HEADERS)
        {
          incoming.put(header, (String) ((ObjectInput) paramValues[0]).readObject());
        }
        RMICorelationHolder.getRMICorelationHolder().setHeader(incoming.remove(CorrelationHeader.HEADER_NAME));
        RMICorelationHolder.getRMICorelationHolder().setOtelHeaders(incoming);
      }
    }
    catch (IOException | ClassNotFoundException e)
    {
      logger.error("RMI call data not carried in " + className + "." + methodName, e);
    }
  }

  @Override
  public int getInterceptorId()
  {
    return ID;
  }

  @Override
  public String getName()
  {
    return "com.fenvetra.RMICallDataInterceptor";
  }
}
