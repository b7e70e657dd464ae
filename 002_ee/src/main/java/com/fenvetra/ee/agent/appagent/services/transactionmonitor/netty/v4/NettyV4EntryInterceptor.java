/*
 * Turns a Netty 4 channelRead call into an entry point built on ServletInterceptor. initPayLoad
 * finds the HTTP request among the arguments, passes its trace context and correlation header to
 * the transaction monitor, and returns a per-thread payload. For a message that is not an HTTP
 * request it returns null. getTransactionName and addDisplayNameForSnapshot find the request again
 * from the payload's saved arguments instead of a field, so the class holds no per-request state.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.ThreadLocalManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncPayloadContextMap;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncTransactionUtil;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.BasicMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CorrelationHeader;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.RequestReflector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.servlet.ServletInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.NettyConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;

/**
 * The entry point of HTTP requests that a Netty 4 inbound handler reads (channelRead with the
 * request as its message): the transaction is named after the request's path, and continues the
 * caller's when the request carries the correlation header. Other messages begin nothing.
 */
public abstract class NettyV4EntryInterceptor extends ServletInterceptor {

    protected final IADLogger logger = ADLoggerFactory.getLogger(getLoggerName());

    private final RequestReflector nettyHttpRequestReflector;
    private final NettyV4Utils nettyV4Utils;
    private final TraceContextConfiguration traceContextConfiguration;

    protected NettyV4EntryInterceptor(ATEPConstructorArgs args, IConfigManager configManager, AsyncConfiguration asyncConfiguration,
            AsyncPayloadContextMap asyncPayloadContextMap, AsyncTransactionUtil asyncTransactionUtil, ThreadLocalManager threadLocalManager,
            NettyConfiguration nettyConfiguration, RequestReflector nettyHttpRequestReflector,
            NettyV4HttpResponseReflector nettyHttpResponseReflector, NettyV4Utils nettyV4Utils, NettyV4Version nettyV4Version,
            TraceContextConfiguration traceContextConfiguration) {
        super(args, configManager);
        this.nettyHttpRequestReflector = nettyHttpRequestReflector;
        this.nettyV4Utils = nettyV4Utils;
        this.traceContextConfiguration = traceContextConfiguration;
    }

    @Override
    protected IMatchPointPayload initPayLoad(IBTContext btContext, Object invokedObject, String className, String methodName,
            Object[] paramValues, int transformationId) {
        Object request = getHttpRequest(paramValues, invokedObject);
        // No headers are read for a non-HTTP message.
        if (request == null) {
            return null;
        }
        try {
            // traceparent is read even when propagation is off. The trace context is set up only
            // when propagation is enabled and the header exists, and tracestate may then be null.
            String traceparent = nettyV4Utils.getHeader(request, "traceparent");
            if (traceContextConfiguration.isPropagationEnabled() && traceparent != null) {
                transactionMonitor.setUpTraceContext(traceparent, nettyV4Utils.getHeader(request, "tracestate"));
            }
            // This runs whether or not the header exists; per ITransactionMonitor, a null value
            // clears any correlation held from before.
            transactionMonitor.setUpCorrelation(nettyV4Utils.getHeader(request, CorrelationHeader.HEADER_NAME));
        } catch (ReflectionException e) {
            if (!e.isCached()) {
                logger.debug("Could not read the request's headers", e);
            }
        }
        // The thread's cached payload instance is reinitialised with this call's arguments, which
        // getTransactionName later reads back.
        return btContext.getCachedPayloadInstance(BasicMatchPointPayload.class).init(invokedObject, className, methodName, paramValues);
    }

    /** The request's path; null when it cannot be read. */
    @Override
    protected String getTransactionName(IMatchPointPayload payload) {
        MethodExecutionEnvironment env = ((BasicMatchPointPayload) payload).getMethodEnv();
        // The request is found again from the saved arguments; when the message is not an HTTP
        // request, the reflector is given null.
        String uri = nettyHttpRequestReflector.getURI(getHttpRequest(env.getParamValues(), env.getInvokedObject()));
        // Drops the query string: "/orders/7?page=2" becomes "/orders/7". A URI of "?a=1" gives an
        // empty name, not null.
        return uri == null ? null : uri.split("\\?")[0];
    }

    /** The message read, when it is an HTTP request; else null. */
    @Override
    protected Object getHttpRequest(Object[] paramValues, Object invokedObject) {
        // channelRead(ctx, msg) puts the message at index 1. The length check keeps a shorter
        // argument array from throwing, and isHttpRequest walks every superclass and interface
        // looking for Netty's HttpRequest.
        return paramValues.length > 1 && nettyV4Utils.isHttpRequest(paramValues[1]) ? paramValues[1] : null;
    }

    @Override
    protected Object getHttpResponse(Object invokedObject, Object[] paramValues) {
        return null;
    }

    @Override
    protected void addDisplayNameForSnapshot(IBTContext btContext, String className, IMatchPointPayload payload) {
        String uri = getTransactionName(payload);
        // The same query-less path goes in as both arguments, and it is null when the URI could
        // not be read.
        btContext.getCurrentTransaction().getSnapshot().scrubAndAddUriProperty(uri, uri);
    }
}
