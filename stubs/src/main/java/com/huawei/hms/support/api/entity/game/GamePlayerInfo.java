/* Stand-in for the HMS 2.x game SDK's player info; the real SDK can't be had here. */
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
    public String area;
    public String rank;
    public String role;
    public String sociaty;
}
