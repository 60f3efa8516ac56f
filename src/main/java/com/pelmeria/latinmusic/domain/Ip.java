/*
 * Carries the public address from IpService's answer, read back through getIp.
 */
package com.pelmeria.latinmusic.domain;

/**
 * Answer of IpService: the caller's public address.
 */
public class Ip {
    private String ip;

    public String getIp() {return ip;}
}
