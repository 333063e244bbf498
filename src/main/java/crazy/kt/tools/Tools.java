/*
 * Static helpers that let game code reach Android services through the AppActivity singleton:
 * flag-gated debug logging, vibration, the external storage path, the app version code and opening
 * URLs. Only openUrl checks that the activity instance exists.
 */
package crazy.kt.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import org.cocos2dx.cpp.AppActivity;

public class Tools {
    /**
     * Not assigned anywhere in this class, so it stays false until other code sets it.
     */
    public static boolean _isPhone;
    private static boolean _logEnable = true;

    public static void Log(String tag, String msg){
        if (_logEnable) Log.d(tag, msg);
    }

    public static void cancelVibrate()
    {
        Vibrator vibrator = (Vibrator)AppActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    public static String getSDPath(){
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {   //判断sd卡是否存在
            return Environment.getExternalStorageDirectory().toString();
        }
        // An empty string means storage is not mounted, so callers must check for it before
        // building paths.
        return "";
    }

    public static int getVersion() throws PackageManager.NameNotFoundException {
        PackageManager manager = AppActivity.getInstance().getPackageManager();
        // Throws NameNotFoundException if the package lookup fails.
        PackageInfo info = manager.getPackageInfo(AppActivity.getInstance().getPackageName(), 0);
        return info.versionCode;
    }

    public static boolean isPhone() {
        return _isPhone;
    }

    public static void openUrl(String url)
    {
        // Does nothing when there is no activity yet.
        if (AppActivity.getInstance() != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AppActivity.getInstance().startActivity(intent);
        }
    }

    public static void vibrate(long milliseconds){
        Vibrator vibrator = (Vibrator)AppActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static void vibrate(long[] pattern,boolean isRepeat){
        Vibrator vibrator = (Vibrator)AppActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 1 restarts the loop at pattern[1], skipping the first delay after one full
        // pass, while -1 plays the pattern once.
        vibrator.vibrate(pattern,isRepeat ? 1 : -1);
    }
}
