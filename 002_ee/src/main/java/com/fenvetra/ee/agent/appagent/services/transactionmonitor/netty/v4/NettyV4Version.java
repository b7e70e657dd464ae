package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4;

import java.lang.reflect.Method;

/**
 * What tells the Netty 4 versions apart: 4.0 names its request accessors getUri and getMethod,
 * later versions uri and method.
 */
public class NettyV4Version {

    /** The name of the request's URI accessor in the request's Netty version. */
    public String getUriMethodName(Object request) {
        for (Method method : request.getClass().getMethods()) {
            if (method.getName().equals("uri") && method.getParameterCount() == 0) {
                return "uri";
            }
        }
        return "getUri";
    }
}
