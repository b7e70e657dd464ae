package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * The controller's naming configuration of discovered transactions.
 */
public class DiscoveryNamingConfig {
}
