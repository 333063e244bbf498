/*
 * Loads the items on sale from a JSON array asset into one shared static list, then lets callers
 * look items up by game type and amount or by SKU, or walk them all. init fills the list and
 * signals the handler when it is done, whether or not the read worked. A lookup made before init,
 * or after a read that failed early, finds nothing and returns null.
 */
package com.privirix.sdk.addition.purchase;

import android.os.Handler;
import android.util.Log;

import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items on sale, read from the asset purchase_items.json.
 */
public class PurchaseUtil {
	private static final String TAG = "PurchaseUtil";
	private static final String ITEMS_FILE = "purchase_items.json";

	private static final List<PurchaseItem> items = new ArrayList<PurchaseItem>();

	/**
	 * Loads the item list, then sends 1111 to the handler.
	 */
	public static void init(Handler handler) {
		// Clearing first makes a second init replace the list instead of adding every item again.
		items.clear();
		try (InputStream in = ToolUtil.currentActivity.getAssets().open(ITEMS_FILE)) {
			JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < list.length(); i++) {
				JSONObject one = list.getJSONObject(i);
				PurchaseItem item = new PurchaseItem();
				item.sku = one.getString("sku");
				item.type = one.getInt("type");
				item.amount = one.getInt("amount");
				items.add(item);
			}
		} catch (IOException | JSONException e) {
			// A missing file or a bad entry ends the read, but items parsed before it stay in the
			// list and the handler below is still signalled.
			Log.e(TAG, "cannot read " + ITEMS_FILE, e);
		}
		handler.sendEmptyMessage(1111);
	}

	public static Iterator<PurchaseItem> iterator() {
		return items.iterator();
	}

	public static PurchaseItem findPurchase(int type, int count) {
		for (PurchaseItem item : items) {
			// The first match in file order wins, so a second entry with the same type and amount
			// is never found.
			if (item.type == type && item.amount == count) {
				return item;
			}
		}
		return null;
	}

	public static PurchaseItem findPurchase(String sku) {
		for (PurchaseItem item : items) {
			// getString never gives null, so each stored sku is non-null, and a null argument just
			// finds nothing.
			if (item.sku.equals(sku)) {
				return item;
			}
		}
		return null;
	}
}
