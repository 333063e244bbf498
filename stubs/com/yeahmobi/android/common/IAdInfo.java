/*
 * Stand-in for the Yeahmobi ad SDK's ad (the SDK is served by no registry here).
 */
package com.yeahmobi.android.common;

public interface IAdInfo {
    String getAdJsonStr();
}
