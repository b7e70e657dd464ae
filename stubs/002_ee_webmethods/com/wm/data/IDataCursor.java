/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.data;

/** A position in a document, before its first node until moved. */
public class IDataCursor {

    private final IData data;
    private IData.Node current;

    IDataCursor(IData data) {
        this.data = data;
    }

    /** Inserts the key and value after the position, and moves to them. */
    public void insertAfter(String key, Object value) {
        IData.Node node = new IData.Node(key, value);
        if (current == null) {
            node.next = data.first;
            data.first = node;
        } else {
            node.next = current.next;
            current.next = node;
        }
        current = node;
    }

    /** Moves to the first node of the key; whether there is one. */
    public boolean first(String key) {
        for (IData.Node node = data.first; node != null; node = node.next) {
            if (node.key.equals(key)) {
                current = node;
                return true;
            }
        }
        return false;
    }

    public Object getValue() {
        return current == null ? null : current.value;
    }
}
