/* Stand-in for the HMS 2.x game SDK's result status; the real SDK can't be had here. */
package com.huawei.hms.support.api.game;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
