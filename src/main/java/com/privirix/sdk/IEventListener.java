package com.privirix.sdk;

import java.util.Map;

/**
 * The game's side of the events; in the app the JNI bridge to the game sets it.
 */
public interface IEventListener {
	void onEvent(String event, int code, Map<String, String> params);
}
