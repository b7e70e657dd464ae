package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4;

import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.agent.util.reflect.Types;

/**
 * Reads Netty 4 HTTP messages by reflection.
 */
public class NettyV4Utils {

    private static final String HTTP_REQUEST_INTERFACE = "io.netty.handler.codec.http.HttpRequest";

    /** Whether the message is a Netty HTTP request. */
    public boolean isHttpRequest(Object message) {
        for (Class<?> type = message == null ? null : message.getClass(); type != null; type = type.getSuperclass()) {
            if (implementsHttpRequest(type)) {
                return true;
            }
        }
        return false;
    }

    /** The value of the request's header; null when it has none or it cannot be read. */
    public String getHeader(Object request, String name) throws ReflectionException {
        Object headers = ReflectionUtility.invokeMethod(request, "headers");
        return (String) ReflectionUtility.invokeMethod(headers, "get", Types.STRING_CLASS_ARRAY, new Object[] {name});
    }

    private static boolean implementsHttpRequest(Class<?> type) {
        for (Class<?> implemented : type.getInterfaces()) {
            if (implemented.getName().equals(HTTP_REQUEST_INTERFACE) || implementsHttpRequest(implemented)) {
                return true;
            }
        }
        return false;
    }
}
