package com.fenvetra.ee.agent.resolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.agent.util.AgentSystemUtil;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Resolves application, tier and node names synchronously, first from properties and then from
 * identity XML files, and records whether registration is possible.
 */
public class FullAgentRegistrationInfoResolver extends ADefaultResolver implements IAgentRegistrationInfoResolver {

	/**
	 * Read once in the constructor; any value that does not parse as a boolean leaves the default
	 * of true.
	 */
	public static final String CREATE_DEFAULT_AGENT_INFO_IF_MISSING_PROP_NAME = "appdynamics.agent.create.agent.info.if.missing";
	/**
	 * Paths to the identity configuration files
	 */
	private final String[] identityConfigFilePath;
	/**
	 * After run, this variable will hold all of the agent registration information gathered
	 */
	private AgentRegistrationInfo agentRegistrationInfo;

	/**
	 * Set when a tier or node name has to fall back to "unknown", or when the self service names
	 * are still missing after resolution.
	 */
	private boolean unableToRegister;
	
	private boolean dataPipelineEnabled;

	/**
	 * A user can set this system property to tell the agent whether to create default name information if it is missing from all other resolution sources
	 */
	protected boolean createDefaultAgentRegistrationInfoIfMissing;
	
	private ISelfServiceNameProvider selfServiceNameProvider;

	public FullAgentRegistrationInfoResolver(ILogger inLogger) {
        this(inLogger, null, (String[])null);
	}

    public FullAgentRegistrationInfoResolver(ILogger inLogger, ISelfServiceNameProvider selfServiceNameProvider) {
        this(inLogger, selfServiceNameProvider, (String[])null);
    }

	public FullAgentRegistrationInfoResolver(final ILogger inLogger, final String ... identityFilePath) {
        this(inLogger, null, identityFilePath);
	}

    public FullAgentRegistrationInfoResolver(final ILogger inLogger, final ISelfServiceNameProvider selfServiceNameProvider, final String ... identityFilePath) {
        super(inLogger);
        identityConfigFilePath = identityFilePath;
        this.selfServiceNameProvider = selfServiceNameProvider;
        // Read at construction, so changing the property later has no effect on this instance.
        this.createDefaultAgentRegistrationInfoIfMissing = shouldCreateAgentInfoIfMissing();
    }

	protected boolean shouldCreateAgentInfoIfMissing() {
		String prop = getProperty("", CREATE_DEFAULT_AGENT_INFO_IF_MISSING_PROP_NAME, CREATE_DEFAULT_AGENT_INFO_IF_MISSING_PROP_NAME);
		return StringOperations.safeParseBoolean(prop, true);
	}

	@Override
	public AgentRegistrationInfo getAgentRegistrationInfo() {
		return agentRegistrationInfo;
	}

	@Override
	public void cancelResolution() {
		// There is no way to cancel the resolution that is in progress, therefore this
		// resolver cannot be cancelled
	}

	@Override
	public void cleanUpAfterRun() {
	}

	@Override
	public String getName() {
		return "Full Agent Registration Info Resolver";
	}

	@Override
	public boolean resolutionSucceeded() {
		return agentRegistrationInfo != null;
	}

	@Override
	public boolean resolveAsync() {
		return false;
	}

