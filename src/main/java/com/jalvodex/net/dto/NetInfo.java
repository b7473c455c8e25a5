package com.jalvodex.net.dto;

/**
 * Target of a redirect as NetUtil.parseUri splits it. host holds the path part ("/" + segments),
 * ip the host name or address, port the port (80 unless the URL names one).
 */
public class NetInfo {
    private String host;
    private String ip;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
