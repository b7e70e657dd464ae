/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.msg;

import com.wm.data.IData;

/** A message a trigger receives: its document and destination. */
public interface IMessage {

    IData getData();

    String getDestinationId();
}
