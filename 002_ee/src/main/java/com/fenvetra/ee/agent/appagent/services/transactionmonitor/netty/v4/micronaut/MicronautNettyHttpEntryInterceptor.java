/*
 * Wraps the Netty 4 HTTP entry interception in a Micronaut-specific variant. A tracked call
 * reaches the inherited Netty logic only when MicronautFrameworkIdentifier reports the framework
 * in use; otherwise the begin hook returns null. javax.inject builds the single instance and
 * passes a Micronaut request reflector in the argument position the superclass uses for its
 * request reflector. For OpenTelemetry, the class reports support, builds a propagator around the
 * request the superclass extracts, and adds the request's URI and path as span attributes read by
 * reflection. The other overrides return constants that name this interceptor for registration and
 * logging.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.ThreadLocalManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncPayloadContextMap;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncTransactionUtil;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.NettyConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4EntryInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4HttpResponseReflector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4Utils;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4Version;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MicronautNettyHttpEntryInterceptor extends NettyV4EntryInterceptor {

    private static final String INTERCEPTOR = "MicronautNettyHttpEntryInterceptor";
    private static final String NAME = "com.fenvetra." + INTERCEPTOR;
    private static final String DESC = "entry.micronaut.http." + INTERCEPTOR;
    /**
     * The id is the ordinal of the matching FastInterceptorClassRegistry.Id constant, so inserting
     * or reordering constants in that enum changes the value getInterceptorId reports.
     */
    private static final int ID = FastInterceptorClassRegistry.Id.MicronautNettyHttpEntryInterceptor.ordinal();
    private static final String LOGGER_NAME = "com.fenvetra.tm.micronaut." + INTERCEPTOR;

    /**
     * Consulted on every tracked method begin to decide whether this interceptor does any work at
     * all.
     */
    private final MicronautFrameworkIdentifier micronautFrameworkIdentifier;

    @Inject
    public MicronautNettyHttpEntryInterceptor(final ATEPConstructorArgs args, final IConfigManager configManager,
                                              final AsyncConfiguration asyncConfiguration, final AsyncPayloadContextMap asyncPayloadContextMap,
                                              final AsyncTransactionUtil asyncTransactionUtil, final ThreadLocalManager threadLocalManager,
                                              final NettyConfiguration nettyConfiguration, final MicronautNettyHttpRequestReflector nettyHttpRequestReflector,
                                              final NettyV4HttpResponseReflector nettyHttpResponseReflector, final NettyV4Utils nettyV4Utils,
                                              final NettyV4Version nettyV4Version, final TraceContextConfiguration traceContextConfiguration,
                                              final MicronautFrameworkIdentifier micronautFrameworkIdentifier) {

        super(args, configManager, asyncConfiguration, asyncPayloadContextMap, asyncTransactionUtil, threadLocalManager, nettyConfiguration,
                nettyHttpRequestReflector, nettyHttpResponseReflector, nettyV4Utils, nettyV4Version, traceContextConfiguration);
        this.micronautFrameworkIdentifier = micronautFrameworkIdentifier;
    }

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {

        // When the identifier says Micronaut is not in use, returning null before reaching super
        // skips all inherited entry handling for this call. The check is repeated on each call
        // rather than cached here.
        if (!micronautFrameworkIdentifier.isMicronautFrameworkBeingUsed()) {
            this.logger.debug("Returning as micronaut framework not being used.");
            return null;
        }

        return super.onMethodBeginTracked(invokedObject, className, methodName, paramValues, transformationId);
    }

    @Override
    public int getInterceptorId() {
        return ID;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return DESC;
    }

    @Override
    public String getLoggerName() {
        return LOGGER_NAME;
    }

    @Override
    public boolean isOpenTelemetrySupportedForFramework() {
        return true;
    }

    @Override
    protected OtelPropagator provideOtelPropagator(Object invokedObject, Object[] paramValues, IBTContext btContext) {
        // The request object comes from the inherited getHttpRequest, which is given both the
        // parameters and the invoked object. It is wrapped as it is in a
        // MicronautNettyHttpRequestPropagator.
        Object nettyHttpRequest = getHttpRequest(paramValues, invokedObject);
        return new MicronautNettyHttpRequestPropagator(nettyHttpRequest);
    }

    @Override
    protected List<OtelSpanAttribute> provideSpanAttributes(Object invokedObject, String methodName, Object[] paramValues, IBTContext btContext) {

        List<OtelSpanAttribute> attributes = new ArrayList<>();
        Object nettyHttpRequest = getHttpRequest(paramValues, invokedObject);

        try {
            // Both methods are looked up by name on the runtime request object. If either call
            // throws ReflectionException, neither attribute is added and the list comes back
            // empty, because the adds run only after both calls succeed.
            Object uriPath = ReflectionUtility.invokeMethod(nettyHttpRequest, "getUri");
            Object pathInfo = ReflectionUtility.invokeMethod(nettyHttpRequest, "getPath");

            // String.valueOf turns a null result into the text "null" rather than skipping the
            // attribute. For example, a request whose getPath returns null yields servlet.path =
            // "null".
            attributes.add(otelSdk.createOtelSpanAttribute("uri.context", String.valueOf(uriPath)));
            attributes.add(otelSdk.createOtelSpanAttribute("servlet.path", String.valueOf(pathInfo)));

        } catch (ReflectionException e) {
            // Logging happens only when isCached() is false; a cached exception is swallowed
            // silently and the empty list is still returned.
            if (!e.isCached()) {
                logger.debug("Not able to get relevant attributes : " + e);
            }
        }

        return attributes;
    }
}
