/*
 * Carries one integer status value, zero until set, through a getter and setter.
 */
package com.jalvodex.net.dto;

public class ProxyData {
    int statusType = 0;

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

}
