/*
 * Holds an RMI server's host, port and protocol and builds its URL once, in the constructor. An
 * invoked Method can be attached afterwards; it is the only field that can change.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.string.StringOperations;

import java.lang.reflect.Method;

public class RMIServerInfo
{
  private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.rmi.RMIServerInfo");

  private static final String DEFAULT_RMI_HOST = "rmi-server";
  private static final String IIOP_PROTO = "rmi-iiop";

  /**
   * This shared fallback has a null port. Because invokedMethod can change,
   * ARMIExitPointInterceptor builds a copy from its values rather than setting the method on this
   * shared instance.
   */
  public static RMIServerInfo DEFAULT = new RMIServerInfo(DEFAULT_RMI_HOST, null, IIOP_PROTO);

  private final String host;
  private final String port;
  private final String protocol;
  private final String url;
  private Method invokedMethod;

  public RMIServerInfo(String host, String port, String protocol)
  {
    this.host = host;
    this.port = port;
    this.protocol = protocol;
    this.invokedMethod = null;

    if(StringOperations.isEmpty(port))
    {
      this.url = protocol + "://" + host;
    }
    else
    {
      this.url = protocol + "://" + host + ":" + port;
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("RMI Server Info resolved to :" + toString());
    }
  }

  public String getHost()
  {
    return host;
  }

  public String getPort()
  {
    return port;
  }

  public String getProtocol()
  {
    return protocol;
  }

  public String getServerURL()
  {
    return url;
  }
  public Method getInvokedMethod()
  {
    return invokedMethod;
  }

  public void setInvokedMethod(Method invokedMethod)
  {
    this.invokedMethod = invokedMethod;
  }
  @Override
  public String toString()
  {
    // Includes invokedMethod, so output after setInvokedMethod differs from the debug line logged
    // in the constructor.
    return "RMIServerInfo{" +
        "host='" + host + '\'' +
        ", port='" + port + '\'' +
        ", protocol='" + protocol + '\'' +
        ", invokedMethod='" + invokedMethod + '\'' +
        '}';
  }
}
