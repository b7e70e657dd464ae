/*
 * Keeps per thread the transaction context it serves and one reusable payload per payload class;
 * the package-private setter is the only writer of the current context.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import java.util.HashMap;
import java.util.Map;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;

/**
 * The request each thread serves, one at a time.
 */
public class BTContext implements IBTContext {

    private final ThreadLocal<ICurrentTransactionContext> current = new ThreadLocal<ICurrentTransactionContext>();
    private final ThreadLocal<Map<Class<?>, Object>> payloads = ThreadLocal.withInitial(HashMap::new);

    public ICurrentTransactionContext getCurrentTransaction() {
        return current.get();
    }

    public <T> T getCachedPayloadInstance(Class<T> payloadClass) {
        // Made on the thread's first request for that class with its no-arg constructor, then
        // reused; a class without an accessible one fails, and one not extending
        // BasicMatchPointPayload fails the cast.
        T payload = payloadClass.cast(payloads.get().computeIfAbsent(payloadClass, type -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Payload " + type.getName() + " not made", e);
            }
        }));
        ((BasicMatchPointPayload) payload).reset();
        return payload;
    }

    void setCurrentTransaction(ICurrentTransactionContext transactionContext) {
        if (transactionContext == null) {
            // Removing the value, rather than storing null, drops the thread's entry.
            current.remove();
        } else {
            current.set(transactionContext);
        }
    }
}
