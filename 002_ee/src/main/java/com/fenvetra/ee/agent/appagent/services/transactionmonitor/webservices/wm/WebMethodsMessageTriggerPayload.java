/*
 * Adds the trigger's service name to the base match-point payload; init returns this for chaining,
 * and reset clears both the base fields and the name for reuse.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.BasicMatchPointPayload;

public class WebMethodsMessageTriggerPayload extends BasicMatchPointPayload {
  private String serviceName;

  public String getServiceName() {
    return serviceName;
  }

  public WebMethodsMessageTriggerPayload init(String serviceName) {
    this.serviceName = serviceName;
    return this;
  }

  @Override
  public void reset() {
    super.reset();
    serviceName = null;
  }

}
