/*
 * Drives the purchase addition end to end through the game's calls. Each test launches the app
 * through GameSide and starts the local verification server at the manifest's PurchaseVerifyURL.
 * It then waits for the purchase events the game is sent. The billing helper never reports a
 * payment, so paid purchases are played by calling the support's purchase listener directly.
 * Events pile up across a test, so each check waits for a running total and reads the last event.
 */
package com.privirix.platform.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.cocos2dx.cpp.GameSide;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.RobolectricTestRunner;

import verifyserver.PurchaseVerifyServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseSupportTest {
    private static final String GEMS_300 = "{\"account\":\"42\",\"type\":\"1\",\"count\":\"300\"}";
    private static final String ORDER = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_300\"}";

    /**
     * From QCErrorCode's order, SUCCESS is 0 and CANCEL is 1, the codes the game receives.
     */
    private static final int SUCCESS = QCErrorCode.SUCCESS.ordinal();
    private static final int CANCEL = QCErrorCode.CanelOperation.ordinal();

    private GameSide game;
    private GooglePurchaseSupport support;
    private PurchaseVerifyServer server;

    @Before
    public void start() throws Exception {
        game = new GameSide();
        support = AdditionManager.getAddition(GooglePurchaseSupport.class);
        // This must come after GameSide is built, because FindManifestData reads through
        // ToolUtil.currentActivity, which the activity's onCreate sets.
        server = PurchaseVerifyServer.start(ToolUtil.FindManifestData("PurchaseVerifyURL"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The game buys, and the store (test code alone can make it) answers paid with the order. */
    private void buyPaid(String params, String order) throws Exception {
        game.call("purchase", params);
        // The purchase call has already sent one cancel event for the helper's unpaid flow. Result
        // code 0 here is the billing OK answer, so a paid purchase gives two events: that cancel,
        // then the verified result.
        support.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(order, "signature"));
    }

    private GameSide.Event lastEvent(int count) throws InterruptedException {
        // This waits up to ten seconds. Because the size must equal count exactly, an extra event
        // fails the check as surely as a missing one.
        List<GameSide.Event> events = game.awaitEvents(count, 10000);
        assertEquals(count, events.size());
        assertEquals("purchase", events.get(count - 1).name());
        return events.get(count - 1);
    }

    @Test
    public void anUnpaidPurchaseIsCancelled() throws Exception {
        game.call("purchase", GEMS_300);

        assertEquals(CANCEL, lastEvent(1).code());
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndReported() throws Exception {
        buyPaid(GEMS_300, ORDER);

        GameSide.Event event = lastEvent(2);
        assertEquals(SUCCESS, event.code());
        // The game's type and count come back as type and amount, next to the store's order id.
        assertEquals(Map.of("order", "GPA.1", "type", "1", "amount", "300"), event.params());
        // The order stays mapped to its product id until the game finishes it.
        assertEquals("gems_300", support.orderPurchaseSku("GPA.1"));
    }

    @Test
    public void finishingAnOrderConsumesIt() throws Exception {
        buyPaid(GEMS_300, ORDER);
        lastEvent(2);

        // finishOrder takes the order id under the key order, the same key the success event used.
        game.call("finishOrder", "{\"order\":\"GPA.1\"}");

        assertNull(support.orderPurchaseSku("GPA.1"));
    }

    @Test
    public void reNotifyVerifiesPendingPurchasesAgain() throws Exception {
        buyPaid("{\"type\":\"1\",\"count\":\"300\"}", ORDER);
        // Without an account, the paid purchase is still reported as a cancel. reNotify with the
        // account then reports it as a success in a third event.
        assertEquals(CANCEL, lastEvent(2).code());

        game.call("reNotify", "{\"account\":\"42\"}");

        GameSide.Event event = lastEvent(3);
        assertEquals(SUCCESS, event.code());
        assertEquals("GPA.1", event.params().get("order"));
    }

    @Test
    public void everyFailureIsReportedAsCancelled() throws Exception {
        // A type and count that match no sale item give one cancel event.
        game.call("purchase", "{\"account\":\"42\",\"type\":\"9\",\"count\":\"1\"}");
        assertEquals(CANCEL, lastEvent(1).code());

        // The server refuses sign_data without an order id.
        buyPaid(GEMS_300, "{\"productId\":\"gems_300\"}");
        // Each paid attempt adds two events, the unpaid answer and then the refused verification,
        // so the totals run 1, 3, 5.
        assertEquals(CANCEL, lastEvent(3).code());

        // With the server stopped, verification cannot reach it, and that failure also ends as a
        // cancel.
        server.stop();
        buyPaid(GEMS_300, "{\"orderId\":\"GPA.2\",\"productId\":\"gems_300\"}");
        assertEquals(CANCEL, lastEvent(5).code());
    }

    @Test
    public void makeSignHashesTheNamedFieldsInTheirOrder() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new KeyValuePair("b", "2"));
        params.add(new KeyValuePair("a", "1"));

        // The MD5 of "a=1&b=2&k"
        assertEquals("c45fc3946a90e0fc4882321347aee757", GooglePurchaseSupport.MakeSign(params, "k", "a", "b"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", GooglePurchaseSupport.stringToMD5(""));
    }
}
