/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.data;

public final class IDataFactory {

    private IDataFactory() {
    }

    public static IData create() {
        return new IData();
    }
}
