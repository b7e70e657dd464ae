package com.fenvetra.ee.controller.api.dto.serviceendpoint;

/**
 * How service endpoints are matched.
 */
public class ServiceEndpointMatchConfig {
}
