package com.fenvetra.ee.controller.api.dto;

/**
 * The controller's definition of a custom exit point.
 */
public class CustomExitPointDefinition {
}
