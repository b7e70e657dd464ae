/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.data;

/** A document: keys and values in a linked list of nodes. */
public class IData {

    Node first;

    static final class Node {
        final String key;
        final Object value;
        Node next;

        Node(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    public IDataCursor getCursor() {
        return new IDataCursor(this);
    }
}
