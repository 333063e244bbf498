/*
 * Checks the ad addition through the game's queryAdInfo and clickAd calls, with the ad loader
 * handing out three generated ads per slot. queryAds makes the query and returns the params of the
 * single ad event. Each of those params is one ad's JSON, keyed by its position in the list. The
 * click tests take an id from that listing and look at which activity, if any, was started.
 */
package com.privirix.sdk.yeahmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.privirix.sdk.QCErrorCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.cpp.GameSide;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YeahmobiDelegateTest {
    private GameSide game;

    @Before
    public void start() {
        game = new GameSide();
    }

    private Map<String, String> queryAds() throws Exception {
        game.call("queryAdInfo", "{}");
        // Only the first event is read, so the query must answer with a single event named ad
        // within five seconds.
        GameSide.Event event = game.awaitEvents(1, 5000).get(0);
        assertEquals("ad", event.name());
        assertEquals(QCErrorCode.SUCCESS.ordinal(), event.code());
        return event.params();
    }

    @Test
    public void queryListsTheAdsOfEverySlotUnderTheirIds() throws Exception {
        Map<String, String> ads = queryAds();

        // Three ads from each of the manifest's two slots, keyed 0..5 in some order.
        assertEquals(Set.of("0", "1", "2", "3", "4", "5"), ads.keySet());
        Set<String> ids = new HashSet<String>();
        for (String ad : ads.values()) {
            String id = new JSONObject(ad).getString("ad_id");
            // The composite id: the ad's own id, "_" and its JSON's length.
            assertTrue(id, id.matches(".+_\\d+"));
            ids.add(id);
        }
        // Six distinct ids show that the composite id keeps the two slots' ads apart.
        assertEquals(6, ids.size());
    }

    @Test
    public void slotsPreparedOffTheUiThreadEachLoadTheirOwnAds() throws Exception {
        // A fresh delegate outside AdditionManager is called directly, but its event still reaches
        // the game, which GameSide set as the listener.
        YeahmobiDelegate delegate = new YeahmobiDelegate();
        // The game's own thread, whose posted loads run later on the UI thread.
        Thread gameThread = new Thread(() -> delegate.onCreate(null));
        gameThread.start();
        gameThread.join();
        // Running the main looper executes the loads that the game thread posted, before the query
        // is made.
        shadowOf(Looper.getMainLooper()).idle();

        delegate.queryAdInfo(new HashMap<String, String>());

        // Six ads means both slots' loads arrived, three each.
        assertEquals(6, game.awaitEvents(1, 5000).get(0).params().size());
    }

    @Test
    public void clickingAListedAdOpensItsUrl() throws Exception {
        // Keys are list positions, not ad ids, so 3 picks an arbitrary listed ad.
        JSONObject ad = new JSONObject(queryAds().get("3"));

        // clickAd must be given the composite ad_id from the listing.
        game.call("clickAd", "{\"ad_id\":\"" + ad.getString("ad_id") + "\"}");

        Intent opened = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(ad.getString("click_url")), opened.getData());
    }

    @Test
    public void clickingNoOrAnUnknownAdOpensNothing() throws Exception {
        queryAds();

        game.call("clickAd", "{}");
        // An id in the loader's slot-and-index form, without the composite suffix, matches no
        // listed ad.
        game.call("clickAd", "{\"ad_id\":\"1001-1\"}");

        // Neither call started any activity.
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }
}
