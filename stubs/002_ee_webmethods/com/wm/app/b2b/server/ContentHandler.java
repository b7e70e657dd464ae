/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server;

/** Decodes a request's content into a service's input. */
public class ContentHandler {
}
