package com.sydenor.ishowlight.data.model;

/**
 * A gateway saved in the gateway table: where it listens and the key to authenticate with it.
 */
public class Gateway {

    private final String host;
    private final int port;
    private final String dhmKey;

    public Gateway(String host, int port, String dhmKey) {
        this.host = host;
        this.port = port;
        this.dhmKey = dhmKey;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDhmKey() {
        return dhmKey;
    }
}
