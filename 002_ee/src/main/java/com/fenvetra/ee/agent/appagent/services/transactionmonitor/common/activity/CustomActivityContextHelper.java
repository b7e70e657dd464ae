/*
 * Builds the rule context of a custom activity: the public static factory wraps the gathered
 * correlation object, the in-process and producer flags and the validator in a nested context
 * whose fields are fixed at construction.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ATransformationRuleContext;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity.ValidatorConfig;

/**
 * Makes the rule context of a custom activity: the object that ties its producer and consumer
 * sides together, and when the rule acts.
 */
public final class CustomActivityContextHelper {

    /**
     * The private constructor leaves the static factory as the only entry point.
     */
    private CustomActivityContextHelper() {
    }

    public static ATransformationRuleContext createCustomActivityContext(MethodInvocationDataGathererConfig correlationObject,
            boolean inProcess, boolean producer, ValidatorConfig validator) {
        return new CustomActivityContext(correlationObject, inProcess, producer, validator);
    }

    /**
     * The final fields are package-private, so code of this package reads them directly, with no
     * getters.
     */
    static final class CustomActivityContext extends ATransformationRuleContext {

        final MethodInvocationDataGathererConfig correlationObject;
        final boolean inProcess;
        /**
         * Together with inProcess, tells which side of the activity the rule serves.
         */
        final boolean producer;
        final ValidatorConfig validator;

        CustomActivityContext(MethodInvocationDataGathererConfig correlationObject, boolean inProcess, boolean producer,
                ValidatorConfig validator) {
            this.correlationObject = correlationObject;
            this.inProcess = inProcess;
            this.producer = producer;
            this.validator = validator;
        }
    }
}
