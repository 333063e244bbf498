package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privirix.platform.purchase.GooglePurchaseSupport;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.jpush.JPushDelegate;
import com.privirix.sdk.yeahmobi.YeahmobiDelegate;

import crazy.kt.tools.Tools;

/**
 * The game's activity: it registers the SDK's additions and hands its calls on to them.
 */
public class AppActivity extends Activity {
    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ToolUtil.currentActivity = this;
        // A screen narrower than 600dp on its shortest side is a phone's.
        Tools._isPhone = getResources().getConfiguration().smallestScreenWidthDp < 600;

        AdditionManager.setAdditions(new GooglePurchaseSupport(), new YeahmobiDelegate(), new JPushDelegate());
        AdditionManager.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdditionManager.onActivityResult(requestCode, resultCode, data);
    }
}
