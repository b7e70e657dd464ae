/*
 * Exposes one WebMethods HTTP invocation as an HTTP request payload, pulling its values by
 * reflection from a server-side HTTP state object. initPayload must run first: it stores that
 * state object, hands the request object and reflectors to the inherited init, and reads the URL
 * at once. Headers, method, host and port are fetched lazily on first use and cached in fields
 * until reset clears them, so a reused instance must be reset between requests. Cookies and the
 * query string are read through the inherited request reflector instead of the state object.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.AHttpRequestPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.RequestCookie;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.RequestReflector;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebMethodsHTTPPayload extends AHttpRequestPayload {
  private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.WebMethodsHttpPayload");

  private static final String DEFAULT_HOST = "unknown_server";
  private static final int DEFAULT_PORT = -1;

  private Object httpState;
  private String host;
  private Integer port;
  private Map<String, String> headers;
  private String uri;
  private String method;

  public void initPayload(Object[] paramValues, Object invokedObject, String className,
      WebMethodsHttpRequestReflector wmHttpRequestReflector,
      WebMethodsHttpResponseReflector wmHttpResponseReflector, Object requestObject) {    
    // Assumes the intercepted method's first argument is the HTTP state object; an empty
    // paramValues array throws ArrayIndexOutOfBoundsException here.
    this.httpState = paramValues[0];
    // initializing super class fields like invokedObject, request reflectors.
    init(requestObject, invokedObject, className, wmHttpRequestReflector, wmHttpResponseReflector);

    try {
      // If the getter fails, uri keeps its previous value, which is null after reset, so getUri
      // and getUrl then return null.
      uri = (String) ReflectionUtility.invokeSimpleGetter(httpState, "getHttpRequestUrl");
    } catch (ReflectionException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Could not get URI", e);
      }
    }
  }

  public void initPayload(Object httpState, Object invokedObject, String className,
      WebMethodsHttpRequestReflector wmHttpRequestReflector,
      WebMethodsHttpResponseReflector wmHttpResponseReflector, Object requestObject) {
    this.httpState = httpState;
    init(requestObject, invokedObject, className, wmHttpRequestReflector, wmHttpResponseReflector);

    try {
      uri = (String) ReflectionUtility.invokeSimpleGetter(httpState, "getHttpRequestUrl");
    } catch (ReflectionException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Could not get URI", e);
      }
    }
  }

  @Override
  public void reset() {
    httpState = null;
    host = null;
    headers = null;
    port = null;
    uri = null;
    method = null;
    // Every lazily filled field must be nulled here, or the next request reusing this instance
    // would get the previous request's cached value.
    super.reset();
  }

  private Map<String, String> getHeaders() {
    if (headers == null) {
      try {
        headers = WebMethodsUtils.getMapFromServlet(httpState, logger);
      } catch (ReflectionException e) {
        if (!e.isCached()) {
          logger.error("Reflection Error trying to retrieve WebMethods HTTP Header", e);
        }
      }
      // An empty map is cached on failure, so later lookups return null without retrying
      // reflection until reset.
      if (headers == null) {
        headers = Collections.emptyMap();
      }
    }
    return headers;
  }

  @Override
  public String getSimpleClassName() {
    if (invokedObject != null) {
      return RequestReflector.getInstance().getSimpleClassName(invokedObject);
    }
    return "";
  }

  @Override
  public String getClassName() {
    if (invokedObject != null) {
      return RequestReflector.getInstance().getClassName(invokedObject);
    }
    return "";
  }

  private static final String[] HTTP_METHOD_GETTER_CHAIN = {"gProp", "get(transport)", "get(http)",
      "get(method)"};

  @Override
  public String getHttpMethod() {
    if (method == null) {
      // The result is cached only when non-null; a null result makes every later call run the
      // getter chain again.
      method = (String) ReflectionUtility.invokeSimpleGetterRecursiveWithStringParam(httpState,
          HTTP_METHOD_GETTER_CHAIN);
    }
    return method;
  }

  @Override
  public String getUri() {
    return uri;
  }

  @Override
  public String getUrl() {
    return uri;
  }

  private void getHostAndPort() {
    if (host == null) {
      try {
        String hostAndPort = (String) ReflectionUtility.invokeSimpleGetter(httpState,
            "getHostAndPortInfo");

        if (logger.isDebugEnabled()) {
          logger.debug("Extracted host and port info: " + hostAndPort);
        }

        String[] hostPortArray = hostAndPort.split("://");

        if (hostPortArray.length > 1) {
          hostAndPort = hostPortArray[1];
        }

        // Splitting "hostA:5555" on ':' gives ["hostA", "5555"], so host is hostA and port 5555;
        // "hostA" alone gives port -1. String.split drops trailing empty strings, so an input of
        // just ":" yields an empty array and the default host.
        hostPortArray = hostAndPort.split(":");

        if (hostPortArray.length > 0) {
          host = hostPortArray[0];
        } else {
          host = DEFAULT_HOST;
        }

        if (hostPortArray.length >= 2) {
          // Port text that safeParseInteger cannot parse falls back to DEFAULT_PORT, -1.
          port = StringOperations.safeParseInteger(hostPortArray[1], DEFAULT_PORT);
        } else {
          port = DEFAULT_PORT;
        }

      } catch (ReflectionException e) {
        // Both fields are set on failure, so getHost and getPort do not retry reflection on each
        // call.
        host = DEFAULT_HOST;
        port = DEFAULT_PORT;

        if (logger.isDebugEnabled()) {
          logger.debug("Could not get Host and Port", e);
        }
      }
    }
  }

  @Override
  public String getHost() {
    if (host == null) {
      getHostAndPort();
    }
    return host;
  }

  @Override
  public int getPort() {
    if (port == null) {
      getHostAndPort();
    }
    return port;
  }

  @Override
  public String getHeader(String name) {
    return getHeaders().get(name);
  }

  @Override
  public List<String> getHeaderNames() {
    // Returns a new list on each call, so callers may change it without touching the cached header
    // map.
    return new ArrayList<String>(getHeaders().keySet());
  }

  @Override
  public List<RequestCookie> getCookies() {
    // Read through the inherited reflector from requestObject, not from the HTTP state object, and
    // not cached between calls.
    List<RequestCookie> cookies = requestReflector.getCookies(requestObject);
    if (cookies == null) {
      return Collections.emptyList();
    }

    return cookies;

  }

  @Override
  public String getCookieValue(String cookieName) {
    List<RequestCookie> cookies = getCookies();
    for (RequestCookie cookie : cookies) {
      // Names are compared after trimming both sides, so " id " matches "id"; the first matching
      // cookie wins.
      if (StringOperations.eqOrNull(cookie.getName().trim(), cookieName.trim())) {
        return cookie.getValue();
      }
    }
    logger.debugParams("Returning null as cookie name '{}' is not present", cookieName);
    return null;
  }

  @Override
  public String getSessionObject(String key) {
    return getHeader(key);
  }

  @Override
  public String getQueryString() {
    // Uses the reflector's URI for requestObject rather than the cached uri field. Example:
    // "/svc?a=1&b=2" gives "a=1&b=2", and "/svc?" gives an empty string, not null.
    String uriWithQueryParams = requestReflector.getURI(requestObject);

    if (StringOperations.isNotEmpty(uriWithQueryParams)) {
      int queryIndex = uriWithQueryParams.indexOf('?');
      if (queryIndex != -1) {
        return uriWithQueryParams.substring(queryIndex + 1);
      }
    }

    logger.debug("Returning null as either uri is null or query string does not exist in the uri.");
    return null;
  }

  @Override
  public String[] getParameterValues(String parameterName) {
    return getParameterValuesFromQueryString(parameterName);

  }

}
