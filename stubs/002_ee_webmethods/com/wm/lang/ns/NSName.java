/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.lang.ns;

/** The namespace name of a service or document type, as "folder:name". */
public class NSName {

    private final String name;

    private NSName(String name) {
        this.name = name;
    }

    public static NSName create(String name) {
        return new NSName(name);
    }

    public String getServiceName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
