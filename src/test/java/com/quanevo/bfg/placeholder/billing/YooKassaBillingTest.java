package com.quanevo.bfg.placeholder.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import ru.yoomoney.sdk.kassa.payments.Checkout;

@RunWith(RobolectricTestRunner.class)
public class YooKassaBillingTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> completed = new ArrayList<>();
    private Activity activity;
    private BillingService billing;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("yookassa.api.url", server.url("/").toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing = new BillingService(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Checkout.setPaymentToken(null);
        Checkout.setConfirmed(false);
    }

    private void buy() {
        billing.purchaseInGameStoreItem(new StoreItem("gems", "Gems", "100 gems", "1 299 ₽", "₽"), "{}",
                (id, token) -> { completed.add(id + " " + token); return Unit.INSTANCE; });
        answerCheckout();
    }

    /** The checkout stand-in answers the activity's latest request; its result goes back to BillingService. */
    private void answerCheckout() {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity checkout = Robolectric.buildActivity(Checkout.CheckoutActivity.class, request.intent).create().get();
        billing.onActivityResult(request.requestCode, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
    }

    private static MockResponse payment(String status, String confirmation) {
        return new MockResponse().setBody("{\"id\":\"p1\",\"status\":\"" + status + "\",\"paid\":false,"
                + "\"amount\":{\"value\":\"1299.00\",\"currency\":\"RUB\"}" + confirmation + "}");
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    @Test
    public void paysOnlyWhenTokenPaymentAndConfirmationSucceed() throws Exception {
        buy(); // cancelled checkout: no payment
        assertEquals(0, server.getRequestCount());

        Checkout.setPaymentToken("tok");
        server.enqueue(payment("canceled", ""));
        buy();
        RecordedRequest create = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/payments", create.getPath());
        String body = create.getBody().readUtf8();
        assertTrue(body, body.contains("\"payment_token\":\"tok\"") && body.contains("{\"value\":\"1299.00\",\"currency\":\"RUB\"}"));
        assertNotNull(create.getHeader("Idempotence-Key"));

        server.enqueue(new MockResponse().setResponseCode(500));
        buy();
        server.enqueue(payment("pending", ",\"confirmation\":{\"type\":\"redirect\",\"confirmation_url\":\"https://3ds.example\"}"));
        buy();
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        answerCheckout(); // 3-D Secure cancelled: nothing read, nothing completed
        assertEquals(3, server.getRequestCount());

        server.enqueue(payment("pending", ",\"confirmation\":{\"type\":\"redirect\",\"confirmation_url\":\"https://3ds.example\"}"));
        buy();
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Checkout.setConfirmed(true);
        server.enqueue(payment("succeeded", ""));
        answerCheckout();
        assertTrue(waitFor(() -> !completed.isEmpty()));
        assertEquals(List.of("p1 tok"), completed);
        assertEquals(5, server.getRequestCount());
    }
}
