/*
 * Resolves a unique host identifier for an agent running in a Kubernetes pod. The constructor
 * fixes once whether Kubernetes was detected, either from the environment checks in
 * isKubernetesEnvironmentDetected or from the caller. Each run clears the previous result, then
 * stops early on Windows, outside Kubernetes, or when the disable property is true. Otherwise it
 * takes the identifier from the unique host id setting or, failing that, from the container ID
 * extractor truncated to 12 characters. Resolution succeeds only when a non-empty identifier
 * remains, and it always runs synchronously.
 */
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.agent.util.SystemInfo;
import com.fenvetra.ee.agent.util.container.ContainerIdExtractor;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;

import java.io.File;

public class KubernetesResolver extends ADefaultResolver implements IHostIdentifierResolver
{
	/**
	 * Null until run finds an identifier; read by getUniqueHostIdentifier and resolutionSucceeded.
	 */
	private String uniqueHostInformation;
	private final ContainerIdExtractor extractor;
	private final boolean isKubernetesEnvironment;

	/**
	 * Reference to the full file name for the /proc/self/cgroup file if it is present on disk
	 */
	private static final String UNIQUE_HOST_NAME_FILE_NAME = "/proc/self/cgroup";

	/**
	 * If there is a length to the return string which is too large, then truncate the string to this limit
	 */
	private static final int TRUNCATED_HOST_NAME_STRING_LENGTH = 12;

	public KubernetesResolver(final ILogger inLogger, final ContainerIdExtractor extractor)
	{
		// Detection happens here at construction, so environment variables that appear later are
		// not seen by this instance.
		this(inLogger, extractor, isKubernetesEnvironmentDetected(inLogger));
	}
	
	/**
	 * Takes the detection result from the caller instead of reading the environment.
	 */
	public KubernetesResolver(final ILogger inLogger, final ContainerIdExtractor extractor, boolean isKubernetesEnvironment)
	{
		super(inLogger);
		this.extractor = extractor;
		this.isKubernetesEnvironment = isKubernetesEnvironment;
	}

	@Override
	public String getUniqueHostIdentifier()
	{
		return this.uniqueHostInformation;
	}

	@Override
	public String getName()
	{
		return "Kubernetes Agent Resolver";
	}

	@Override
	public boolean resolveAsync()
	{
		return false;
	}

	@Override
	public void cleanUpAfterRun()
	{
	}

	@Override
	public boolean resolutionSucceeded()
	{
		return StringOperations.isNotEmpty(this.uniqueHostInformation);
	}

	@Override
	public void cancelResolution()
	{
	}

	@Override
	public void run()
	{
		// Cleared first so that a rerun which exits early reports failure rather than a stale
		// identifier.
		uniqueHostInformation = null;
		
		if(SystemInfo.isWindowsMachine()){
			logger.debug("Windows Environment detected, skipping Kubernetes resolution");
			return;
		}
		
		if(!this.isKubernetesEnvironment){
			logger.debug("No Kubernetes environment variables detected, skipping resolution");
			return;
		}
		
		// Any exception while reading the disable property also aborts resolution, leaving the
		// identifier null.
		try {
			String disablePropertyString = SystemUtils.getProperty(KubernetesProperties.DISABLE_KUBERNETES_RESOLVER_SYSTEM_PROPERTY);
			if(StringOperations.safeParseBoolean(disablePropertyString, false)){
				logger.info("Kubernetes resolver disabled via system property");
				return;
			}
		} catch (Exception e) {
			logger.warn("Error fetching system property: " + KubernetesProperties.DISABLE_KUBERNETES_RESOLVER_SYSTEM_PROPERTY, e);
			return;
		}
		
		this.logger.info("Detected Kubernetes environment, attempting to fetch unique host name");

		// A configured identifier is used as is; only the container ID taken from the extractor is
		// truncated.
		this.uniqueHostInformation = getProperty("APPDYNAMICS_AGENT_UNIQUE_HOST_ID", "appdynamics.agent.uniqueHostId", "unique host identifier");
		if (this.uniqueHostInformation == null)
		{
			logger.info("Attempting to fetch unique host name from " + UNIQUE_HOST_NAME_FILE_NAME);
			uniqueHostInformation = extractor.getContainerID();
			if(uniqueHostInformation == null){
				logger.info("Kubernetes Container ID is null");
				return;
			}
			// For example, a 64-character container ID becomes its first 12 characters, while an
			// ID of 12 characters or fewer is kept whole.
			uniqueHostInformation = truncateIfNecessary(uniqueHostInformation, TRUNCATED_HOST_NAME_STRING_LENGTH);
			
		}
	}

	/**
	 * True only when the file both exists and is readable.
	 */
	protected boolean isHostNameFilePresent(final File nameFile)
	{
		return nameFile.exists() && nameFile.canRead();
	}

	/**
	 * Input must be non-null; with a limit of 12, "abcdefghijklmnop" becomes "abcdefghijkl", and
	 * any input no longer than the limit is returned itself.
	 */
	protected static String truncateIfNecessary(final String input, final int maxReturnLength)
	{
		if (input.length() > maxReturnLength)
		{
			return input.substring(0, maxReturnLength);
		} else
		{
			return input;
		}

	}
	
	/**
	 * Any one of the four variables returning non-null counts as Kubernetes; a SecurityException
	 * is logged and treated as not detected.
	 */
	public static boolean isKubernetesEnvironmentDetected(ILogger logger){
		//These variables are set whenever a process is running inside a kubernetes pod. Unfortunately we cannot guarantee that these variables
		//will be present at the time the JVM is started.
		boolean retVal = false;
		try{
			retVal = SystemUtils.getenv(KubernetesProperties.KUBERNETES_PORT_ENV_VAR) != null ||
					 SystemUtils.getenv(KubernetesProperties.KUBERNETES_SERVICE_HOST_ENV_VAR) != null ||
					 SystemUtils.getenv(KubernetesProperties.KUBERNETES_SERVICE_PORT_ENV_VAR) != null ||
					 SystemUtils.getenv(KubernetesProperties.APPD_KUBERNETES_ENV_VAR) != null;
		}catch(SecurityException se){
			logger.warn("Hit SecurityException trying to read kubernetes environment properties", se);
		}
		
		return retVal;
	}
}
