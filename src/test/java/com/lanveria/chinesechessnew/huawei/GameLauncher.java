package com.lanveria.chinesechessnew.huawei;

import com.lanveria.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Starts the app under Robolectric and prints its log: run with -Dtest=GameLauncher. */
public class GameLauncher extends GameTestBase {
    @Test
    public void start() {
        controller.windowFocusChanged(true);
        flush();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("isNotch = " + game.isNotch + ", notchHeight = " + game.notchHeight);
    }
}
