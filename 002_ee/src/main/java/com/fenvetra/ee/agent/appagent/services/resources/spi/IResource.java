package com.fenvetra.ee.agent.appagent.services.resources.spi;

/**
 * A resource, such as a pool, that a transaction may own or wait for.
 */
public interface IResource {
}
