/*
 * Adds correlation and trace headers to outgoing webMethods HTTP requests by overriding hooks of
 * AHTTPCorrelationInterceptor. Each hook treats the fourth intercepted argument as the request
 * context. Its getUrl result supplies the host and port, and setRequestHeader is called on it by
 * reflection to add the correlation header and the traceparent header. When API gateway
 * correlation is enabled in WebMethodsConfiguration, the same header value is also handed to
 * WebMethodsUtils. The HTTP method is always reported as POST.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TxCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.AHTTPCorrelationInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.HTTPHost;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.HttpHostUtil;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.agent.util.scrub.SensitiveDataScrubber;
import com.fenvetra.ee.util.string.StringOperations;

import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This interceptor extends AHTTPCorrelationInterceptor and is
 * intended to propagate a transaction correlation header from client to a WM web service.
 */

@Singleton
public class WebMethodsTransactionDecorator extends AHTTPCorrelationInterceptor {
   /**
    * Taken from the enum position, so reordering FastInterceptorClassRegistry.Id changes this
    * value.
    */
   private static final int ID = FastInterceptorClassRegistry.Id.WebMethodsTransactionDecorator.ordinal();
   private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.ws.http.WebMethodsHTTPTransactionDecorator");
   private static final String NAME = "com.fenvetra.WebMethodsTransactionDecorator";
   private static final String SET_REQUEST_METHOD = "setRequestHeader";
   /**
    * Parameter types used to look up setRequestHeader(String, String) by reflection.
    */
   private static final Class[] STRING_STRING_CLASS_ARRAY = new Class[] { String.class, String.class };
   //descriptions
   public static final String DESCRIPTION = "exit.http.WebMethodsCorrelation";
   // dependencies
   private final TxCorrelator txCorrelator;
   private final WebMethodsConfiguration webMethodsConfiguration;
   private final WebMethodsUtils webMethodsUtils;

   @Inject
   public WebMethodsTransactionDecorator(final TxCorrelator txCorrelator,
   		final SensitiveDataScrubber sensitiveDataScrubber,
   		final WebMethodsConfiguration webMethodsConfiguration,
   		final WebMethodsUtils webMethodsUtils)
   {
   	super(sensitiveDataScrubber);
       this.txCorrelator = txCorrelator;
       this.webMethodsConfiguration = webMethodsConfiguration;
       this.webMethodsUtils = webMethodsUtils;
   }
   
   /**
    * Builds the host information from the URL of the outgoing request
    * so that it can be used for tagging purposes.
    */
   @Override
   protected HTTPHost getHostAndPortInfo(Object invokedObject,
           String className,
           String methodName,
           Object[] paramValues)

   {
      try
      {
      	// Index 3 holds the request context, and a null one yields no host; an array shorter than
      	// four raises an index error that the catch below logs.
      	if (paramValues[3] == null) {
      		return null;
      	}
      	Object o = ReflectionUtility.invokeSimpleGetter(paramValues[3], "getUrl");
      	// A null getUrl result fails instanceof as well, so any missing URL gives null instead of
      	// a host.
      	if (!(o instanceof URL)) {
      		return null;
      	}
      	URL url = (URL)o;
         return HttpHostUtil.httpHostConstructor(url);
      }
      catch (Throwable e)
      {
         // Any failure, from reflection or from host construction, is logged together with all
         // argument values, and the method then returns null.
         logger.warn("Could not correlate web methods " +
                 "with following parameters: " +
                 StringOperations.objectArrayToString(paramValues), e);
      }
      return null;
   }
   
   /**
    * A SOAP request is sent as a POST.
    */
   @Override
   protected String getHttpMethod(String methodName)
   {
      // methodName is ignored, so every intercepted call is reported as POST.
      return "POST";
   }
   
   /**
    * Add transaction context to the outgoing header via the HTTPContext
    * setRequestHeader()
    */
   @Override
   protected void propagateTransactionContext(Object invokedObject,
           String className,
           String methodName,
           Object[] paramValues,
           Throwable thrownException,
           Object invocation,
           ICurrentTransactionContext context,
           int transformationId)

   {
       logger.debugParams("Web Methods HTTP correlator - Propogating transaction context {}", new Object[] {context});
       try
       {
           String transactionHeader = txCorrelator.getCorrelationHeader(context, false);
           // The header name singularityheader is fixed; setRequestHeader is looked up with two
           // String parameters on the fourth argument.
           ReflectionUtility.invokeMethod(paramValues[3], SET_REQUEST_METHOD, STRING_STRING_CLASS_ARRAY,
           		new Object[] {"singularityheader", transactionHeader});
           logger.debugParams("Web Methods HTTP correlator - Added HTTP Header for transaction name [{}]", new Object[] {transactionHeader});
           // Gateway correlation runs only after the header was set; if setRequestHeader throws,
           // this step is skipped and the catch logs a warning.
           if (webMethodsConfiguration.isEnableWebMethodsAPIGatewayCorrelation()) {
           	webMethodsUtils.setUpApiGatewayCorrelation(paramValues[3], transactionHeader, logger);
           }
       }
       catch (Throwable e)
       {
           logger.warn("Error adding servlet header" + invokedObject, e);
       }
   }

	@Override
	protected void propagateTraceContext(Object invokedObject,
			Object[] paramValues, Throwable thrownException,
			Object returnValue, TraceContext traceContext) {
		// Unlike getHostAndPortInfo, this checks the array length before reading index 3.
		if (paramValues == null || paramValues.length < 4) return;		//if there is no actual request context passed to us, we cannot add the traceparent header
		
		Object request = paramValues[3];
		if (request == null) return;							//if the request context is null, we can't process		

		try {
			String traceparentHeader = traceContext.getTraceparent();
			// With no traceparent value, neither the header nor the gateway step runs.
			if (traceparentHeader == null) return;
			
			// Only ReflectionException is caught below; any other exception from these steps
			// propagates to the caller.
			ReflectionUtility.invokeMethod(request, SET_REQUEST_METHOD, STRING_STRING_CLASS_ARRAY,
					new Object[] {"traceparent", traceparentHeader});
			if (webMethodsConfiguration.isEnableWebMethodsAPIGatewayCorrelation()) {
		        // Hands the traceparent value, not the correlation header, to the gateway setup.
		        webMethodsUtils.setUpApiGatewayCorrelation(paramValues[3], traceparentHeader, logger);
		    }
			
		} catch (ReflectionException e) {
			logger.warn("Error adding servlet header", e);
		}

	}

   @Override
   public String getName() {
      return NAME;
   }

   @Override
   public int getInterceptorId() {
       return ID;
   }

   @Override
   public String getDescription() {
       return DESCRIPTION;
   }
   
}
