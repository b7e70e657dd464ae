/*
 * Turns sockets and address pairs into SocketEvent records, and pulls a java.net.Socket out of
 * arbitrary holder objects by reflection. getSocket calls tryGetSocket, which reads a field named
 * socket and falls back to f_socket. Two static sets record which holder classes need the fallback
 * and which yield nothing, so later lookups for the same class skip the failing attempts. The sets
 * are shared by every caller, and this class only ever adds to them.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.network.socketevents;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.network.SocketWrapper;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.util.javaspecific.collections.ADConcurrentSet;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketEventUtil {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.network.SocketEventUtil");

    /**
     * Class names whose socket lives in f_socket; membership sends tryGetSocket straight to that
     * field.
     */
    private static final ADConcurrentSet<String> oracleCoherenceSocketHolders = new ADConcurrentSet<>();

    /**
     * Class names for which reflection failed outright; tryGetSocket returns null for them without
     * trying any field.
     */
    private static final ADConcurrentSet<String> socketChannelClassesToAvoid = new ADConcurrentSet<>();

    private SocketEventUtil() {
    }

    public static SocketEvent createFromSocket(String eventType, SocketWrapper socketWrapper, String classNameSource) {
        return createFromSocket(eventType, socketWrapper.getSocket(), classNameSource);
    }

    public static SocketEvent createFromSocket(String eventType, Socket socket, String classNameSource) {
        String localHost = "<unknown-host>";
        InetAddress localAddress = socket.getLocalAddress();
        if (localAddress != null) {
            localHost = localAddress.toString();
        }
        // Ports are taken as the socket reports them: getLocalPort is -1 when not bound and
        // getPort is 0 when not connected, so events can carry those values.
        int localPort = socket.getLocalPort();

        String remoteHost = "<unknown-host>";
        InetAddress inetAddress = socket.getInetAddress();
        if (inetAddress != null) {
            remoteHost = inetAddress.toString();
        }
        int remotePort = socket.getPort();

        return new SocketEvent(eventType, localHost, localPort, remoteHost, remotePort, classNameSource);
    }

    public static SocketEvent createFromInetAddress(String eventType, InetSocketAddress localInetAddress, InetSocketAddress remoteInetAddress, String classNameSource) {
        // If either address is missing, the method returns null instead of an event, so callers
        // must handle a null result.
        if ((localInetAddress == null) || (remoteInetAddress == null)) {
            return null;
        }
        String localHost = localInetAddress.getAddress().toString();
        String remoteHost = remoteInetAddress.getAddress().toString();

        int localPort = localInetAddress.getPort();
        int remotePort = remoteInetAddress.getPort();

        return new SocketEvent(eventType, localHost, localPort, remoteHost, remotePort, classNameSource);
    }


    public static SocketWrapper getSocket(Object socketHolder) {
        if (socketHolder == null) {
            logger.debug("stream == null");
            return null;
        }

        Object socketObject = null;

        try {
            socketObject = tryGetSocket(socketHolder);
        } catch (ReflectionException e) {
            // Any reflection failure, including the case where both socket and f_socket are
            // absent, marks the holder class so that later calls for it return null at once.
            socketChannelClassesToAvoid.add(socketHolder.getClass().getName());
            if (!e.isCached()) {
                logger.error("Error fetching socketObject");
            }
        }

        if (socketObject == null) {
            logger.debug("socketObject == null");
            return null;
        }
        // A field that exists but holds something other than a Socket gives null, and the class is
        // not marked, so the reflection is repeated on the next call.
        if (!(socketObject instanceof Socket)) {
            if (logger.isDebugEnabled()) {
                logger.debug("socketObject instanceof " + socketObject.getClass().getName());
            }
            return null;
        }

        Socket socket = (Socket) socketObject;

        return new SocketWrapper(socket);
    }

    private static Object tryGetSocket(Object streamObject) throws ReflectionException {
        if (socketChannelClassesToAvoid.contains(streamObject.getClass().getName())) {
            if (logger.isTraceEnabled()) {
                logger.trace("No field [socket], or [f_socket] present in " + streamObject.getClass().getName() + " object");
            }
            return null;
        }
        // For a class known from an earlier fallback, reading f_socket directly avoids a failed
        // lookup of socket. If f_socket now fails, the exception reaches getSocket, which marks
        // the class to avoid.
        if (oracleCoherenceSocketHolders.contains(streamObject.getClass().getName())) {
            return ReflectionUtility.getField(streamObject, "f_socket", true);
        }

        try {
            return ReflectionUtility.getField(streamObject, "socket", true);
        } catch (ReflectionException e) {
            logger.info("Trying search oracle coherence socket");
            return tryWeblogicCoherence(streamObject);
        }
    }

    private static Object tryWeblogicCoherence(Object streamObject) throws ReflectionException {
        // The class is recorded only after f_socket is read without an exception; a failure here
        // propagates and leaves the set unchanged.
        Object object = ReflectionUtility.getField(streamObject, "f_socket", true);
        oracleCoherenceSocketHolders.add(streamObject.getClass().getName());
        return object;
    }
}
