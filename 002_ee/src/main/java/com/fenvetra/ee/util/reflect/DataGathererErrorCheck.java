package com.fenvetra.ee.util.reflect;

/**
 * Remembers data gatherers that failed, so they are not run again.
 */
public class DataGathererErrorCheck {
}
