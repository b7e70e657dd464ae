package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.agent.util.bounded.collections.BoundsEnforcer;

/**
 * A collection whose size its bounds enforcer limits.
 */
public interface IBoundedCollection {

    void setNewPolicy(BoundsPolicy policy);

    void setNewUpperBound(int upperBound);

    BoundsEnforcer getBoundsEnforcer();
}
