/*
 * AtomicBoolean exposed through the IAgentAtomicBoolean interface; the no-argument constructor
 * starts at false.
 */
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentAtomicBoolean;

import java.util.concurrent.atomic.AtomicBoolean;

public class AgentAtomicBooleanImpl extends AtomicBoolean implements IAgentAtomicBoolean {
  public AgentAtomicBooleanImpl(boolean b) {
    super(b);
  }

  public AgentAtomicBooleanImpl() {
  }
}
