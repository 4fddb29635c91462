package com.lanveria.chinesechess.base.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanveria.made.LuaEvent;

/**
 * WeChat's callback activity. This channel offers no WeChat, so Lua is told and the page closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuaEvent.notSupportShare();
        finish();
    }
}
