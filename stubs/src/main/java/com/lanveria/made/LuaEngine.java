package com.lanveria.made;

import android.util.Log;

/**
 * Stand-in for the Lua engine (its native runtime and the game's Lua scripts are not part of this
 * project). It receives each event that HandMachine hands it and logs it under the tag "LuaEngine"
 * as "event|data", so a run can read what reached Lua. It answers nothing and requests nothing.
 */
public class LuaEngine {
    public static final String TAG = "LuaEngine";

    public static void onEvent(String event, String data) {
        Log.i(TAG, event + "|" + data);
    }
}
