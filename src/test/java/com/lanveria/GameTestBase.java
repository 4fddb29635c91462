package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.LuaEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts Game as the launcher does and plays Lua's part through HandMachine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<Game> controller;
    protected Game game;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
    }

    @After
    public void stopGame() {
        controller.pause().stop().destroy();
    }

    /** Sends a Lua request and runs everything it sets going. */
    protected void request(int key, String json) {
        HandMachine.getHandMachine().luaCallJava(key, json);
        flush();
    }

    /** Runs the main looper and the Lua thread until both are idle. */
    protected void flush() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            GameBase.mActivity.runOnLuaThread(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every event that reached Lua, as "event|data", in order. */
    protected static List<String> lua() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LuaEngine.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /** The data of the last event of that name that reached Lua, or null. */
    protected static String lua(String event) {
        String data = null;
        for (String line : lua()) {
            if (line.startsWith(event + "|")) {
                data = line.substring(event.length() + 1);
            }
        }
        return data;
    }
}
