/*
 * Stand-in for the Yeahmobi ad SDK's click handler (the SDK is served by no ad service here): a
 * click opens the ad's click_url in a browser.
 */
package com.yeahmobi.android.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClickHandler {
    private final Context context;
    private IAdInfo mAdInfo;

    public AdClickHandler(Context context) {
        this.context = context;
    }

    public void setAdInfo(IAdInfo adInfo) {
        mAdInfo = adInfo;
    }

    public IAdInfo getmAdInfo() {
        return mAdInfo;
    }

    /** The stand-in has no in-app web view: a click always opens the browser. */
    public void setWebViewShow(boolean show) {
    }

    public void jumpToClickDestinationUrl() {
        try {
            String url = new JSONObject(mAdInfo.getAdJsonStr()).getString("click_url");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (JSONException e) {
            // an ad without a click URL opens nothing
        }
    }
}
