package com.fenvetra.ee.rest.controller.request.spi;

import com.fenvetra.ee.rest.controller.request.AppAgentExitCallInfo;

/**
 * The controller's reply to an agent's configuration request.
 */
public interface IAppAgentConfigurationRequest {

    /** The reply on the backends the agent sent; null when it sent none. */
    AppAgentExitCallInfo getExitCallInfoResponse();
}
