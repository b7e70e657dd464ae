package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;

/**
 * An interceptor of the custom activities that the controller configures. No rule of this agent
 * names it, so it is held by the activity container and does nothing.
 */
public class ActivityConsumerPOJOEntryPointInterceptor extends AMethodInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.ActivityConsumerPOJOEntryPointInterceptor.ordinal();
    }
}
