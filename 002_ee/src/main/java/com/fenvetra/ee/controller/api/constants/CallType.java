package com.fenvetra.ee.controller.api.constants;

/**
 * The kind of call a snapshot's call graph shows for a class.
 */
public enum CallType {
    EJB
}
