/*
 * Tests the agent's resolvers against identity XML files written to a temporary directory and
 * against settings supplied by overriding getProperty. FullAgentRegistrationInfoResolver takes
 * application, tier and node names from settings and then from the given files in order, and
 * refuses registration when names stay unresolved. KubernetesResolver takes the unique host id
 * from a setting or from the container id in a cgroup file. ControllerInfo.ControllerInfoMemento
 * merges controller settings field by field, with fallbacks for empty values. The overridden
 * getProperty ignores its environment variable and system property arguments and answers by the
 * description alone.
 */
package com.fenvetra.ee.agent.resolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.util.container.ContainerIdExtractor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.httpclient.TrustManagerShouldDoDefaultValidation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResolversTest {

    private static final IADLogger LOGGER = ADLoggerFactory.getLogger("test");

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Wraps the body in a controller-info root element, writes it under the temporary directory
     * and returns the file's path.
     */
    private String identity(String name, String body) throws Exception {
        return Files.writeString(dir.resolve(name), "<controller-info>" + body + "</controller-info>").toString();
    }

    @Test
    void namesComeFromSettingsThenIdentityFilesInOrder() throws Exception {
        // A value starting with $ is resolved from the system property of that name, set to "web"
        // below; the empty node-name leaves the node for a later file.
        String first = identity("first.xml", "<application-name>shop</application-name>"
                + "<tier-name>$resolvers.test.tier</tier-name><node-name></node-name>"
                + "<agent-runtime-dir>/opt/agent</agent-runtime-dir>");
        // The second file's application name does not replace "shop" from the first file, but its
        // node name fills the gap the first file left.
        String second = identity("second.xml", "<application-name>other</application-name><node-name>node-2</node-name>");
        System.setProperty("resolvers.test.tier", "web");
        FullAgentRegistrationInfoResolver resolver;
        try {
            // The missing absent.xml is passed first and skipped; the other files are read in the
            // given order.
            resolver = new FullAgentRegistrationInfoResolver(LOGGER, dir.resolve("absent.xml").toString(), first, second);
            resolver.run();
        } finally {
            // Cleared in finally so the property does not leak into other tests.
            System.clearProperty("resolvers.test.tier");
        }
        AgentRegistrationInfo info = resolver.getAgentRegistrationInfo();
        assertTrue(resolver.resolutionSucceeded());
        assertEquals(Collections.singleton("shop"), info.getApplicationNames());
        assertEquals("web", info.getApplicationComponentName());
        assertEquals("node-2", info.getApplicationComponentNodeName());
        assertEquals("/opt/agent", info.getAgentRuntimeDir());
        assertFalse(resolver.isUnableToRegister());

        // The settings are keyed by the description that getProperty receives; the node name
        // points at a system property that is never set.
        Map<String, String> settings = Map.of("application name", "billing", "node name", "$resolvers.test.unset");
        FullAgentRegistrationInfoResolver fromSettings = new FullAgentRegistrationInfoResolver(LOGGER, first) {
            @Override
            protected String getProperty(String environmentVariable, String systemProperty, String description) {
                return settings.get(description);
            }
        };
        fromSettings.run();
        assertEquals(Collections.singleton("billing"), fromSettings.getAgentRegistrationInfo().getApplicationNames());
        // The node name from the unset property ends up "unknown", and the resolver then refuses
        // to register even though the application name came from settings.
        assertEquals("unknown", fromSettings.getAgentRegistrationInfo().getApplicationComponentNodeName());
        assertTrue(fromSettings.isUnableToRegister());
    }

    @Test
    void registrationIsRefusedWithoutNames() throws Exception {
        // The file has an unclosed element, so no names come from it and the tier and node fall
        // back to "unknown".
        FullAgentRegistrationInfoResolver resolver = new FullAgentRegistrationInfoResolver(LOGGER,
                identity("broken.xml", "<application-name>").toString());
        resolver.run();
        assertTrue(resolver.isUnableToRegister());
        assertEquals("unknown", resolver.getAgentRegistrationInfo().getApplicationComponentName());
        assertEquals("unknown", resolver.getAgentRegistrationInfo().getApplicationComponentNodeName());
        // With auto-naming false and no node name given, no node name is produced and registration
        // is refused.
        FullAgentRegistrationInfoResolver noAutoNaming = new FullAgentRegistrationInfoResolver(LOGGER, identity("named.xml",
                "<application-name>shop</application-name><tier-name>web</tier-name><auto-naming>false</auto-naming>"));
        noAutoNaming.run();
        assertTrue(noAutoNaming.isUnableToRegister());
        assertEquals("unknown", noAutoNaming.getAgentRegistrationInfo().getApplicationComponentNodeName());
        // A $-name whose property is unset resolves to "NULL", while a ${…} form with a suffix is
        // returned unchanged.
        assertEquals("NULL", FullAgentRegistrationInfoResolverHelper.getResolvedNameIfSystemProperty("$resolvers.test.unset"));
        assertEquals("${resolvers.test.unset}-1", FullAgentRegistrationInfoResolverHelper.getResolvedNameIfSystemProperty("${resolvers.test.unset}-1"));
    }

    @Test
    void uniqueHostIdComesFromTheSettingOrTheContainerId() throws Exception {
        // The unique host id is expected to be the first 12 characters of this 64-character
        // container id.
        String id = "3f4e5d6c7b8a99887766554433221100ffeeddccbbaa00112233445566778899";
        // The id ends the path of the cgroup file's first line; the second line holds no id.
        String cgroup = Files.writeString(dir.resolve("cgroup"), "12:memory:/kubepods/besteffort/pod1234/" + id + "\n0::/\n").toString();
        KubernetesResolver fromContainer = new KubernetesResolver(LOGGER, new ContainerIdExtractor(cgroup), true);
        fromContainer.run();
        assertTrue(fromContainer.resolutionSucceeded());
        assertEquals(id.substring(0, 12), fromContainer.getUniqueHostIdentifier());

        // A configured id takes precedence over the container id and is kept in full rather than
        // cut to 12 characters.
        KubernetesResolver fromSetting = new KubernetesResolver(LOGGER, new ContainerIdExtractor(cgroup), true) {
            @Override
            protected String getProperty(String environmentVariable, String systemProperty, String description) {
                return "unique host identifier".equals(description) ? "host-with-a-long-configured-id" : null;
            }
        };
        fromSetting.run();
        assertEquals("host-with-a-long-configured-id", fromSetting.getUniqueHostIdentifier());

        // With the last argument false the same cgroup file yields no successful resolution.
        KubernetesResolver outside = new KubernetesResolver(LOGGER, new ContainerIdExtractor(cgroup), false);
        outside.run();
        assertFalse(outside.resolutionSucceeded());
        // A cgroup path that does not exist yields no id, and the getter returns null.
        KubernetesResolver noId = new KubernetesResolver(LOGGER, new ContainerIdExtractor(dir.resolve("none").toString()), true);
        noId.run();
        assertNull(noId.getUniqueHostIdentifier());

        assertEquals(PublishQueueLengthSupplier.DEFAULT_PUBLISH_QUEUE_LENGTH, new PublishQueueLengthSupplier(LOGGER).get());
    }

    @Test
    void controllerSettingsAreMergedFieldByField() {
        // Host, an empty port and ssl alone are not enough for a ControllerInfo, so
        // getControllerInfo returns null.
        ControllerInfo.ControllerInfoMemento fromProperties = new ControllerInfo.ControllerInfoMemento(
                "controller.example.com", "", "true");
        assertNull(fromProperties.getControllerInfo());
        ControllerInfo.ControllerInfoMemento fromFile = new ControllerInfo.ControllerInfoMemento(
                "other.example.com", "8181", "false", "trust.jks", "storepass", "true", "creds.jks", "credpass", "JCEKS",
                "false", "keys.jks", "keypass", "keypass2", "agent", TrustManagerShouldDoDefaultValidation.TRUE);
        assertTrue(fromFile.isFullyResolved());

        // Non-empty values from the first memento win; its empty port falls back to the file's
        // 8181, and its ssl "true" overrides the file's "false".
        ControllerInfo.ControllerInfoMemento merged = ControllerInfo.ControllerInfoMemento.merge(fromProperties, fromFile);
        ControllerInfo info = merged.getControllerInfo();
        assertEquals("controller.example.com", info.getControllerHostName());
        assertEquals(8181, info.getControllerPort());
        assertTrue(info.isSslEnabled());
        assertEquals("trust.jks", info.getResolvedKeystoreFileName());
        assertEquals(TrustManagerShouldDoDefaultValidation.TRUE, info.getValidation());
        assertTrue(merged.isSecureCredentialInfoResolved());
        assertTrue(merged.isFullyResolved());
        String text = info.toString();
        // toString masks both passwords as [****] and prints none of the password values.
        assertTrue(text.contains("secureCredentialStorePassword:[****]") && text.contains("asymmetricKeyPassword:[****]"), text);
        assertFalse(text.contains("credpass") || text.contains("keypass") || text.contains("storepass"), text);

        // Merging with a ControllerInfo fills the empty host from it, while the memento's port 443
        // wins over 8090 and the keystore name falls back to the default.
        ControllerInfo withDefaults = ControllerInfo.ControllerInfoMemento.merge(
                new ControllerInfo.ControllerInfoMemento("", "443", null), new ControllerInfo("fallback.example.com", 8090, false));
        assertEquals("fallback.example.com", withDefaults.getControllerHostName());
        assertEquals(443, withDefaults.getControllerPort());
        assertEquals(ControllerInfo.DEFAULT_KEYSTORE_FILE_NAME, withDefaults.getResolvedKeystoreFileName());
    }
}