	/**
	 * Resolves the application, tier and node names and related settings from the properties, then looks in the
	 * identity xml files for any name that is still null. For the very specific string value of 'NULL' as a tier
	 * or node name, we do not use that value for the entity name - we treat it as missing.
	 */
	@Override
	public void run() {
		logger.debug(getName() + " is running");
		String resolvedAppName = getProperty(
				"APPDYNAMICS_AGENT_APPLICATION_NAME", "appdynamics.agent.applicationName", "application name");
		String resolvedComponentName = getProperty(
				"APPDYNAMICS_AGENT_TIER_NAME", "appdynamics.agent.tierName", "tier name");
		String resolvedNodeName = getProperty(
				"APPDYNAMICS_AGENT_NODE_NAME", "appdynamics.agent.nodeName", "node name");
		String resolvedAgentRuntimeDir = getProperty(
				"APPDYNAMICS_AGENT_BASE_DIR", "appdynamics.agent.runtime.dir", "agent runtime dir");
		
		String resolvedDataPipeline = getProperty(
                "APPDYNAMICS_AGENT_ENABLE_DATA_PIPELINE", "appdynamics.agent.enable.datapipeline", "data pipeline");
		
		String selfServiceString = getProperty(
						"APPDYNAMICS_SELF_SERVICE", "appdynamics.agent.selfService", "Self Service");


		Boolean useAsEphemeralNode = null;
		boolean isSelfService = false;
		boolean forceAgentRegistrationConfig = false;
		// Files are read in order, and the first file with a non-empty value fills each name;
		// later files only fill names that are still null.
		if (identityConfigFilePath != null && identityConfigFilePath.length > 0) {
            for (String nextConfigFilePath : identityConfigFilePath) {
                // A null path or a missing file is skipped, not treated as an error.
                if (nextConfigFilePath == null || !AgentResolverHelper.configFileExists(nextConfigFilePath)) continue;

                Document xmlDoc = null;
                try {
                    xmlDoc = XMLParseUtility.getXMLDocument(nextConfigFilePath, "Agent Identity XML File", logger);
                }
                catch (Exception e) {
                    logger.error("Error reading identity xml file", e);
                }

                // A file that fails to parse is skipped and the loop goes on to the next path.
                if (xmlDoc == null) continue;

                Element rootElement = xmlDoc.getDocumentElement();

                if (resolvedAppName == null) {
                    String applicationName = XMLParseUtility.getTextForTagForElement(rootElement, "application-name");

                    if (applicationName != null && applicationName.length() > 0) {
                        resolvedAppName = applicationName;
                    }
                }
                if (resolvedComponentName == null) {
                    String componentName = XMLParseUtility.getTextForTagForElement(rootElement, "tier-name");

                    if (componentName != null && componentName.length() > 0) {
                        resolvedComponentName = componentName;
                    }
                }
                if (resolvedNodeName == null) {
                    String nodeName = XMLParseUtility.getTextForTagForElement(rootElement, "node-name");

                    if (nodeName != null && nodeName.length() > 0) {
                        resolvedNodeName = nodeName;
                    }
                }
                if (resolvedAgentRuntimeDir == null) {
                    String agentRuntimeDir = XMLParseUtility.getTextForTagForElement(rootElement, "agent-runtime-dir");
                    if (!(agentRuntimeDir == null || agentRuntimeDir.length() <= 0)) {
                        logger.info(getName() + " using agent runtime dir [" + agentRuntimeDir + "]");
                        resolvedAgentRuntimeDir = agentRuntimeDir;
                    }
                }
                String forceAgentRegistrationConfigStr = XMLParseUtility.getTextForTagForElement(rootElement,
                        "force-agent-registration");
                // Unlike the names, this is overwritten by every file that is read, so the last
                // readable file decides; a missing tag parses as false.
                forceAgentRegistrationConfig = Boolean.parseBoolean(forceAgentRegistrationConfigStr);
                if (forceAgentRegistrationConfig) {
                    logger.info(getName() + " is forcing the agent registration configuration");
                }

				if (selfServiceString == null) {
					selfServiceString = XMLParseUtility.getTextForTagForElement(rootElement, "auto-naming");
				}
				// A non-empty value turns self service on, unless it reads "false".
				isSelfService = StringOperations.safeParseBoolean(selfServiceString, !StringOperations.isEmpty(selfServiceString));
				logger.info(getName() + " using selfService ["
						+ Boolean.toString(isSelfService) + "]");
				// The first file that has a non-empty ephemeral tag wins. A tag that does not
				// parse as a boolean gives false.
				if (useAsEphemeralNode == null) {
					String useAsEphermalString = XMLParseUtility.getTextForTagForElement(rootElement, "use-as-ephemeral-node");
					if(!StringOperations.isEmpty(useAsEphermalString)){
						useAsEphemeralNode = StringOperations.safeParseBoolean(useAsEphermalString, false);
						logger.info(getName() + " found use node as ephemeral in xml ["
								+ useAsEphemeralNode + "]");
					}
				}
            }
		}
		if (useAsEphemeralNode == null) {
			useAsEphemeralNode = false;
		}
		String useAsEphemeralNodeString = AgentSystemUtil.getProperty("appdynamics.agent.node.use.as.ephemeral",
				"APPDYNAMICS_JAVA_AGENT_EPHEMERAL_NODE", "ephemeral node", logger);
		// The system property or environment value overrides the XML setting, and the XML value,
		// or false, is used only when the property is absent or cannot be parsed.
		useAsEphemeralNode = StringOperations.safeParseBoolean(useAsEphemeralNodeString, useAsEphemeralNode);
		logger.info(getName() + " using ephemeral node setting ["
				+ useAsEphemeralNode + "]");

		// A "$prop" token becomes the property value or "NULL", but the default-app check below
		// only tests for null or empty, so "NULL" stays as the application name.
		resolvedAppName = FullAgentRegistrationInfoResolverHelper.getResolvedNameIfSystemProperty(resolvedAppName);
		if (createDefaultAgentRegistrationInfoIfMissing &&
				(resolvedAppName == null || resolvedAppName.length() == 0)) {
			// we have no name at all. this could be because we are running inside another java agent
			// and being passed the node name. let's see if that is the case, and if so, then we
			// can serve up the AppName default along with this node name present
			String agentNodeName = SystemUtils.getProperty("appdynamics.agent.nodeName.from.javaagent");
			if (StringOperations.isNotEmpty(agentNodeName)) {
				// The default application name is used only when the Java agent supplied a node
				// name; otherwise the application name stays empty.
				resolvedAppName = SystemUtils.getProperty("appdynamics.agent.default.app.name", "MyApp");
			}
		}

		logger.info(getName() + " using application name ["+resolvedAppName+"]");

		// This is a special case. We ask the Java Agent (if this jvm path is running in it) for a node name
		// that it was told to use. If this jvm path is NOT running in a Java Agent, then this string will be null
		String nodeNameFromJavaAgent = getNodeNameFromJavaAgentArg();

		resolvedComponentName = FullAgentRegistrationInfoResolverHelper.getResolvedNameIfSystemProperty(resolvedComponentName);

		// If either component or node names were taken from the Java Agent node name, then set the resolution to automatic
		boolean autoResolution = false;
		boolean reuseNodeName = FullAgentRegistrationInfoResolverHelper.isNodeNameReuseEnabled(logger);
		// The literal "NULL", which comes from an unset "$prop" token, counts as missing for the
		// tier name.
		if (createDefaultAgentRegistrationInfoIfMissing &&
				(resolvedComponentName == null || resolvedComponentName.length() == 0 || resolvedComponentName.equals("NULL"))) {
			// the tier name falls back to the node name passed by the Java Agent
			if (nodeNameFromJavaAgent != null) {
				resolvedComponentName = nodeNameFromJavaAgent;
				autoResolution = true;
			} else if(!isSelfService || selfServiceNameProvider == null) {
				//self service servers don't have this restriction.
				unableToRegister = true;
				resolvedComponentName = "unknown";
			}
		}

		logger.info(getName() + " using tier name ["+resolvedComponentName+"]");

		resolvedNodeName = FullAgentRegistrationInfoResolverHelper.getResolvedNameIfSystemProperty(resolvedNodeName);
		// The ephemeral name is generated before the missing-name check, so an ephemeral node
		// never falls back to the Java agent node name.
		if(useAsEphemeralNode && StringOperations.isEmpty(resolvedNodeName)){
			resolvedNodeName = EphemeralNodeNameResolverHelper.generateEphemeralNodeName();
		}
		if (createDefaultAgentRegistrationInfoIfMissing &&
				(resolvedNodeName == null || resolvedNodeName.length() == 0 || resolvedNodeName.equals("NULL"))) {
			if (nodeNameFromJavaAgent != null) {
				resolvedNodeName = nodeNameFromJavaAgent;
				autoResolution = true;
			} else if(!reuseNodeName && !useAsEphemeralNode  && !isSelfService){
				// If we are not reusing nodeName and this is not the ephemeral or self service scenario, there is no node name to register with.
				unableToRegister = true;
				resolvedNodeName = "unknown";
			}
		}

		logger.info(getName() + " using node name ["+resolvedNodeName+"]");


		boolean deferredRegistration = false;
		boolean componentNameWasGenerated = false;
		// The provider may replace all three names, so the values it returns override everything
		// resolved above.
		if (isSelfService && selfServiceNameProvider != null){
			selfServiceNameProvider.setApplicationName(resolvedAppName);
			selfServiceNameProvider.setApplicationComponentName(resolvedComponentName);
			selfServiceNameProvider.setApplicationComponentNodeName(resolvedNodeName);
			selfServiceNameProvider.resolveNames();

			resolvedAppName = selfServiceNameProvider.getApplicationName();
			resolvedComponentName = selfServiceNameProvider.getApplicationComponentName();
			componentNameWasGenerated = selfServiceNameProvider.isComponentNameWasGenerated();
			resolvedNodeName = selfServiceNameProvider.getApplicationComponentNodeName();
			deferredRegistration = selfServiceNameProvider.shouldRegistrationBeDeferred();

			if(!deferredRegistration) {
				//In rare circumstances these resolved values have failed to be resolved and might actually just be the fallbacks
				boolean appNameMissing = (resolvedAppName == null || resolvedAppName.length() == 0 || resolvedAppName.equals("NULL") || resolvedAppName.equals("unknown"));
				boolean tierNameMissing = (resolvedComponentName == null || resolvedComponentName.length() == 0 || resolvedComponentName.equals("NULL") || resolvedComponentName.equals("unknown"));
				// With node name reuse on, a missing node name does not block registration.
				boolean nodeNameMissing = (!reuseNodeName && (resolvedNodeName == null || resolvedNodeName.length() == 0 || resolvedNodeName.equals("NULL") || resolvedNodeName.equals("unknown")));
				if (appNameMissing || tierNameMissing || nodeNameMissing) {
					logger.info(String.format("SelfServiceNameProvider was unable to provide AppName[%s] TierName[%s] or NodeName[%s]", (resolvedAppName != null ? resolvedAppName : "null"), (resolvedComponentName != null ? resolvedComponentName : "null"), (resolvedNodeName != null ? resolvedNodeName : "null")));
					unableToRegister = true;
				}
			}
		}

		// The application name set holds a single element, which may be null.
		agentRegistrationInfo = new AgentRegistrationInfo(new HashSet<String>(Arrays.asList(resolvedAppName)),
				resolvedComponentName,
				resolvedNodeName,
				resolvedAgentRuntimeDir,
				forceAgentRegistrationConfig,
				autoResolution, isSelfService, deferredRegistration ,componentNameWasGenerated, useAsEphemeralNode, selfServiceNameProvider);

		if (selfServiceNameProvider != null) {
			// The provider is given the final info even when self service is off.
			selfServiceNameProvider.setAgentRegistrationInfo(agentRegistrationInfo);
		}
		dataPipelineEnabled = StringOperations.safeParseBoolean(resolvedDataPipeline, false);
		logger.debug(getName() + " finished running");
	}

	/**
	 * Try to read the value for this variable if the parent JVM is running in a Java Agent. It is not at all unlikely
	 * that this property is null.
	 * 
	 * @return The node name used by the Java Agent if we are running this jvm inside a Java Agent
	 */
	protected String getNodeNameFromJavaAgentArg() {
		return getProperty("",
				"appdynamics.agent.nodeName.from.javaagent", "appdynamics.agent.nodeName.from.javaagent");
	}

	public boolean isUnableToRegister() {
		return unableToRegister;
	}

	public ISelfServiceNameProvider getSelfServiceNameProvider() {
		return selfServiceNameProvider;
	}

	@VisibleForTesting
	String[] getIdentityConfigFilePath() {
		return identityConfigFilePath;
	}
	
	public boolean isDataPipelineEnabled() {
		return dataPipelineEnabled;
	}
}
