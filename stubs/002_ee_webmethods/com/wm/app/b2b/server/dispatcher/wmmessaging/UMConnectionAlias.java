/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server.dispatcher.wmmessaging;

/** A named connection to a messaging realm. */
public class UMConnectionAlias {

    private final String aliasName;
    private final String realmUrl;

    public UMConnectionAlias(String aliasName, String realmUrl) {
        this.aliasName = aliasName;
        this.realmUrl = realmUrl;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getRealmUrl() {
        return realmUrl;
    }
}
