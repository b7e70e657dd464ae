/*
 * Marker type for a Callable<V> that declares no members of its own.
 */
package com.fenvetra.ee.util.javaspecific.threads;

import java.util.concurrent.Callable;

public interface IAgentCallable<V> extends Callable<V> {

}
