package com.lanveria.made;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.entity.core.HandMachine;

/**
 * Events that Java sends to Lua on its own.
 */
public class LuaEvent {

    // Tells Lua that the chosen login or share way is not offered on this channel.
    public static void notSupportShare() {
        GameBase.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandMachine.getHandMachine().luaCallEvent("NotSupportShare", "");
            }
        });
    }
}
