/*
 * Lets OpenTelemetry read and write the headers of one Netty HTTP request by reflection. Each of
 * keys, get and set calls the request's headers() again, then calls names, get or set on the
 * result. Reflection failures never escape: keys falls back to an empty set and get to null, so a
 * request that cannot be read looks like one with no headers.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.agent.util.reflect.Types;
import com.fenvetra.ee.opentelemetry.api.OtelPropagator;

import java.util.Collections;
import java.util.Set;

/**
 * OpenTelemetry carrier adapter over the headers of the Netty HTTP request given to the
 * constructor; the carrier argument is ignored.
 */
public class MicronautNettyHttpRequestPropagator implements OtelPropagator<Object> {

    private final Object request;

    public MicronautNettyHttpRequestPropagator(Object request) {
        this.request = request;
    }

    public Object getCarrier() {
        return request;
    }

    @SuppressWarnings("unchecked")
    public Iterable<String> keys(Object carrier) {
        try {
            // The result of names is cast unchecked to Set<String>, so a different element type
            // would fail only when a caller reads it.
            return (Set<String>) ReflectionUtility.invokeMethod(ReflectionUtility.invokeMethod(request, "headers"), "names");
        } catch (ReflectionException e) {
            return Collections.emptySet();
        }
    }

    public String get(Object carrier, String key) {
        try {
            return (String) ReflectionUtility.invokeMethod(ReflectionUtility.invokeMethod(request, "headers"), "get",
                    Types.STRING_CLASS_ARRAY, new Object[] {key});
        } catch (ReflectionException e) {
            return null;
        }
    }

    public void set(Object carrier, String key, String value) {
        try {
            // The method is looked up by the (String, Object) signature of Netty's
            // HttpHeaders.set, so the value is passed as an Object.
            ReflectionUtility.invokeMethod(ReflectionUtility.invokeMethod(request, "headers"), "set",
                    new Class<?>[] {String.class, Object.class}, new Object[] {key, value});
        } catch (ReflectionException e) {
            // the request keeps its headers
        }
    }
}
