/*
 * Reads and writes string headers on Spring Messaging message objects through reflection, so
 * Spring and Spring Kafka types are never referenced directly. Both reading and writing start from
 * the message's getHeaders() result. When that object's class is KafkaMessageHeaders, values go
 * through its raw header map as byte arrays, and inside the kafka_nativeHeaders record headers
 * when that entry exists. Otherwise the headers object's internal "headers" map is read or written
 * with plain string values. It also finds and caches the Spring Integration NamedComponent
 * interface, which is used to name business transactions after the handling component.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.BasicMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CorrelationHeader;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.agent.util.reflect.Types;
import com.fenvetra.ee.util.string.StringOperations;

import java.lang.ref.WeakReference;

public class SpringIntegrationHelper
{
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.springintegration.SpringIntegrationHelper");

    /**
     * Candidate names for the NamedComponent interface are tried in this order, and the first one
     * that loads is used.
     */
    private static final String[] NAMED_COMPONENT_CLASS_NAMES = new String[]{ "org.springframework.integration.context.NamedComponent",
        "org.springframework.integration.support.context.NamedComponent" };

    /**
     * A weak reference lets the loaded Spring class be collected; when get() then returns null,
     * the lookup runs again unless errorGettingNamedComponentClass is set.
     */
    private static volatile WeakReference<Class> namedComponentIfClzRef = new WeakReference<Class>(null);

    /**
     * Set before the not-found error is logged, so a repeated failed lookup does not log it again.
     */
    private static volatile boolean cnfeLoggedAtleastOnce = false;

    /**
     * Once this is true, getNamedComponentClz returns null without trying to load again; nothing
     * here ever resets it to false.
     */
    private static boolean errorGettingNamedComponentClass;

    /**
     * The raw-map key under which Spring Kafka keeps the native record headers, used by the write
     * path.
     */
    private static Object[] kafkaHeaderParam = new Object[]{ "kafka_nativeHeaders" };

    /**
     * Returns the cached interface, or loads it uninitialised through the class loader of
     * invokedObject and caches it. The result is null when neither candidate name loads, so
     * invokedObject must be non-null whenever a lookup is needed.
     */
    public static Class getNamedComponentClz(Object invokedObject, IADLogger logger)
    {
        Class namedComponentIfClz = namedComponentIfClzRef.get();
        if (null == namedComponentIfClz && !errorGettingNamedComponentClass)
        {
            // The interface must come from the same loader as the application's classes, or the
            // later isAssignableFrom check against the invoked object would fail.
            ClassLoader classLoader = invokedObject.getClass().getClassLoader();
            for (String className : NAMED_COMPONENT_CLASS_NAMES)
            {
                try
                {
                    namedComponentIfClz = ReflectionUtility.classForName(className, false, classLoader);
                    namedComponentIfClzRef = new WeakReference<Class>(namedComponentIfClz);
                    logger.debugParams("NamedComponent Spring class has been loaded - class name {}", new Object[]{ className });
                    break;
                }
                catch (ClassNotFoundException e)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(e.toString() + " occurred trying to load Spring NamedComponent class", e);
                    }
                }
            }
            // For example, if both names throw ClassNotFoundException, namedComponentIfClz stays
            // null, the flag becomes true, and every later call returns null at once.
            errorGettingNamedComponentClass = namedComponentIfClz == null;
            if (errorGettingNamedComponentClass && !cnfeLoggedAtleastOnce)
            {
                cnfeLoggedAtleastOnce = true;
                logger.error("NamedComponent cls not found");
            }

        }
        return namedComponentIfClz;
    }

    /**
     * The message is expected as the first parameter, so paramValues must hold at least one
     * element.
     */
    public static String readCorrelationHeaderFromParameter(Object[] paramValues)
    {
        Object messageObj = paramValues[0];
        return readHeaderFromMessage(messageObj, CorrelationHeader.getCorrelationHeaderObjectArray());
    }

    public static String readTraceparentHeaderFromParameter(Object[] paramValues)
    {
        Object messageObj = paramValues[0];
        return readHeaderFromMessage(messageObj, TraceContext.TRACEPARENT_HEADER_OBJECT_ARRAY);
    }

    public static String readTracestateHeaderFromParameter(Object[] paramValues)
    {
        Object messageObj = paramValues[0];
        return readHeaderFromMessage(messageObj, TraceContext.TRACESTATE_HEADER_OBJECT_ARRAY);
    }

    /**
     * headerObjectArray is the one-element argument list for the header map's get(Object). The
     * result is null on a null message, null headers, a missing map or a reflection failure.
     */
    public static String readHeaderFromMessage(Object message, Object[] headerObjectArray)
    {
        String header = null;
        if (null == message)
        {
            logger.debug("Message Object is null");
            return header;
        }
        try
        {
            Object messageHeadersObj = ReflectionUtility.invokeMethod(message, "getHeaders");
            if (null == messageHeadersObj)
            {
                logger.debug("Message Headers is null");
                return header;
            }
            // Only an exact class-name match sends the call down the Kafka path; any other headers
            // class is treated as a plain map holder.
            if (StringOperations
                .eqOrNull("org.springframework.kafka.support.converter.KafkaMessageHeaders", messageHeadersObj.getClass().getName()))
            {
                Object headersObj = ReflectionUtility.invokeMethod(messageHeadersObj, "getRawHeaders");
                if (null == headersObj)
                {
                    logger.debug("No header is present in kafka message headers");
                    return header;
                }
                header = readHeaderFromKafkaMessageHeaders(headersObj, headerObjectArray);
            }
            else
            {
                // The internal map field is read directly so the value is looked up in the live
                // map the message holds.
                Object headersObj = ReflectionUtility.getField(messageHeadersObj, "headers");
                if (null == headersObj)
                {
                    logger.debug("No header is present");
                    return header;
                }
                header = (String)ReflectionUtility.invokeMethod(headersObj, "get", Types.OBJECT_CLASS_ARRAY, headerObjectArray);
            }

        }
        catch (ReflectionException e)
        {
            // Exceptions reported as cached are not logged again.
            if (!e.isCached())
            {
                logger.debug("Unable to retrieve header", e);
            }
        }
        return header;
    }

    /**
     * There are two layouts. When a kafka_nativeHeaders entry exists, the value is the bytes of
     * lastHeader(key), which is the most recently added header with that key. Otherwise the raw
     * map's value itself is cast to byte[]. The bytes are decoded with the platform default
     * charset, and any exception yields null.
     */
    public static String readHeaderFromKafkaMessageHeaders(Object headers, Object[] headerObjectArray)
    {
        String header = null;
        try
        {
            // The kafka_nativeHeaders key is not present in every Spring Kafka version.
            Object kafkaNativeHeaders = ReflectionUtility.invokeMethod(headers, "get", Types.OBJECT_CLASS_ARRAY, new Object[]{ "kafka_nativeHeaders" } );
            if ( kafkaNativeHeaders != null )
            {
                // Native headers are read through their lastHeader(String) method.
                Object recordHeader = ReflectionUtility.invokeMethod(kafkaNativeHeaders, "lastHeader", Types.STRING_CLASS_ARRAY, headerObjectArray);
                Object headerObj = null;
                if (recordHeader != null)
                {
                    headerObj = ReflectionUtility.invokeMethod(recordHeader, "value");
                }
                // For example, a record header holding the bytes of "abc" returns "abc"; a missing
                // header returns null.
                return headerObj != null ? new String((byte[]) headerObj) : null;
            }
            else {
                Object headerObj = ReflectionUtility.invokeMethod(headers, "get", Types.OBJECT_CLASS_ARRAY, headerObjectArray);
                return headerObj != null ? new String((byte[]) headerObj) : null;
            }
        }
        catch (Exception ex)
        {
            logger.debug("Unable to retrieve header", ex);
            return null;
        }
    }

    /**
     * This is the write counterpart of readHeaderFromKafkaMessageHeaders and keeps the same two
     * layouts. With native headers, entries for the key in headerParam are removed before the new
     * key and value bytes are added, so a read through lastHeader sees only the new value.
     * headerValue must be non-null because its bytes are taken with the default charset.
     */
    public static void writeHeaderToKafkaMessageHeaders(Object headers, String headerKey, String headerValue, Object[] headerParam) throws ReflectionException
    {
        Object nativeHeaders, recordHeaders;
        if ( ReflectionUtility.invokeMethod(headers, "get", Types.OBJECT_CLASS_ARRAY, kafkaHeaderParam) != null )
        {
            nativeHeaders = ReflectionUtility.invokeMethod(headers, "get", Types.OBJECT_CLASS_ARRAY, kafkaHeaderParam);
            // remove(String) returns the native headers object, which then receives the new value.
            recordHeaders = ReflectionUtility.invokeMethod(nativeHeaders, "remove", Types.STRING_CLASS_ARRAY, headerParam);
            Class[] argTypes = {String.class,byte[].class};
            Object[] argValues = {headerKey,headerValue.getBytes()};
            ReflectionUtility.invokeMethod(recordHeaders, "add", argTypes, argValues);
        }
        else
        {
            // Without native headers, the raw headers are a map.
            ReflectionUtility.invokeMethod(headers, "put", Types.OBJECT_OBJECT_CLASS_ARRAY, new Object[]{ headerKey, headerValue.getBytes() });
        }
    }

    /**
     * The name starts as "MessageHandler.handleMessage". A NamedComponent whose getComponentName()
     * is non-null replaces it with that name, while a NamedComponent with a null name keeps the
     * default. Any other object, including every object when the interface could not be loaded,
     * gets its simple class name plus ".handleMessage", for example "MyHandler.handleMessage". A
     * reflection error returns whatever value had been set by then.
     */
    public static String discoverBTName(BasicMatchPointPayload basicMatchPointPayload, IADLogger logger)
    {
        Object invokedObject = basicMatchPointPayload.getMethodEnv().getInvokedObject();
        String transactionName = "MessageHandler.handleMessage";
        try
        {
            Class namedComponentIface = getNamedComponentClz(invokedObject, logger);
            if (null != namedComponentIface && namedComponentIface.isAssignableFrom(invokedObject.getClass()))
            {
                String name = (String)ReflectionUtility.invokeMethodOnSpecifiedClass(namedComponentIface, invokedObject, "getComponentName",
                    ReflectionUtility.EMPTY_CLASS_ARRAY, ReflectionUtility.EMPTY_OBJECT_ARRAY);
                if (null != name)
                {
                    transactionName = name;
                }
            }
            else
            {
                transactionName = invokedObject.getClass().getSimpleName() + ".handleMessage";
            }
        }
        catch (ReflectionException e)
        {
            logger.error("Error discovering BT name - ", e);
        }
        return transactionName;
    }

    /**
     * Kafka messages get the value as bytes through writeHeaderToKafkaMessageHeaders, and
     * paramObject is used only there, as the key to remove. Other messages have the string value
     * put straight into the headers object's internal map, which changes that map in place.
     * Exceptions reported as cached are not logged.
     */
    public static void setHeader(Object messageObj, String headerKey, String headerValue, Object[] paramObject)
    {
        Object messageHeadersObj = null;
        try
        {
            messageHeadersObj = ReflectionUtility.invokeMethod(messageObj, "getHeaders");

            if (null == messageHeadersObj)
            {
                logger.debug("Cannot write headers as Message Headers object is null");
                return;
            }
            if (StringOperations
                .eqOrNull("org.springframework.kafka.support.converter.KafkaMessageHeaders", messageHeadersObj.getClass().getName()))
            {
                Object headersObj = ReflectionUtility.invokeMethod(messageHeadersObj, "getRawHeaders");
                if (null == headersObj)
                {
                    logger.debug("Cannot write headers as headers map is null for kafka message");
                    return;
                }
                writeHeaderToKafkaMessageHeaders(headersObj, headerKey, headerValue, paramObject);
            }
            else
            {
                Object headersObj = ReflectionUtility.getField(messageHeadersObj, "headers");
                if (null != headersObj)
                {
                    ReflectionUtility.invokeMethod(headersObj, "put", Types.OBJECT_OBJECT_CLASS_ARRAY, new Object[]{ headerKey, headerValue });
                }
                else
                {
                    logger.debug("Cannot propagate context as headers map is null");
                }
            }
        }
        catch (ReflectionException ex)
        {
            if (!ex.isCached())
            {
                logger.debugParams("Error in setting the headerKey {} : {}", new Object[]{ headerKey, ex });
            }
        }

    }
}
