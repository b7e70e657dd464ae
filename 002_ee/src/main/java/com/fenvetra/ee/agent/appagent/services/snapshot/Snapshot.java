package com.fenvetra.ee.agent.appagent.services.snapshot;

/**
 * A transaction snapshot: the detail kept of one slow or failed request.
 */
public class Snapshot {
}
