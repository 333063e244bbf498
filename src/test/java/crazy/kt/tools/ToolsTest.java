/*
 * Checks Tools' static helpers against Robolectric's shadows of the system vibrator and of the
 * activity. Each test first launches the app through GameSide.
 */
package crazy.kt.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import org.cocos2dx.cpp.GameSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void vibrateCallsReachTheSystemVibrator() {
        GameSide game = new GameSide();
        ShadowVibrator vibrator = shadowOf((Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE));
        // 0 ms wait, 100 ms on, 50 ms off.
        long[] pattern = {0, 100, 50};

        Tools.vibrate(200);
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());

        // The boolean becomes the repeat index: true repeats from index 1 of the pattern, and
        // false gives -1, meaning no repeat.
        Tools.vibrate(pattern, true);
        assertArrayEquals(pattern, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        Tools.vibrate(pattern, false);
        assertEquals(-1, vibrator.getRepeat());

        Tools.cancelVibrate();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void openUrlStartsAView() {
        GameSide game = new GameSide();

        Tools.openUrl("https://example.com/news");

        Intent opened = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/news"), opened.getData());
    }

    @Test
    public void versionIsTheManifestVersionCode() throws Exception {
        new GameSide();

        // The expected number must match the versionCode of the manifest the test runs with.
        assertEquals(12, Tools.getVersion());
    }

    @Test
    public void aPhoneScreenIsAPhone() {
        new GameSide();

        // With no qualifiers, Robolectric's default screen has a smallest width below 600dp, so
        // AppActivity's check marks it a phone.
        assertTrue(Tools.isPhone());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletScreenIsNoPhone() {
        new GameSide();

        assertFalse(Tools.isPhone());
    }
}
