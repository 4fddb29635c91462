package com.lanveria.entity.core;

import android.os.Bundle;
import android.os.Message;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.made.LuaEngine;

/**
 * The Java end of the Java-Lua bridge.
 */
public class HandMachine {

    private static final HandMachine handMachine = new HandMachine();

    public static HandMachine getHandMachine() {
        return handMachine;
    }

    // Hands an event and its data to the Lua engine.
    public void luaCallEvent(String event, String data) {
        LuaEngine.onEvent(event, data);
    }

    // The engine's entry for a Lua request: the key becomes the Message's what, the JSON its "data".
    public void luaCallJava(int key, String data) {
        Message msg = Message.obtain();
        msg.what = key;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.setData(bundle);
        GameBase.mActivity.mHandler.sendMessage(msg);
    }
}
