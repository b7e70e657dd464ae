package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

/**
 * The conditions under which a custom activity rule acts.
 */
public class ValidatorConfig {

    private ClassMatchCondition[] classMatchConditions;

    public void setClassMatchConditions(ClassMatchCondition[] classMatchConditions) {
        this.classMatchConditions = classMatchConditions;
    }
}
