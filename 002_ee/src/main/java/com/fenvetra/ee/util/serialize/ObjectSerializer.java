package com.fenvetra.ee.util.serialize;

import java.io.IOException;

/**
 * Turns objects into bytes and back, and names the HTTP content type that matches that byte
 * format.
 */
public interface ObjectSerializer {
    
    /**
     * Marshalls an object to a byte[]
     * @param o The object to serialize
     * @throws IOException
     */
    public byte[] marshalObject(Object o)
        throws IOException;

    /**
     * Unmarshalls an object from a byte[]
     * @param o The object to unserialize from 
     * @throws IOException
     */
    public Object unmarshalObject(byte[] o)
		throws IOException, ClassNotFoundException;

	/**
     * Returns the HTTP Content-type for this serializer instance.
     *
     */
	public String getContentType();

}
