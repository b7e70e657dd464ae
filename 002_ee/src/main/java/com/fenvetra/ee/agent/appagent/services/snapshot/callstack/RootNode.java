package com.fenvetra.ee.agent.appagent.services.snapshot.callstack;

/**
 * The root of a snapshot's call graph.
 */
public class RootNode {
}
