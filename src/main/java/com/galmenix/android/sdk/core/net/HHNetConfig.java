package com.galmenix.android.sdk.core.net;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Base of every SDK request config: the request's parameters, its path on the SDK server, an
 * optional base address of its own, and the type its JSON answer is parsed into. The second map
 * (request extras) is not read by the request.
 */
public abstract class HHNetConfig {

    private final HashMap<String, Object> params;

    public HHNetConfig(HashMap<String, Object> params, HashMap<String, Object> others) {
        this.params = params;
    }

    public abstract String serverApiPath();

    /** Null parses nothing: the listener gets null. */
    public abstract Type parserJsonType();

    /** A base address that replaces the SDK server's; empty keeps the server's. */
    public String extensionUrl() {
        return null;
    }

    public boolean useHttpDNS() {
        return true;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
