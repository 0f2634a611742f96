// Stand-in for the host framework's configuration (not rebuilt): where the book server is.
package com.tordevio.wkbase;

public class WkConf {
    private final String serverBase;

    /** serverBase ends with '/', e.g. the book server stand-in's address on this machine. */
    public WkConf(String serverBase) {
        this.serverBase = serverBase;
    }

    public String getServerUrl(String name) {
        return serverBase + name;
    }

    public String parseWfileUrl(String wfile) {
        return serverBase + wfile;
    }
}
