/*
 * Drives the shell's purchase flow from the engine's side. JProxy calls start unlocks, detail
 * requests, consumes and acknowledges, while purchases are pushed straight into the Play backend's
 * own listener through reflection. Results are read back two ways: as messages queued for the
 * engine, through Shell.messages, and as the backend's log lines, through playCalls. Every test
 * begins with Shell.newProcess, so statics left by an earlier test cannot leak into the next
 * launch.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.*;

import android.app.Activity;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.quanevo.bfg.placeholder.billing.BillingGoogleNew;
import com.quanevo.bfg.placeholder.billing.BillingService;
import com.quanevo.bfg.placeholder.billing.StoreItem;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void newProcess() throws Exception {
        Shell.newProcess();
    }

    /** Purchases handed to the Play backend's own listener, as Play Billing hands them (none: a null list). */
    static void playHandsIn(GameActivity activity, String... skus) throws Exception {
        // The backend sits in a private field of BillingService, so it is read by reflection. The
        // cast expects the activity's service to hold a BillingGoogleNew there.
        Field field = BillingService.class.getDeclaredField("billingService");
        field.setAccessible(true);
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : skus) {
            // Each purchase is the minimal JSON the Purchase constructor parses: the SKU as
            // productId, a token of the form t-<sku>, and purchaseState 0. With no SKUs, the
            // listener receives null rather than an empty list.
            purchases.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"purchaseState\":0}", "sig"));
        }
        ((BillingGoogleNew) field.get(activity.getBillingService())).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), skus.length == 0 ? null : purchases);
    }

    /** What the Play backend asked of Play Billing, with Play's answers (-1: not connected). */
    static List<String> playCalls() {
        List<String> list = new ArrayList<>();
        // Robolectric keeps log lines for the whole test, so each call returns every
        // BillingGoogleNew line written so far, in order, and not only the new ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingGoogleNew")) list.add(item.msg);
        return list;
    }

    @Test
    public void playWithoutStoreReportsUnpaidAndAHandedInPurchaseUnlocks() throws Exception {
        GameActivity activity = Shell.launch();
        String unlock = activity.getPackageName() + ".unlock";
        JProxy.unlockGame(unlock);
        // With no store connection, an unlock request is answered at once with a 6000 11 message,
        // and the game stays locked.
        assertEquals(List.of("6000 11"), Shell.messages(activity));
        assertFalse(activity.m_bIsUnlocked);

        playHandsIn(activity, unlock);
        // A handed-in purchase of the unlock SKU queues 1000 and then a 6000 message naming the
        // SKU. Both the purchase count and the per-SKU preference move from 0 to 1.
        assertEquals(List.of("1000", "6000 0 " + unlock), Shell.messages(activity));
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_PurchaseCount, 0));
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(unlock, 0));
        assertEquals(List.of("details [" + unlock + "]", "acknowledge " + unlock + ": -1"), playCalls());

        // Handing in the same SKU again, and then a null list, leaves a single 6000 11 in the
        // queue. The repeat queues no second 1000 or 6000 0 message.
        playHandsIn(activity, unlock);
        playHandsIn(activity);
        assertEquals(List.of("6000 11"), Shell.messages(activity));
    }

    @Test
    public void savedUnlockUnlocksNextStartAndResetConsumesAll() throws Exception {
        String pkg = Shell.launch().getPackageName();
        // Saving the unlock state makes the next launch queue 1000 at start, before any purchase
        // arrives.
        JProxy.saveUnlockState();
        GameActivity next = Shell.launch();
        assertEquals(List.of("1000"), Shell.messages(next));

        playHandsIn(next, pkg + ".unlock", pkg + ".deluxe", pkg + ".dop");
        // The unlock SKU adds no message on this already unlocked start. Only the other two SKUs
        // are reported, in the order they were handed in.
        assertEquals(List.of("6000 0 " + pkg + ".deluxe", "6000 0 " + pkg + ".dop"), Shell.messages(next));
        // resetPurchase relocks the game and sets the saved unlock flag to 0. It also asks Play to
        // consume every held purchase, in hand-in order.
        JProxy.resetPurchase();
        assertFalse(next.m_bIsUnlocked);
        assertEquals(0, GameActivity.m_SharedPreferences.getInt(pkg + ".unlock", 1));
        assertEquals(List.of("consume " + pkg + ".unlock: -1", "consume " + pkg + ".deluxe: -1", "consume " + pkg + ".dop: -1"),
                playCalls());
    }

    @Test
    public void detailsConsumeAndAcknowledgeReachPlayByProductId() throws Exception {
        GameActivity activity = Shell.launch();
        // The ids are split on ';' and empty parts are dropped, so "a;;b" asks for [a, b]. An
        // empty string still makes a details call, with an empty list.
        JProxy.requestPurchaseItemInfo("a;;b");
        JProxy.requestPurchaseItemInfo("");
        playHandsIn(activity, "a");
        JProxy.acknowledgePurchaseItem("a");
        JProxy.consumePurchaseItem("a");
        // Of the two consume calls for a, only one reaches Play, so a product already consumed is
        // not sent again.
        JProxy.consumePurchaseItem("a");
        assertEquals(List.of("details [a, b]", "details []", "acknowledge a: -1", "consume a: -1"), playCalls());
    }

    @Test
    public void isNotForYooKassaOnlyForRubles() {
        BillingService billing = new BillingService(Robolectric.buildActivity(Activity.class).get());
        // Only a ruble price, given as the code RUB or as the ₽ sign, makes isNotForYooKassa
        // false. Any other currency, including an empty one, makes it true.
        assertFalse(billing.isNotForYooKassa(new StoreItem("a", "", "", "1", "RUB")));
        assertFalse(billing.isNotForYooKassa(new StoreItem("a", "", "", "1", "₽")));
        assertTrue(billing.isNotForYooKassa(new StoreItem("a", "", "", "1", "USD")));
        assertTrue(billing.isNotForYooKassa(new StoreItem("a", "", "", "1", "")));
    }
}
