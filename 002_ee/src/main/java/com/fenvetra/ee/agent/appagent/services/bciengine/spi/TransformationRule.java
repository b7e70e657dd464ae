/*
 * Pairs a method filter with an interceptor class and an optional context object. The public
 * constructors accept only a MatchClassNameFilter or a MatchInterfaceFilter. Each one funnels into
 * the private constructor, which stores the filter as Object, so getFilter yields one of those two
 * kinds and readers must check which. The two-argument constructor leaves the context null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchClassNameFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchInterfaceFilter;

/**
 * Instruments the methods a filter selects with the interceptor of the given class.
 */
public class TransformationRule {

    /**
     * Typed Object so that either filter class fits in one field.
     */
    private final Object filter;
    private final Class<? extends AMethodInterceptor> interceptorClass;
    private final ATransformationRuleContext context;

    public TransformationRule(MatchClassNameFilter filter, Class<? extends AMethodInterceptor> interceptorClass) {
        this(filter, interceptorClass, null);
    }

    public TransformationRule(MatchClassNameFilter filter, Class<? extends AMethodInterceptor> interceptorClass,
            ATransformationRuleContext context) {
        // The Object cast selects the private constructor. Without it, this call would resolve to
        // this same constructor and fail to compile as recursive.
        this((Object) filter, interceptorClass, context);
    }

    public TransformationRule(MatchInterfaceFilter filter, Class<? extends AMethodInterceptor> interceptorClass,
            ATransformationRuleContext context) {
        // Same cast as for the class-name filter, here for the interface filter.
        this((Object) filter, interceptorClass, context);
    }

    private TransformationRule(Object filter, Class<? extends AMethodInterceptor> interceptorClass,
            ATransformationRuleContext context) {
        this.filter = filter;
        this.interceptorClass = interceptorClass;
        this.context = context;
    }

    /** A MatchClassNameFilter or a MatchInterfaceFilter. */
    public Object getFilter() {
        return filter;
    }

    public Class<? extends AMethodInterceptor> getInterceptorClass() {
        return interceptorClass;
    }

    /**
     * Null for rules built with the two-argument constructor.
     */
    public ATransformationRuleContext getTransformationRuleContext() {
        return context;
    }
}
