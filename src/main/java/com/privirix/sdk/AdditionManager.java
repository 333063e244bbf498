package com.privirix.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IADSupport;
import com.privirix.sdk.addition.IPurchaseSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the additions of the current activity, hands the activity's calls on to them, takes the
 * game's calls and sends their events back to the game.
 */
public class AdditionManager {
	private static final String TAG = "AdditionManager";

	private static final List<QCAddition> additions = new ArrayList<QCAddition>();
	private static IEventListener eventListener;

	/**
	 * Replaces the additions with those of a newly created activity.
	 */
	public static void setAdditions(QCAddition... list) {
		additions.clear();
		additions.addAll(Arrays.asList(list));
	}

	public static <T> T getAddition(Class<T> type) {
		for (QCAddition one : additions) {
			if (type.isInstance(one)) {
				return type.cast(one);
			}
		}
		return null;
	}

	public static void onCreate(Bundle savedInstanceState) {
		for (QCAddition one : additions) {
			one.onCreate(savedInstanceState);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (QCAddition one : additions) {
			one.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The game's call: the function's name and its parameters as a JSON object.
	 */
	public static void callFunction(String function, String jsonParams) {
		Map<String, String> params = ToolUtil.ParseJsonToMap(jsonParams);
		switch (function) {
		case "purchase":
			getAddition(IPurchaseSupport.class).purchase(params);
			break;
		case "finishOrder":
			getAddition(IPurchaseSupport.class).finishOrder(params);
			break;
		case "reNotify":
			getAddition(IPurchaseSupport.class).reNotify(params);
			break;
		case "queryAdInfo":
			getAddition(IADSupport.class).queryAdInfo(params);
			break;
		case "clickAd":
			getAddition(IADSupport.class).clickAd(params);
			break;
		default:
			Log.w(TAG, "unknown function " + function);
		}
	}

	public static void setEventListener(IEventListener listener) {
		eventListener = listener;
	}

	public static void handleEvent(String event, int code, Map<String, String> params) {
		Log.i(TAG, "event " + event + " code " + code + " " + params);
		if (eventListener != null) {
			eventListener.onEvent(event, code, params);
		}
	}

	/**
	 * The params given as key, value, key, value...
	 */
	public static void handleEvent(String event, int code, String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		handleEvent(event, code, params);
	}
}
