/*
 * Stand-in for the Yeahmobi ad SDK's loaded ad (the SDK is served by no registry here): the ad as
 * JSON.
 */
package com.yeahmobi.android.common;

public class AdResponse implements IAdInfo {
    private final String adJson;

    public AdResponse(String adJson) {
        this.adJson = adJson;
    }

    @Override
    public String getAdJsonStr() {
        return adJson;
    }
}
