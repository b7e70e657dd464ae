/*
 * Builds one JavaSerializer in the static initializer when the class loads and returns that same
 * instance from every getSerializer call.
 */
package com.fenvetra.ee.util.serialize;

public class ObjectSerializerFactory {
    private ObjectSerializer serializer;
    private static ObjectSerializerFactory serializerFactory;
    
    private ObjectSerializerFactory() {
    	serializer= new JavaSerializer();
    	
    }
     
    public static final ObjectSerializer getSerializer() {
    	return serializerFactory.serializer;
    }
    
    static {
    	serializerFactory= new ObjectSerializerFactory();
    }
}
