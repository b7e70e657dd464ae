/*
 * Routes an intercepted method's environment (target object, class, method, parameters, throwable
 * and return value) to the POJO data gatherers whose transformation rules matched that method.
 * getPojoDgInterceptorInstance fetches the POJO data-gatherer interceptor from the fast
 * interceptor registry. processFromTransformationId looks up the rules for a transformation id and
 * calls processFor once per rule. processFor keeps a rule only if its context is a
 * MethodEnvironmentTransformationContext, its id is in the current transaction's data gatherer
 * set, and the gatherer agrees to process it. The async helpers treat every call as synchronous
 * and already complete, with no result and no pending tasks recorded.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ATransformationRuleContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo.MethodEnvironmentTransformationContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo.POJODataGathererInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo.POJODataGathererRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

public class POJODataGathererHelper {

	/**
	 * Returns null when the registered instance is not a POJODataGathererInterceptor, including
	 * when the registry yields null, since instanceof is false for null.
	 */
	public static POJODataGathererInterceptor getPojoDgInterceptorInstance(){
		IFastMethodInterceptor pojoDgInt = FastInterceptorClassRegistryBoot.getFastInterceptorInstance(FastInterceptorClassRegistry.getPojoDgInterceptorId());
		if (pojoDgInt instanceof POJODataGathererInterceptor) {
			return (POJODataGathererInterceptor)pojoDgInt;
		}
		return null;
	}

	/**
	 * The three async queries ignore their argument: isAsync is always false, isAsyncCompleted
	 * always true and getAsyncResult always null.
	 */
	public static boolean isAsync(Object data) {
		return false;
	}
	public static boolean isAsyncCompleted(Object data) {
		return true;
	}

	public static Object getAsyncResult(Object data) {
		return null;
	}

	/**
	 * Returns immediately; the config and gatherer arguments are not used.
	 */
	public static void addPendingTaskObjects(Object data, final MethodInvocationDataGathererConfig invocationTransformerConfig, final POJODataGatherer pojoDataGathererObj) {
		return;
	}

	public static void processFromTransformationId(POJODataGatherer pojoDataGatherer, Object invokedObject, String className,
											String methodName, Object paramValues[], Throwable throwable, Object returnVal,
											int transID){
		// With exactly one matching rule the direct call is taken. With zero rules the loop below
		// runs no times, so nothing is processed. With three rules processFor runs three times on
		// the same inputs.
		TransformationRule[] tranformationRules = POJODataGathererRuleApplier.getTransformationInfo(transID).getMatchingTransformationRules();
		if(tranformationRules.length == 1){
			processFor(pojoDataGatherer, invokedObject, className, methodName, paramValues, throwable, returnVal, tranformationRules[0]);
		}else {
			/*
			 * More than one rule for the same class and method. Possibly because data gatherer has multiple
			 * params with the same operation and method. We do not know which data object goes with which
			 * data gatherer. So send the method input presented to us to all the data gatherer for matching.
			 */

			for (TransformationRule tranformationRule : tranformationRules) {
				processFor(pojoDataGatherer, invokedObject, className, methodName, paramValues, throwable, returnVal, tranformationRule);
			}
		}
	}

	/**
	 * Does nothing unless all three checks pass; the gatherer's own shouldProcess is the last of
	 * them.
	 */
	private static void processFor(POJODataGatherer pojoDataGatherer, Object invokedObject, String className, String methodName, Object[] paramValues,
									Throwable throwable, Object returnVal, TransformationRule transformationRule) {
		ATransformationRuleContext ruleContext = transformationRule.getTransformationRuleContext();
		if (!(ruleContext instanceof MethodEnvironmentTransformationContext)) {
			return;
		}

		MethodEnvironmentTransformationContext transformationContext = (MethodEnvironmentTransformationContext) ruleContext;

		// Returns when there is no current transaction, when its data gatherer set is null, or
		// when that set lacks this context's id. Gatherers therefore run only for transactions
		// configured to collect them.
		ICurrentTransactionContext ctc = TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction();
		if (ctc == null || ctc.getTransaction().getDataGathererSet() == null || !ctc.getTransaction().getDataGathererSet().contains(transformationContext.getId())) {
			return;
		}

		// Verify that we should run the one DataGatherer that produced this rule
		if (pojoDataGatherer.shouldProcess(transformationContext)) {
			pojoDataGatherer.processFor(transformationContext, invokedObject, className, methodName, paramValues, throwable, returnVal);
		}
	}

}
