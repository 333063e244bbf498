/*
 * Stand-in for the Yeahmobi ad SDK's load listener (the SDK is served by no registry here).
 */
package com.yeahmobi.android.common;

import java.util.List;

public interface OnAdReceiveListener {
    void onAdReceive(List<AdResponse> adResponses);

    void onAdFail(String errorMsg);
}
