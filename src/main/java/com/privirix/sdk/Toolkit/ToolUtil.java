package com.privirix.sdk.Toolkit;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolUtil {
	/** The running activity; set by the activity before the additions' onCreate. */
	public static Activity currentActivity;

	/**
	 * The application's meta-data value under key as a string, "" when there is none.
	 */
	public static String FindManifestData(String key) {
		try {
			ApplicationInfo info = currentActivity.getPackageManager().getApplicationInfo(
					currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void runOnUIThread(Runnable action) {
		currentActivity.runOnUiThread(action);
	}

	/**
	 * A JSON object's fields as strings; an empty map when the text is no JSON object.
	 */
	public static Map<String, String> ParseJsonToMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			// no JSON object: the map stays empty
		}
		return map;
	}
}
