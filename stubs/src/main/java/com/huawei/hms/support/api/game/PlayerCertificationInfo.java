/* Stand-in for the HMS 2.x game SDK's real-name info; the real SDK can't be had here. */
package com.huawei.hms.support.api.game;

public class PlayerCertificationInfo {
    private final Status status;
    private final int adult;

    /** adult: 1 an adult, 0 a minor, -1 not verified. */
    public PlayerCertificationInfo(Status status, int adult) {
        this.status = status;
        this.adult = adult;
    }

    public Status getStatus() {
        return status;
    }

    public int hasAdault() {
        return adult;
    }
}
