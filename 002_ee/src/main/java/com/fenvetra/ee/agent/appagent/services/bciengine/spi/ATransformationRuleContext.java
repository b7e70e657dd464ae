package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * What a rule carries for its interceptor beyond the methods it selects.
 */
public abstract class ATransformationRuleContext {
}
