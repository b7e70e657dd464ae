/*
 * Marker type for a Runnable that declares no members of its own.
 */
package com.fenvetra.ee.util.javaspecific.threads;

public interface IAgentRunnable extends Runnable {

}
