/*
 * A resolver whose result is a string identifying this host.
 */
package com.fenvetra.ee.agent.resolver;

public interface IHostIdentifierResolver extends IResolver {

    String getUniqueHostIdentifier();
}
