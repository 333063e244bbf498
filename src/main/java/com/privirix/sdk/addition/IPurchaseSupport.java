/*
 * callFunction hands each of these the game's JSON parameters, parsed into a string map.
 */
package com.privirix.sdk.addition;

import java.util.Map;

/**
 * The game's purchase calls.
 */
public interface IPurchaseSupport {
	void purchase(Map<String, String> PurchaseParam);

	void finishOrder(Map<String, String> finishParam);

	void reNotify(Map<String, String> strParam);
}
