/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.net;

import java.util.ArrayList;
import java.util.List;

/** The header fields of an HTTP request, and the URL it is sent to. */
public class HttpHeader {

    private final String requestUrl;
    final Attrs attrs = new Attrs();

    static final class Attrs {
        final List<Field> list = new ArrayList<Field>();
    }

    static final class Field {
        final String attr;
        String val;

        Field(String attr, String val) {
            this.attr = attr;
            this.val = val;
        }
    }

    public HttpHeader(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /** The value of the field, its name matched ignoring case; null when there is none. */
    public String getFieldValue(String name) {
        for (Field field : attrs.list) {
            if (field.attr.equalsIgnoreCase(name)) {
                return field.val;
            }
        }
        return null;
    }

    /** Sets the field, replacing the value of a field of that name. */
    public void addField(String name, String value) {
        for (Field field : attrs.list) {
            if (field.attr.equalsIgnoreCase(name)) {
                field.val = value;
                return;
            }
        }
        attrs.list.add(new Field(name, value));
    }

    public List<String> getFieldNames() {
        List<String> names = new ArrayList<String>();
        for (Field field : attrs.list) {
            names.add(field.attr);
        }
        return names;
    }
}
