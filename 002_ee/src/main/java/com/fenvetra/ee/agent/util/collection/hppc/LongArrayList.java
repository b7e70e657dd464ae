package com.fenvetra.ee.agent.util.collection.hppc;

/**
 * A growable list of primitive longs.
 */
public class LongArrayList {
}
