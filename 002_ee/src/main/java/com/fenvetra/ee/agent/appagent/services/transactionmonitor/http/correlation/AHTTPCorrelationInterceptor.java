package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netviz.ISocketInfoExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.util.scrub.SensitiveDataScrubber;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.opentelemetry.api.MapPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * An interceptor of outgoing HTTP calls: an HTTP exit call to the host and port the subclass
 * finds, which hands the correlation header and the trace context on in the request's headers
 * before the request is sent.
 */
public abstract class AHTTPCorrelationInterceptor extends AFastTransactionExitPointInterceptor {

    private final SensitiveDataScrubber sensitiveDataScrubber;

    protected AHTTPCorrelationInterceptor(SensitiveDataScrubber sensitiveDataScrubber) {
        this.sensitiveDataScrubber = sensitiveDataScrubber;
    }

    /** The server of the call; null when it cannot be told. */
    protected abstract HTTPHost getHostAndPortInfo(Object invokedObject, String className, String methodName,
            Object[] paramValues);

    @Override
    protected TransactionExitPointType getExitPointType() {
        return TransactionExitPointType.HTTP;
    }

    @Override
    protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor interceptor,
            Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {
        HTTPHost host = getHostAndPortInfo(invokedObject, className, methodName, paramValues);
        return new HTTPExitCall(this, getHttpMethod(methodName), host == null ? null : host.getHost(),
                host == null ? null : String.valueOf(host.getPort()),
                host == null ? null : sensitiveDataScrubber.scrubUrl(host.getUrl()));
    }

    /** The HTTP method of the call: by default the name of the client's method, as its get or post. */
    protected String getHttpMethod(String methodName) {
        return methodName;
    }

    @Override
    protected boolean isTransactionCorrelationOnMethodBegin(int transformationId) {
        return true;
    }

    @Override
    public boolean isOpenTelemetrySupportedForFramework() {
        return true;
    }

    @Override
    protected String generateSpanNameFromExitCall(CurrentExitCall currentExitCall) {
        return ((HTTPExitCall) currentExitCall).method.toUpperCase();
    }

    @Override
    protected List<OtelSpanAttribute> provideAgentSpanAttributes(Object invokedObject, Object[] methodArgs,
            CurrentExitCall currentExitCall) {
        HTTPExitCall exitCall = (HTTPExitCall) currentExitCall;
        return Arrays.asList(otelSdk.createOtelSpanAttribute("http.request.method", exitCall.method.toUpperCase()),
                otelSdk.createOtelSpanAttribute("server.address", exitCall.getHost()),
                otelSdk.createOtelSpanAttribute("url.full", String.valueOf(exitCall.url)));
    }

    /** The span's context is not written to the request: its trace is the one the trace context headers carry. */
    @Override
    protected OtelPropagator<Object> provideAgentPropagator(Object invokedObject, Object[] methodArgs, Object returned) {
        return new MapPropagator(new HashMap<String, String>());
    }

    /** An HTTP call to a host and port; "unknown" ones when the server could not be told. */
    static class HTTPExitCall extends CurrentExitCall implements ISocketInfoExitCall {

        private final String method;
        private final String host;
        private final String port;
        private final String url;

        HTTPExitCall(AFastTransactionExitPointInterceptor interceptor, String method, String host, String port, String url) {
            super(interceptor);
            this.method = method;
            this.host = host == null ? "unknown" : host;
            this.port = port == null ? "unknown" : port;
            this.url = url;
        }

        @Override
        public String getDetailString() {
            return host + ":" + port;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }
    }
}
