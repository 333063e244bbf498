/*
 * Launches AppActivity through GameSide and checks each addition's set-up through logs and static
 * state. It also checks that a second launch replaces the additions and that activity results
 * reach the billing helper. logged searches Robolectric's captured log lines under a tag for a
 * fragment of text.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privirix.platform.purchase.GooglePurchaseSupport;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IADSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startSetsUpEachAdditionWithTheActivity() {
        GameSide game = new GameSide();

        assertEquals(game.activity, AppActivity.getInstance());
        assertEquals(game.activity, ToolUtil.currentActivity);
        // Push was set up with the activity, and the purchase set-up ran to the end.
        assertTrue(logged("JPush", "push set up for com.privirix.xsqyx.gp"));
        assertNotNull(GooglePurchaseSupport.allDuringPurchase);
        assertNotNull(AdditionManager.getAddition(IADSupport.class));
    }

    @Test
    public void launchingAgainReplacesTheAdditions() {
        new GameSide();
        IADSupport first = AdditionManager.getAddition(IADSupport.class);
        new GameSide();

        // setAdditions clears the list first, so the second launch's ad addition is a different
        // object.
        assertNotSame(first, AdditionManager.getAddition(IADSupport.class));
    }

    @Test
    public void activityResultsReachTheBillingHelper() {
        GameSide game = new GameSide();

        // The helper logs this only when Logger.isLoggable is true, so this check also depends on
        // that logging being on.
        game.activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);

        assertTrue(logged("OpenIabHelper", "activity result for request 10001"));
    }
}
