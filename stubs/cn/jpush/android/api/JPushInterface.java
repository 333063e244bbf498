/*
 * Stand-in for the JPush client (served by no registry here): init logs that push was set up for
 * the app's package.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void init(Context context) {
        Log.i("JPush", "push set up for " + context.getPackageName());
    }
}
