package com.fenvetra.ee.controller.api.dto.serviceendpoint;

/**
 * A service endpoint the controller defines.
 */
public class ServiceEndpointDefinition {
}
