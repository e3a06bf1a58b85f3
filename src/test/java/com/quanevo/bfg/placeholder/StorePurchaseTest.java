/*
 * Drives the store path from JProxy.startPurchaseItem to the engine message. An item priced in
 * rubles must go through the checkout flow against a MockWebServer, other items go to Play, and
 * only a payment read back as succeeded completes. Each test starts from Shell.newProcess with
 * packs installed and a launched GameActivity, and a system property points the payments API at
 * the mock server. A purchase is answered by building Checkout.CheckoutActivity from the game's
 * pending result request and feeding its result back to the game. Checkout's static token and
 * confirmed flags shape that answer, so tearDown resets them.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.quanevo.analytics.AnalyticsWrapper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import ru.yoomoney.sdk.kassa.payments.Checkout;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {
    private static final String THREE_DS = ",\"confirmation\":{\"type\":\"redirect\",\"confirmation_url\":\"https://3ds.example\"}";
    private final MockWebServer server = new MockWebServer();
    private final List<String> messages = new ArrayList<>();
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        Shell.newProcess();
        server.start();
        // Set before launch so the game talks to the mock server and not a real endpoint.
        System.setProperty("yookassa.api.url", server.url("/").toString());
        Shell.installPacks();
        activity = Shell.launch();
        // Drains the messages queued during launch, so later message checks see only purchase
        // results.
        Shell.messages(activity);
    }

    @After
    public void tearDown() throws Exception {
        // Checkout's token and confirmation are static. Without this reset, a token set by one
        // test would carry into the next test's checkout.
        Shell.newProcess();
        server.shutdown();
        Checkout.setPaymentToken(null);
        Checkout.setConfirmed(false);
    }

    private static String item(String price, String currency) {
        return "{\"ProductName\":\"Gems\",\"ProductDesc\":\"100 gems\",\"Price\":\"" + price + "\",\"CurrencySymbol\":\"" + currency + "\"}";
    }

    /**
     * Builds a payment body with the given status and a fixed amount of 1299.00 RUB. confirmation
     * is either empty or THREE_DS, which adds a redirect confirmation; the flow answers that with
     * a second checkout screen.
     */
    private static MockResponse payment(String status, String confirmation) {
        return new MockResponse().setBody("{\"id\":\"p1\",\"status\":\"" + status + "\",\"paid\":false,"
                + "\"amount\":{\"value\":\"1299.00\",\"currency\":\"RUB\"}" + confirmation + "}");
    }

    /** The checkout stand-in answers the game's latest request, and its answer comes back to the game. */
    private void answerCheckout() {
        // Takes the next pending startActivityForResult request. With none pending this returns
        // null and the next line throws.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity checkout = Robolectric.buildActivity(Checkout.CheckoutActivity.class, request.intent).create().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
    }

    /**
     * Buys one ruble item and checks how many HTTP requests it made. With a null answer (no token,
     * or a cancelled checkout) the count must not change; otherwise exactly one request must
     * arrive within five seconds. For example, a count of 2 before the purchase must end at 3 when
     * an answer is queued.
     */
    private void buyInRubles(MockResponse answer) throws InterruptedException {
        int requests = server.getRequestCount();
        if (answer != null) server.enqueue(answer);
        JProxy.startPurchaseItem("gems", item("1 299 ₽", "₽"));
        answerCheckout();
        if (answer != null) assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(answer == null ? requests : requests + 1, server.getRequestCount());
    }

    /**
     * Polls up to 50 times, 20 ms apart (about one second), idling the shell and collecting engine
     * messages on each turn, because the payment answer comes back on a background thread. It
     * returns the final value rather than failing, so callers assert it.
     */
    private boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shell.idle();
            messages.addAll(Shell.messages(activity));
        }
        return done.getAsBoolean();
    }

    @Test
    public void storeItemGoesToPlayOrToYooKassaByCurrency() throws Exception {
        // The first item has no currency symbol and the second uses a dollar sign; neither enters
        // checkout. The assertions below expect a single engine message, one Play details call and
        // no pending result request.
        JProxy.startPurchaseItem("gems", "{\"ProductName\":\"Gems\",\"ProductDesc\":\"\",\"Price\":\"1\"}");
        JProxy.startPurchaseItem("gems", item("$1.99", "$"));
        assertEquals(List.of("6000 11"), Shell.messages(activity));
        assertEquals(List.of("details [gems]"), PurchaseTest.playCalls());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        // Analytics started without JProxy.showGDPR, whose 10 s consent thread would outlive this test
        Field analyticsStarted = AnalyticsWrapper.class.getDeclaredField("mInitialized");
        analyticsStarted.setAccessible(true);
        analyticsStarted.set(null, true);
        // The payment token is set before the ruble purchase so the checkout returns with it and
        // the game sends a payment request.
        Checkout.setPaymentToken("tok");
        server.enqueue(payment("succeeded", ""));
        JProxy.startPurchaseItem("gems", item("1 299 ₽", "₽"));
        answerCheckout();
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The body must carry the token and the amount 1299.00 RUB taken from the spaced price
        // string "1 299 ₽".
        assertTrue(body, body.contains("\"payment_token\":\"tok\"") && body.contains("{\"value\":\"1299.00\",\"currency\":\"RUB\"}"));
        assertTrue(waitFor(() -> !messages.isEmpty()));
        assertEquals(List.of("6000 10 p1"), messages);
        // Exactly one revenue log line is expected, ending with the product name from the item
        // JSON.
        List<ShadowLog.LogItem> revenues = ShadowLog.getLogsForTag("AndroidAnalyticsWrapper_revenues");
        assertEquals(1, revenues.size());
        assertTrue(revenues.get(0).msg.endsWith("-> Gems"));
    }

    @Test
    public void yooKassaCompletesOnlyAPaymentThatSucceeded() throws Exception {
        // Each of these ends without completion: no token, a canceled status, a server error and a
        // pending payment. buyInRubles checks the request count after each one.
        buyInRubles(null); // checkout cancelled
        Checkout.setPaymentToken("tok");
        buyInRubles(payment("canceled", ""));
        buyInRubles(new MockResponse().setResponseCode(500));
        buyInRubles(payment("pending", THREE_DS));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        answerCheckout(); // 3-D Secure cancelled: the payment is not read again

        buyInRubles(payment("pending", THREE_DS));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        // Set before the second confirmation screen returns, so the game reads the payment again
        // at /payments/p1 and this time gets succeeded.
        Checkout.setConfirmed(true);
        server.enqueue(payment("succeeded", ""));
        answerCheckout();
        assertEquals("/payments/p1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(waitFor(() -> !messages.isEmpty()));
        assertEquals(List.of("6000 10 p1"), messages);
        // Five requests in total: canceled, the 500, the two pending creates and one read after
        // confirmation. The cancelled checkout and the cancelled 3-D Secure add none.
        assertEquals(5, server.getRequestCount());
    }
}
