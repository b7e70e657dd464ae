package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.RequestReflector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4Version;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

/**
 * Reads the Netty 4 HTTP requests that Micronaut's server handles.
 */
public class MicronautNettyHttpRequestReflector extends RequestReflector {

    private final NettyV4Version nettyV4Version;

    public MicronautNettyHttpRequestReflector(NettyV4Version nettyV4Version) {
        this.nettyV4Version = nettyV4Version;
    }

    /** The request's URI, its query string with it; null when it cannot be read. */
    @Override
    public String getURI(Object request) {
        try {
            return request == null ? null : (String) ReflectionUtility.invokeMethod(request, nettyV4Version.getUriMethodName(request));
        } catch (ReflectionException e) {
            return null;
        }
    }
}
