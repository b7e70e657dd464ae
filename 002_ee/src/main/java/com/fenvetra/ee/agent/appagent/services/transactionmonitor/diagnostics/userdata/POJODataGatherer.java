package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo.MethodEnvironmentTransformationContext;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

/**
 * Reads a data gatherer's value at a call, the getter chain applied to the invoked object or to
 * an argument, into the user data of the transaction's request.
 */
public class POJODataGatherer {

    /** Whether the gatherer reads anything. */
    public boolean shouldProcess(MethodEnvironmentTransformationContext transformationContext) {
        return transformationContext.getDataGathererConfig() != null;
    }

    public void processFor(MethodEnvironmentTransformationContext transformationContext, Object invokedObject, String className,
            String methodName, Object[] paramValues, Throwable throwable, Object returnVal) {
        MethodInvocationDataGathererConfig config = transformationContext.getDataGathererConfig();
        Object target = config.getPosition() < 0 ? invokedObject
                : config.getPosition() < paramValues.length ? paramValues[config.getPosition()] : null;
        Object value = config.getGetterChain().length == 0 ? target
                : ReflectionUtility.getSimpleGetterChainWithoutLogsRecursive(target, String.join(".", config.getGetterChain()));
        TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction().getUserData()
                .put(transformationContext.getName(), String.valueOf(value));
    }
}
