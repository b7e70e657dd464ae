/*
 * Treats a send through a Spring Integration message channel as a tracked exit call of the custom
 * type. On method begin, the base class resolves the backend through
 * SpringIntegrationBackendResolver and has correlation, and optionally trace, headers written into
 * the outgoing message through SpringIntegrationHelper. Every path takes the message from the
 * first call parameter. For OpenTelemetry, the message becomes the carrier through
 * SpringIntegrationMessagePropagator, and spans are named "<exit name> send" with messaging
 * attributes from the SpringExitCall.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CorrelationHeader;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IFastBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TransactionCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IRequestDataStore;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import java.util.ArrayList;
import java.util.List;

public class SpringIntegrationMessageChannelExitInterceptor extends AFastTransactionExitPointInterceptor
{
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.springintegration.SpringIntegrationMessageChannelExit");

    private static final String NAME = "com.fenvetra.SpringIntegrationMessageChannelExitInterceptor";

    private static final String DESC = "exit.spring.int.MessageChannelExit";

    private static final int ID = FastInterceptorClassRegistry.Id.SpringIntegrationMessageChannelExitInterceptor.ordinal();

    /**
     * Returning null means no exit call is recorded. That happens for any class whose name
     * contains "DirectChannel", and for an object that does not implement NamedComponent when that
     * interface was found. If the interface could not be loaded, every other channel is still
     * tracked.
     */
    @Override
    protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor interceptor, Object invokedObject,
        String className, String methodName, Object[] paramValues, int transformationId)
    {
        Class cls = invokedObject.getClass();
        Class namedComponentIfClz = SpringIntegrationHelper.getNamedComponentClz(invokedObject, logger);
        if (cls.getName().contains("DirectChannel") || namedComponentIfClz != null && !namedComponentIfClz.isAssignableFrom(invokedObject.getClass()))
        {
            return null;
        }
        return new SpringExitCall(interceptor);
    }

    @Override
    public int getInterceptorId()
    {
        return ID;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESC;
    }

    @Override
    protected boolean isMetricsReporter()
    {
        return true;
    }

    @Override
    protected boolean isHostResolverOnMethodBegin(CurrentExitCall currentExitCall)
    {
        return true;
    }

    @Override
    protected IFastBackendResolver getBackendResolver(Object invokedObject, String className, String methodName, Object[] paramValues,
        Throwable thrownException, Object returnValue, IRequestDataStore context, CurrentExitCall exitCall)
    {
        return SpringIntegrationBackendResolver.getInstance();
    }

    /**
     * Correlation runs on begin and not on end, so the header is already on the message when it is
     * sent.
     */
    @Override
    protected boolean isTransactionCorrelationOnMethodBegin(int transformationId)
    {
        return true;
    }

    @Override
    protected boolean isTransactionCorrelationOnMethodEnd(int transformationId)
    {
        return false;
    }

    /**
     * With a live transaction, the correlation header for the current exit call gets
     * "*donotresolve=true" appended. Without one, a disabling header is sent instead. The result
     * is written under "singularityheader", and any Throwable is logged together with the header
     * value.
     */
    @Override
    protected void propagateTransactionContext(Object invokedObject, String className, String methodName, Object[] paramValues, Throwable
        thrownException, Object returnValue, ICurrentTransactionContext context, int transformationId)
    {
        String transactionHeader = null;
        try
        {
            if (null != context)
            {
                transactionHeader = TransactionCorrelator.getCorrelationHeader(context, context.getCurrentExitCall());
                transactionHeader = transactionHeader + "*donotresolve=true";
            }
            else
            {
                transactionHeader = TransactionCorrelator.getDisablingCorrelationHeader();
            }
            Object messageObj = getMessage(paramValues);
            if (null == messageObj)
            {
                logger.debug("Cannot propagate transaction context as Message Object is null");
                return;
            }
            SpringIntegrationHelper.setHeader(messageObj, "singularityheader", transactionHeader,
                CorrelationHeader.getCorrelationHeaderObjectArray());
            if (logger.isDebugEnabled())
            {
                logger.debug("Outgoing correlation header = " + transactionHeader);
            }
        }
        catch (Throwable e)
        {
            logger.error("Error propagating header [" + transactionHeader + "]", e);
        }

    }

    /**
     * The W3C traceparent and tracestate values are written under their standard key names, each
     * using its own key array.
     */
    @Override
    protected void propagateTraceContext(Object invokedObject, Object[] paramValues, Throwable thrownException, Object returnValue,
        TraceContext traceContext)
    {
        Object messageObj = getMessage(paramValues);
        String traceparentHeader = traceContext.getTraceparent();
        SpringIntegrationHelper.setHeader(messageObj, "traceparent", traceparentHeader, TraceContext.TRACEPARENT_HEADER_OBJECT_ARRAY);
        String tracestateHeader = traceContext.getTracestate();
        SpringIntegrationHelper.setHeader(messageObj, "tracestate", tracestateHeader, TraceContext.TRACESTATE_HEADER_OBJECT_ARRAY);
    }

    /**
     * The cast holds because createCurrentExitCall only ever creates SpringExitCall instances.
     */
    @Override
    protected void addBackendCallDetailsForSnapshot(CurrentExitCall currentExitCall, Object invokedObject, String className, String methodName,
        Object[] paramValues, Throwable thrownException, Object returnValue, SnapshotExitCall exitCallDetail)
    {
        SpringExitCall springExitCall = (SpringExitCall)currentExitCall;
        exitCallDetail.setDetailString(springExitCall.getExitName());
        exitCallDetail.setExitPointName(springExitCall.getExitName());
    }

    @Override
    protected TransactionExitPointType getExitPointType()
    {
        return TransactionExitPointType.CUSTOM;
    }

    @Override
    public boolean isOpenTelemetrySupportedForFramework()
    {
        return true;
    }

    /**
     * Unlike propagateTransactionContext, this adds no "*donotresolve=true" suffix, and it expects
     * a current transaction to exist.
     */
    @Override
    protected String provideCorrelationHeader()
    {
        ICurrentTransactionContext context = txMonitor.getCurrentTransaction();
        return TransactionCorrelator.getCorrelationHeader(context, context.getCurrentExitCall());
    }

    @Override
    protected OtelPropagator<Object> provideAgentPropagator(Object invokedObject, Object[] paramValues, Object returnValue)
    {
        return new SpringIntegrationMessagePropagator(getMessage(paramValues));
    }

    @Override
    protected List<OtelSpanAttribute> provideAgentSpanAttributes(Object invokedObject, Object[] paramValues, CurrentExitCall currentExitCall)
    {
        List<OtelSpanAttribute> attributes = new ArrayList<>();
        if (currentExitCall instanceof SpringExitCall)
        {
            SpringExitCall springExitCall = (SpringExitCall)currentExitCall;
            attributes.add(otelSdk.createOtelSpanAttribute("messaging.destination", springExitCall.getExitName()));
            // The lowercased value is "springintegration".
            attributes.add(otelSdk.createOtelSpanAttribute("messaging.system", "SpringIntegration".toLowerCase()));
        }
        return attributes;
    }

    @Override
    protected String generateSpanNameFromExitCall(CurrentExitCall currentExitCall)
    {
        if (currentExitCall instanceof SpringExitCall)
        {
            SpringExitCall springExitCall = (SpringExitCall)currentExitCall;
            return springExitCall.getExitName() + " send";
        }
        // An empty name is returned for any exit call that is not a SpringExitCall.
        return "";
    }

    @Override
    protected boolean isFrameworkMQ()
    {
        return true;
    }

    /**
     * The intercepted method is expected to take the message as its first argument.
     */
    private Object getMessage(Object[] paramValues)
    {
        return paramValues[0];
    }
}
