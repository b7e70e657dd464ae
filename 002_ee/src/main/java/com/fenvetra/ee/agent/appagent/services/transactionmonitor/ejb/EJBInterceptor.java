/*
 * Intercepts EJB entry methods as a specialization of AEJBInterceptor, filling in the hooks that
 * base class declares. It builds the match point payload by reinitialising a
 * BasicMatchPointPayload cached on the business transaction context. It treats the presence of an
 * RMI correlation header in the thread's RMICorelationHolder as a sign of an upstream caller. It
 * also registers snapshot display names and supplies the OpenTelemetry span name, RPC attributes
 * and a propagator that reads RMI-carried headers.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.BasicMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb.config.naming.EJBNameResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi.RMICorelationHolder;
import com.fenvetra.ee.controller.api.constants.CallType;

import java.util.ArrayList;
import java.util.List;

public final class EJBInterceptor extends AEJBInterceptor {
	/**
	 * The id is the ordinal of the EJBInterceptor entry in the registry's Id enum, so reordering
	 * that enum changes this value.
	 */
	private static final int ID = FastInterceptorClassRegistry.Id.EJBInterceptor.ordinal();
    private static final String NAME = "com.fenvetra.EJBInterceptor";
    private static final String DESCRIPTION = "entry.ejb.Identifier";
    public int getInterceptorId() {
        return ID;
    }

    protected BasicMatchPointPayload initPayLoad(IBTContext btContext,
                                                 Object invokedObject,
                                                 String className,
                                                 String methodName,
                                                 Object paramValues[], int transformationId) {
         // Reuses the payload instance cached on the context instead of allocating one per call;
         // init fills it with this invocation's values and returns the payload that is used.
         BasicMatchPointPayload basicMatchPointPayload  = btContext.getCachedPayloadInstance(BasicMatchPointPayload.class);
         return basicMatchPointPayload.init(invokedObject, className, methodName, paramValues);
    }

    @Override
    protected boolean isCorrelationHeaderFound(Object invokedObject, String className, String methodName, Object[] paramValues){
         // Only the presence of a header is tested; its content is not inspected here.
         RMICorelationHolder correlationholder= RMICorelationHolder.getRMICorelationHolder();
         return (correlationholder.getHeader() != null);
    }

    @Override
    protected void addDisplayNameForSnapshot(IBTContext btContext, String className, IMatchPointPayload matchPointPayload){
        // The cast relies on the payload having been built by initPayLoad.
        BasicMatchPointPayload payload = (BasicMatchPointPayload) matchPointPayload;
        Object invokedObject = payload.getMethodEnv().getInvokedObject();
        // With a target object, the snapshot display name is "EJB - " followed by the name
        // EJBNameResolver derives from that object; without one, the raw class name is used.
        if(invokedObject!=null){
            String ejbName = null;
            ejbName = EJBNameResolver.getEJB30Name(invokedObject);
            TransactionMonitoringService.getTransactionMonitor().getSnapshotService().addClassMapping(className, CallType.EJB, "EJB - " +ejbName );
        }else{
            TransactionMonitoringService.getTransactionMonitor().getSnapshotService().addClassMapping(className, CallType.EJB, className);
        }
    }

    @Override
	public boolean isOpenTelemetrySupportedForFramework(){
    	return true;
	}

	@Override
	protected OtelPropagator provideOtelPropagator(Object invokedObject, Object[] paramValues, IBTContext btContext) {
		// A new propagator is created per call; it reads headers from the thread's RMI holder
		// rather than from any carrier.
		return new EJBRequestPropagator();
	}

	@Override
	protected String provideSpanName(Object invokedObject, String className, String methodName, Object[] paramValues,
		int transformationId, IBTContext btContext) {
		// For example, class com.acme.OrderBean and method place give the span name
		// "com.acme.OrderBean/place".
		return className + "/" + methodName;
	}

	@Override
	protected List<OtelSpanAttribute> provideSpanAttributes(Object invokedObject, String methodName, Object[] paramValues, IBTContext btContext) {
		// Adds three RPC attributes, with rpc.service taken from the target's runtime class, so
		// invokedObject is dereferenced and must be non-null here.
		List<OtelSpanAttribute> attributes = new ArrayList<>();
		attributes.add(otelSdk.createOtelSpanAttribute("rpc.system", "java_rmi"));
		attributes.add(otelSdk.createOtelSpanAttribute("rpc.service", invokedObject.getClass().getName()));
		attributes.add(otelSdk.createOtelSpanAttribute("rpc.method", methodName));
		return attributes;
	}

    public String getName() {
        return NAME;
    }
    public String getDescription() {
        return DESCRIPTION;
    }

}
