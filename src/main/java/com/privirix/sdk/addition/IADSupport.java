package com.privirix.sdk.addition;

import java.util.Map;

/**
 * The game's ad calls.
 */
public interface IADSupport {
	void queryAdInfo(Map<String, String> argMap);

	void clickAd(Map<String, String> argMap);
}
