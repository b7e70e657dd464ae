/*
 * Supplies the fixed list of class-name prefixes that ObjectStreamClassValidator accepts when an
 * object stream is read.
 */
package com.fenvetra.ee.util.serialize;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class DefaultObjectStreamClassValidator extends ObjectStreamClassValidator {

    private static final Collection<String> whitelist;

    static {
        // Entries are matched with startsWith, so the trailing dot stops "javax.x" from matching
        // "java.".
        whitelist = Collections.unmodifiableList(Arrays.asList(
                "com.fenvetra.ee.",
                "com.appdynamics.",
                "java.",
                "com.google.common.collect."
        ));
    }

    @Override
    protected Collection<String> whitelist() {
        return whitelist;
    }
}
