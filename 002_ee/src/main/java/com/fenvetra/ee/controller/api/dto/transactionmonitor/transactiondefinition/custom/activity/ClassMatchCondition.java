/*
 * Holds a match type and class name fixed at construction, plus a data gatherer config set
 * afterwards, whose getter chain and position pick the gathered object.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

/**
 * A condition that the class of a gathered object matches a name.
 */
public class ClassMatchCondition {

    private final POJOMatchType matchType;
    private final String className;
    /**
     * Not final, unlike the other two fields: it stays null until setDataGathererConfig is called.
     */
    private MethodInvocationDataGathererConfig dataGathererConfig;

    public ClassMatchCondition(POJOMatchType matchType, String className) {
        this.matchType = matchType;
        this.className = className;
    }

    public void setDataGathererConfig(MethodInvocationDataGathererConfig dataGathererConfig) {
        this.dataGathererConfig = dataGathererConfig;
    }
}
