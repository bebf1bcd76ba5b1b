package com.galmenix.android.sdk.core.net;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Base of every SDK request config: the request's parameters, its path on the SDK server, an
 * optional base address of its own, and the type its JSON answer is parsed into.
 */
public abstract class e {

    private final HashMap<String, Object> params;
    private final HashMap<String, Object> others;

    public e(HashMap<String, Object> params, HashMap<String, Object> others) {
        this.params = params;
        this.others = others;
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

    public HashMap<String, Object> getOthers() {
        return others;
    }
}
