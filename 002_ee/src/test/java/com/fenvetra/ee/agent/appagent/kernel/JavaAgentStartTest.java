/*
 * Tests two steps of the agent's start. JavaAgent.registerAgent resolves the application, tier and
 * node names, either from system properties or from XML identity files, and passes the
 * registration to a ControllerChannelStandIn. TLSSettingUtil copies a disabled-algorithms setting
 * into the JVM's security properties. Each test sets its system properties under a prefix read
 * from the resolver's own constant. Each test clears them in a finally block, so no setting
 * carries over into the next test.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.agent.resolver.FullAgentRegistrationInfoResolver;
import com.fenvetra.ee.agent.util.TLSSettingUtil;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The steps of the agent's start that resolve its identity and apply its TLS settings; the
 * settings' names are the code's own, from the prefix of the resolver's constant.
 */
class JavaAgentStartTest {

    private static final String CONSTANT = FullAgentRegistrationInfoResolver.CREATE_DEFAULT_AGENT_INFO_IF_MISSING_PROP_NAME;
    /**
     * The prefix is everything before the first "create" in the constant, so the setting names
     * follow the constant's prefix. If "create" were missing, indexOf would return -1 and
     * substring would throw when the class loads.
     */
    private static final String AGENT_SETTING = CONSTANT.substring(0, CONSTANT.indexOf("create"));

    @TempDir
    Path dir;

    private static AgentRegistrationInfo register(String... identityFiles) {
        // A fresh channel for each call means the registration read back belongs to this call
        // alone. It stays null when the agent decides not to register.
        ControllerChannelStandIn channel = new ControllerChannelStandIn();
        JavaAgent.registerAgent(channel, identityFiles);
        return channel.getRegistration();
    }

    @Test
    void registrationCarriesTheNamesOfTheSettings() {
        System.setProperty(AGENT_SETTING + "applicationName", "shop");
        System.setProperty(AGENT_SETTING + "tierName", "web");
        System.setProperty(AGENT_SETTING + "nodeName", "node-1");
        try {
            AgentRegistrationInfo registration = register();
            assertEquals(Set.of("shop"), registration.getApplicationNames());
            assertEquals("web", registration.getApplicationComponentName());
            assertEquals("node-1", registration.getApplicationComponentNodeName());
        } finally {
            System.clearProperty(AGENT_SETTING + "applicationName");
            System.clearProperty(AGENT_SETTING + "tierName");
            System.clearProperty(AGENT_SETTING + "nodeName");
        }
    }

    @Test
    void identityFilesNameTheAgentAndOneThatDoesNotParseIsSkipped() throws Exception {
        // The broken file stops inside an open element and cannot parse. It is passed before the
        // good file to show that the failure moves on to the next file rather than ending the
        // resolution.
        String broken = Files.writeString(dir.resolve("broken.xml"), "<controller-info><tier-name>").toString();
        String identity = Files.writeString(dir.resolve("identity.xml"), "<controller-info><application-name>shop"
                + "</application-name><tier-name>$start.test.tier</tier-name><node-name>n-7</node-name></controller-info>").toString();
        // The identity file's tier name is "$start.test.tier", and the expected tier "checkout"
        // comes from this system property.
        System.setProperty("start.test.tier", "checkout");
        try {
            AgentRegistrationInfo registration = register(broken, identity);
            assertEquals(Set.of("shop"), registration.getApplicationNames());
            assertEquals("checkout", registration.getApplicationComponentName());
            assertEquals("n-7", registration.getApplicationComponentNodeName());
        } finally {
            System.clearProperty("start.test.tier");
        }
    }

    @Test
    void anAgentWithoutNamesDoesNotRegister() {
        // With no name properties and no identity files, nothing is registered, so the channel's
        // registration stays null.
        assertNull(register());
    }

    @Test
    void theAgentsDisabledTlsAlgorithmsReachTheJvm() {
        // Security properties are JVM-wide and outlive the test, so the old value is saved and
        // restored in the finally block.
        String before = Security.getProperty("jdk.tls.disabledAlgorithms");
        System.setProperty(AGENT_SETTING + "tls.disabledAlgorithms", "TLSv1.2");
        try {
            new TLSSettingUtil().setTLSSettings(ADLoggerFactory.getLogger("test"));
            // The check asks only that TLSv1.2 appears in the list, so it passes whether the
            // agent's value replaces the JVM's list or is joined to it.
            assertTrue(Security.getProperty("jdk.tls.disabledAlgorithms").contains("TLSv1.2"));
        } finally {
            System.clearProperty(AGENT_SETTING + "tls.disabledAlgorithms");
            Security.setProperty("jdk.tls.disabledAlgorithms", before);
        }
    }
}
