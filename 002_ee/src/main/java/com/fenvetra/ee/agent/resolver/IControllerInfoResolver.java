/*
 * Resolver contract exposing resolved controller info, its memento, and whether resolution
 * partially completed.
 */
package com.fenvetra.ee.agent.resolver;

public interface IControllerInfoResolver extends IResolver {
	
	public ControllerInfo getControllerHostInfo();
	
	public ControllerInfo.ControllerInfoMemento getControllerInfoMemento();

    boolean resolutionPartiallyCompleted();

}
