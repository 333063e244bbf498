/*
 * Stand-in for the Yeahmobi ad SDK's loader (the SDK is served by no ad service here): loadAd
 * hands the listener three ads made from the slot id, or fewer when fewer are asked for.
 */
package com.yeahmobi.android.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private static final int ADS_PER_SLOT = 3;

    private OnAdReceiveListener listener;
    private long appId;
    private long slotId;
    private int adNum;

    public AdManager(Context context) {
    }

    public void setAdReceiveListener(OnAdReceiveListener listener) {
        this.listener = listener;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public void loadAd() {
        List<AdResponse> ads = new ArrayList<AdResponse>();
        try {
            for (int i = 1; i <= Math.min(adNum, ADS_PER_SLOT); i++) {
                JSONObject ad = new JSONObject();
                ad.put("ad_id", slotId + "-" + i);
                ad.put("title", "Ad " + i + " of slot " + slotId);
                ad.put("click_url", "https://example.com/ads/" + appId + "/" + slotId + "/" + i);
                ads.add(new AdResponse(ad.toString()));
            }
        } catch (JSONException e) {
            listener.onAdFail(e.getMessage());
            return;
        }
        listener.onAdReceive(ads);
    }
}
