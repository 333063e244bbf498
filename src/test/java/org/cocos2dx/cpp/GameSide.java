package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.IEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The C++ game's part, for the tests and the launcher: it launches AppActivity, makes the game's
 * calls and keeps the events that the game is sent.
 */
public class GameSide implements IEventListener {
    public record Event(String name, int code, Map<String, String> params) {
        @Override
        public String toString() {
            return "event " + name + " code " + code + " " + params;
        }
    }

    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public final AppActivity activity;

    public GameSide() {
        AdditionManager.setEventListener(this);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Override
    public void onEvent(String event, int code, Map<String, String> params) {
        events.add(new Event(event, code, params));
    }

    public void call(String function, String jsonParams) {
        AdditionManager.callFunction(function, jsonParams);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until count events have come, or millis have passed; gives the events. */
    public List<Event> awaitEvents(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }
}
