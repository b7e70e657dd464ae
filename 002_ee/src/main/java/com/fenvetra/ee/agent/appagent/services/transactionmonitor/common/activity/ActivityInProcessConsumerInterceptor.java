package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;

/**
 * The consumer side of an in-process custom activity. Custom activities come with their own issue;
 * until then this interceptor is not bound, and the engine leaves its rules out.
 */
public class ActivityInProcessConsumerInterceptor extends AMethodInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.ActivityInProcessConsumerInterceptor.ordinal();
    }
}
