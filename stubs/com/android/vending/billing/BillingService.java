// Stand-in for the Play Store's in-app billing service (billing API v3 and its purchase screen).
// It keeps owned purchases per SKU until consumed. It answers unpaid: the purchase screen comes back
// cancelled unless a test calls approveNextPurchase() first (main code never does).
// Test use: take the Intent the app started for result, then feed back answer(intent) with resultCode(data).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingService {
    public static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE", PURCHASE_DATA = "INAPP_PURCHASE_DATA",
            SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final Map<String, String> owned = new LinkedHashMap<>(); // sku -> purchase JSON
    private static final Map<String, String> tokens = new HashMap<>(); // token -> sku
    private static boolean approveNext;
    private static int count;

    private BillingService() {}

    /** Test hook: the next purchase screen answers paid. */
    public static synchronized void approveNextPurchase() { approveNext = true; }

    /** Test hook: forget owned purchases and any approval. */
    public static synchronized void reset() { owned.clear(); tokens.clear(); approveNext = false; }

    public static synchronized List<String> getOwnedSkus() { return new ArrayList<>(owned.keySet()); }

    public static int isBillingSupported(String type) { return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE; }

    /** The Intent of the purchase screen (the real service hands out a PendingIntent). */
    public static Intent getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        return new Intent(ACTION_PURCHASE).putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("type", type).putExtra("developerPayload", developerPayload);
    }

    /** What the purchase screen answers to buyIntent: the result Intent (see resultCode). */
    public static synchronized Intent answer(Intent buyIntent) {
        Intent data = new Intent();
        if (!approveNext) return data.putExtra(RESPONSE_CODE, USER_CANCELED);
        approveNext = false;
        String sku = buyIntent.getStringExtra("sku");
        if (owned.containsKey(sku)) return data.putExtra(RESPONSE_CODE, ITEM_ALREADY_OWNED);
        count++;
        Map<String, Object> p = new HashMap<>();
        p.put("orderId", "GPA.0000-" + count);
        p.put("packageName", buyIntent.getStringExtra("packageName"));
        p.put("productId", sku);
        p.put("purchaseTime", System.currentTimeMillis());
        p.put("purchaseState", 0);
        p.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
        String token = "token-" + count;
        p.put("purchaseToken", token);
        String json = new JSONObject(p).toString();
        owned.put(sku, json);
        tokens.put(token, sku);
        return data.putExtra(RESPONSE_CODE, OK).putExtra(PURCHASE_DATA, json).putExtra(SIGNATURE, "");
    }

    /** The activity result code that goes with an answer. */
    public static int resultCode(Intent data) {
        return data.getIntExtra(RESPONSE_CODE, OK) == USER_CANCELED ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    /** JSON of every owned, unconsumed purchase. */
    public static synchronized List<String> getPurchases(String type) { return new ArrayList<>(owned.values()); }

    public static synchronized int consumePurchase(String token) {
        String sku = tokens.remove(token);
        return sku != null && owned.remove(sku) != null ? OK : ITEM_NOT_OWNED;
    }
}
