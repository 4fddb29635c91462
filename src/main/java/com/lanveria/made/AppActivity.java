/*
 * Gives Lua work its own looper thread, started in onCreate and stopped in onDestroy. It also
 * keeps a static two-level string dictionary, keyed first by dictionary name and then by key.
 * Other code posts Lua calls with runOnLuaThread and leaves values in the dictionary, as the pay
 * result does under HUAWEIPayResult.
 */
package com.lanveria.made;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hosts the Lua engine: owns the Lua thread and the dictionary that Lua reads.
 */
public class AppActivity extends Activity {

    /**
     * Static, so the values outlive any activity instance; the concurrent maps let the UI and Lua
     * threads read and write at the same time.
     */
    private static final Map<String, Map<String, String>> dicts = new ConcurrentHashMap<String, Map<String, String>>();

    private HandlerThread luaThread;
    private Handler luaHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        luaThread = new HandlerThread("LuaThread");
        luaThread.start();
        luaHandler = new Handler(luaThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        // quitSafely still runs tasks that are already due, then drops later ones.
        luaThread.quitSafely();
        super.onDestroy();
    }

    public void runOnLuaThread(Runnable runnable) {
        // Usable only between onCreate and onDestroy; before onCreate the handler is null.
        luaHandler.post(runnable);
    }

    public static void dict_set_string(String dict, String key, String value) {
        Map<String, String> values = dicts.get(dict);
        if (values == null) {
            values = new ConcurrentHashMap<String, String>();
            dicts.put(dict, values);
        }
        // An existing key is overwritten; a null key or value throws, because ConcurrentHashMap
        // rejects nulls.
        values.put(key, value);
    }

    public static String dict_get_string(String dict, String key) {
        Map<String, String> values = dicts.get(dict);
        // An unknown dictionary or key gives null.
        return values == null ? null : values.get(key);
    }
}
