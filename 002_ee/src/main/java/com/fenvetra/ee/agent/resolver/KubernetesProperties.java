/*
 * Holds the names of the environment variables whose presence signals a Kubernetes pod, plus the
 * system property that switches the Kubernetes host resolver off.
 */
package com.fenvetra.ee.agent.resolver;

public class KubernetesProperties
{
	/**
	 * Environment variables whose presence indicates a Kubernetes environment
	 */
	public static final String KUBERNETES_PORT_ENV_VAR = "KUBERNETES_PORT";
	public static final String KUBERNETES_SERVICE_HOST_ENV_VAR = "KUBERNETES_SERVICE_HOST";
	public static final String KUBERNETES_SERVICE_PORT_ENV_VAR = "KUBERNETES_SERVICE_PORT";
	public static final String APPD_KUBERNETES_ENV_VAR = "APPDYNAMICS_AGENT_KUBERNETES";
	
	/**
	 * When this system property parses as true, KubernetesResolver.run stops before resolving
	 * anything.
	 */
	public final static String DISABLE_KUBERNETES_RESOLVER_SYSTEM_PROPERTY = "disable.kubernetes.host.resolver";
}
