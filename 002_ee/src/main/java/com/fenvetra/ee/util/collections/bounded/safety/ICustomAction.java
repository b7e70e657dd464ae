package com.fenvetra.ee.util.collections.bounded.safety;

/**
 * Run when a bounded collection or queue goes past its bound.
 */
public interface ICustomAction {

    void execute();
}
